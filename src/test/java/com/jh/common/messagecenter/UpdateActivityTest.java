package com.jh.common.messagecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;
import com.jh.util.GsonUtil;

import backend.AppCentre;

/**
 * The update prompt for a pushed UpdateMessage downloads the new package and asks to install it; it closes
 * when the app is current, and offers to download again when the download fails.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		AppCentre centre = AppCentre.of(StandIns.started());
		Activity page = open("2", centre.downloadUrl("com.jh.freesms.activity"));
		assertEquals(page.getString(R.string.needupdate), ((TextView) page.findViewById(R.id.description)).getText().toString());
		page.findViewById(R.id.ok).performClick();
		assertTrue(page.isFinishing());

		assertTrue(StandIns.waitFor(() -> shadowOf(page.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(page.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("JHDownLoad/1.apk"));
		assertArrayEquals(centre.apk("com.jh.freesms.activity"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void currentVersionCloses() throws Exception {
		StandIns.started();
		Activity page = open("1", "http://appcenter.example/AppFile/freesms-1.0.apk");
		assertTrue(StandIns.waitFor(() -> page.isFinishing()));
		assertEquals(page.getString(R.string.noneed_update), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadOffersToDownloadAgain() throws Exception {
		StandIns.started();
		String missing = "http://appcenter.example/AppFile/missing.apk";
		open("2", missing).findViewById(R.id.ok).performClick();
		assertTrue(StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(UpdateActivity.class, again).setup().get();
		assertEquals(page.getString(R.string.reloadupdate), ((TextView) page.findViewById(R.id.description)).getText().toString());
		assertEquals(missing, again.getStringExtra(UpdateActivity.URL));
	}

	private Activity open(String versionCode, String url) {
		UpdateMessage message = GsonUtil.parseMessage("{\"PackageCode\":\"com.jh.freesms.activity\",\"PackageName\":\"免费短信\","
				+ "\"VersionCode\":\"" + versionCode + "\",\"Url\":\"" + url + "\",\"Message\":\"有新版本\"}", UpdateMessage.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
		intent.putExtra(UpdateActivity.Message, message);
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}
}
