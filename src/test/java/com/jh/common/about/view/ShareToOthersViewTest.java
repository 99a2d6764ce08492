package com.jh.common.about.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;

/**
 * The share row fetches the share text (GetShareContent, or the asset when offline) and each target the
 * dialog lists gets the text and the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToOthersViewTest {

	private final Locale before = Locale.getDefault();
	private Activity host;
	private String url;

	@Before
	public void installTargets() throws Exception {
		url = AppCentre.of(StandIns.started()).downloadUrl("com.jh.freesms.activity");
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		installSendTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		installSendTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		installSendTarget("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		installSendTarget("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void eachTargetGetsTheServerTextAndLink() throws Exception {
		GridView targets = openShareDialog();
		String content = "我在用免费短信：好友之间免费发短信、图片和语音，还能管理联系人、备份通讯录。快来下载吧！";

		Intent wx = share(targets, "微信好友");
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
		assertEquals("分享给朋友\n" + content + " " + url, wx.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share(targets, "朋友圈").getComponent().getClassName());
		Intent qq = share(targets, "腾讯QQ");
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals("分享给朋友\n" + content + " " + url, qq.getStringExtra(Intent.EXTRA_TEXT));
		Intent sms = share(targets, "信息");
		assertEquals("com.android.mms", sms.getComponent().getPackageName());
		assertEquals(content + url, sms.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(share(targets, "人人网")); // the RenRen login can't be had here

		shadowOf(host.getPackageManager()).deletePackage("com.tencent.mm");
		assertNull(share(targets, "朋友圈"));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheAssetTextAndLinkAreShared() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent sms = share(openShareDialog(), "信息");
		assertEquals("我在用免费短信：和好友之间互发短信、图片、语音都不花钱，还能管理联系人、备份通讯录。快来下载吧！http://freesms.example/download",
				sms.getStringExtra(Intent.EXTRA_TEXT));
	}

	private GridView openShareDialog() throws Exception {
		ShareToOthersView row = new ShareToOthersView(host);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.shareview_grade) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (GridView) dialog.findViewById(R.id.shareview_grade);
	}

	/** Taps the target named name; returns the activity it started, or null. */
	private Intent share(GridView targets, String name) {
		ListAdapter adapter = targets.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, targets);
			if (name.equals(((TextView) item.findViewById(R.id.shareviewitemtxt)).getText().toString())) {
				item.findViewById(R.id.shareviewitembtn).performClick();
				return shadowOf(host.getApplication()).getNextStartedActivity();
			}
		}
		throw new AssertionError("not listed: " + name);
	}

	private void installSendTarget(String packageName, String className) {
		ShadowPackageManager pm = shadowOf(host.getPackageManager());
		ComponentName target = new ComponentName(packageName, className);
		pm.addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(target, filter);
	}
}
