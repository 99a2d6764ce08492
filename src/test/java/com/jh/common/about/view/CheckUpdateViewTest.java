package com.jh.common.about.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.jh.app.util.BaseActivity;
import com.jh.common.cache.FileCache;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;

/**
 * Check for update (CheckUpdateApp) → download → install intent, only for a package signed like this app;
 * "no update" when the installed version is current.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateViewTest {

	private static final String PACKAGE = "com.jh.freesms.activity";
	private AppCentre centre;
	private BaseActivity host; // AboutMainActivity is a BaseActivity
	private ShadowPackageManager pm;
	private String apk;

	@Before
	public void signThisApp() throws Exception {
		centre = AppCentre.of(StandIns.started());
		host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		pm = shadowOf(host.getPackageManager());
		pm.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] { new Signature("0a0b") };
		apk = new FileCache().getLocalFileAbsoluteName(centre.downloadUrl(PACKAGE), FileCache.FileEnum.TEMP) + ".apk";
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		parsesAs(new Signature("0a0b"));
		clickCheckUpdate();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.check_update_content)).getText().toString().contains("版本号：1.1"));
		offer.findViewById(R.id.chenck_update_confirm).performClick();

		assertTrue(StandIns.waitFor(() -> shadowOf(host.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getPath());
		assertArrayEquals(centre.apk(PACKAGE), Files.readAllBytes(new File(apk).toPath()));
	}

	@Test
	public void updateSignedByOthersIsNotInstalled() throws Exception {
		parsesAs(new Signature("0c0d"));
		clickCheckUpdate();
		ShadowDialog.getLatestDialog().findViewById(R.id.chenck_update_confirm).performClick();
		assertTrue(StandIns.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(apk).exists());
		assertNull(shadowOf(host.getApplication()).getNextStartedActivity());
	}

	@Test
	public void currentVersionHasNoUpdate() throws Exception {
		pm.getInternalMutablePackageInfo(PACKAGE).versionCode = 2;
		CheckUpdateView row = new CheckUpdateView(host);
		row.setTag(host);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		assertTrue(StandIns.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chenck_update_confirm) != null);
	}

	private void clickCheckUpdate() throws Exception {
		CheckUpdateView row = new CheckUpdateView(host);
		row.setTag(host);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.chenck_update_confirm) != null));
	}

	/** What the device's package parser reads from the downloaded package: this app, signed so. */
	private void parsesAs(Signature signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = PACKAGE;
		archive.versionCode = 2;
		archive.signatures = new Signature[] { signature };
		pm.setPackageArchiveInfo(apk, archive);
	}
}
