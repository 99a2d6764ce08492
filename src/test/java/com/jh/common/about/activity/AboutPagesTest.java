package com.jh.common.about.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jh.common.about.view.IntroFunctionView;
import com.jh.common.about.view.PersonalExperienceView;
import com.jh.common.about.view.ProtectPrivacyView;
import com.jh.common.collect.CollectConfig;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

/**
 * Function introduction and privacy statement in the phone's language, the experience-plan opt-in, each
 * opened from its about row.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	private final Locale before = Locale.getDefault();
	private Activity host;

	@Before
	public void openHost() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void functionIntroLoadsThePageOfTheLocaleAndBackWalksItsLinks() throws Exception {
		String[][] cases = { { "zh", "CN", "zh/CN" }, { "zh", "TW", "zh/TW" }, { "en", "US", "en/US" }, { "fr", "FR", "en/US" } };
		FunctionIntroduceDefaultActivity page = null;
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			IntroFunctionView row = new IntroFunctionView(host);
			row.setStartClass(FunctionIntroduceDefaultActivity.class);
			row.setOnClickListener(row.onClickListener);
			row.performClick();
			page = Robolectric.buildActivity(FunctionIntroduceDefaultActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
			WebView web = (WebView) page.findViewById(R.id.about_wv_introfunction);
			assertEquals("file:///android_asset/" + c[2] + "/function_introduction.htm", shadowOf(web).getLastLoadedUrl());
			asset(c[2] + "/function_introduction.htm");
		}
		WebView web = (WebView) page.findViewById(R.id.about_wv_introfunction);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/en/US/function_introduction.htm#sms");
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(web.canGoBack());
		assertFalse(page.isFinishing());
	}

	@Test
	public void privacyStatementShowsTheTextOfTheLocale() throws Exception {
		String[][] cases = { { "zh", "TW", "zh/TW" }, { "de", "DE", "en/US" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			ProtectPrivacyView row = new ProtectPrivacyView(host);
			row.setStartClass(UserLicenseAgreementActivity.class);
			row.setOnClickListener(row.onClickListener);
			row.performClick();
			Activity page = Robolectric.buildActivity(UserLicenseAgreementActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
			TextView text = (TextView) page.findViewById(R.id.use_exp);
			String expected = asset(c[2] + "/protectPrivacyDeclare.txt");
			assertTrue(StandIns.waitFor(() -> text.getText().toString().equals(expected)));
		}
	}

	@Test
	public void experiencePlanChoiceIsStored() throws Exception {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		PersonalExperienceView row = new PersonalExperienceView(host);
		row.setStartClass(UserExperienceImprovePlanActivity.class);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(UserExperienceImprovePlanActivity.class, intent).setup().get();
		TextView plan = (TextView) page.findViewById(R.id.use_pronals);
		String expected = asset("zh/CN/protectPrivacyDeclare.txt");
		assertTrue(StandIns.waitFor(() -> plan.getText().toString().equals(expected)));
		boolean enabled = CollectConfig.isUserDataCollectionEnabled();
		assertEquals(enabled, ((CheckBox) page.findViewById(R.id.uep_checkbox)).isChecked());

		page.findViewById(R.id.user_experience_button_default).performClick();
		assertEquals(!enabled, CollectConfig.isUserDataCollectionEnabled());
		page.findViewById(R.id.user_pro_return_button_default).performClick();
		assertTrue(page.isFinishing());
		Activity again = Robolectric.buildActivity(UserExperienceImprovePlanActivity.class, intent).setup().get();
		assertEquals(!enabled, ((CheckBox) again.findViewById(R.id.uep_checkbox)).isChecked());
	}

	private String asset(String path) throws Exception {
		try (InputStream in = host.getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
