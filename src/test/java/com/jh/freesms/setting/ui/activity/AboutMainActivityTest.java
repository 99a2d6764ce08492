package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.about.activity.DisclaimerActivity;
import com.jh.common.about.activity.FeedBackActivity;
import com.jh.common.about.activity.UserExperienceImprovePlanActivity;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;

/**
 * The About page reached from More: version, rate, share, function introduction, privacy, experience
 * plan, feedback, update check and disclaimer, each row as AboutMainActivity sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutMainActivityTest {

	private final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void eachRowOpensItsPage() throws Exception {
		StandIns.started();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		AboutMainActivity about = MoreActivityTest.open(R.id.about_system, AboutMainActivity.class);
		assertEquals("免费短信1.0", ((TextView) about.findViewById(R.id.layout_about_textview_appname)).getText().toString());

		int[] rows = { R.id.common_about_introfunctiiion_view, R.id.common_about_protectprivacy_view,
				R.id.common_about_personal_view, R.id.common_about_feedback_view, R.id.common_about_disclaimer_state_view };
		Class<?>[] pages = { IntroFuntionImplActivity.class, UserLicenseAgreementActivity.class,
				UserExperienceImprovePlanActivity.class, FeedBackActivity.class, DisclaimerActivity.class };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
		about.findViewById(rows[0]).performClick();
		Intent intro = shadowOf(about).getNextStartedActivity();
		IntroFuntionImplActivity page = Robolectric.buildActivity(IntroFuntionImplActivity.class, intro).setup().get();
		assertEquals("file:///android_asset/zh/CN/function_introduction.htm",
				shadowOf((WebView) page.findViewById(R.id.about_wv_introfunction)).getLastLoadedUrl());

		about.findViewById(R.id.common_about_gotograbe_view).performClick();
		assertTrue(StandIns.waitFor(() -> "您的手机未安装任何市场,感谢您的关注".equals(ShadowToast.getTextOfLatestToast())));
		about.findViewById(R.id.common_about_sharetoOther_view).performClick(); // no app to share to on this phone
		assertTrue(StandIns.waitFor(() -> "您手机上没有安装支持分享的软件".equals(ShadowToast.getTextOfLatestToast())));
		about.findViewById(R.id.common_about_checkupdate_view).performClick();
		assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chenck_update_confirm) != null));

		about.findViewById(R.id.common_about_main_back).performClick();
		assertTrue(about.isFinishing());
	}
}
