package com.jh.common.about.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.about.activity.DisclaimerActivity;
import com.jh.common.about.activity.QRCodeActivity;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

/**
 * Version label, rate in a market, disclaimer, and the QR-code row, each as AboutMainActivity builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutRowsTest {

	private Activity host;

	@Before
	public void openHost() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void versionLabelShowsNameAndVersion() {
		VersionsView view = new VersionsView(host);
		view.setVersionContent(host);
		assertEquals("免费短信1.0", ((TextView) view.findViewById(R.id.layout_about_textview_appname)).getText().toString());
	}

	@Test
	public void rateOpensAKnownMarketAtThisApp() throws Exception {
		GoToGradeView view = new GoToGradeView(host);
		view.setTag(host);
		view.setOnClickListener(view.onClickListener);
		installMarket("com.example.unknownmarket");
		view.performClick();
		assertTrue(StandIns.waitFor(() -> "您的手机未安装任何市场,感谢您的关注".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(host).getNextStartedActivity());

		installMarket("com.oppo.market");
		view.performClick();
		assertTrue(StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("正在为您打开")));
		Intent market = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.jh.freesms.activity", market.getDataString());
	}

	@Test
	public void disclaimerRowOpensTheDisclaimer() {
		DisclaimerStateView row = new DisclaimerStateView(host);
		row.setStartClass(DisclaimerActivity.class);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(DisclaimerActivity.class.getName(), intent.getComponent().getClassName());
		DisclaimerActivity page = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
		String text = ((TextView) page.findViewById(R.id.disclaimer_state_text)).getText().toString();
		assertTrue(text.contains("不承担责任"));
		page.findViewById(R.id.disclaimer_back).performClick();
		assertTrue(page.isFinishing());

		DisclaimerView note = new DisclaimerView(host);
		assertEquals(host.getString(R.string.common_about_version_content),
				((TextView) note.findViewById(R.id.common_about_textview_disclar)).getText().toString());
	}

	@Test
	public void qrCodeRowOpensTheQrCodePage() {
		QRCodeView row = new QRCodeView(host);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		QRCodeActivity page = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
		page.findViewById(R.id.menu_config_back).performClick();
		assertTrue(page.isFinishing());
	}

	private void installMarket(String packageName) {
		ShadowPackageManager pm = shadowOf(host.getPackageManager());
		ComponentName market = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory("android.intent.category.APP_MARKET");
		pm.addIntentFilterForActivity(market, filter);
	}
}
