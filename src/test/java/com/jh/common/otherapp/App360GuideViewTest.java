package com.jh.common.otherapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;

/**
 * The 360 Mobile Safe offer shows only in a build from the 360 store while 360 Mobile Safe is missing; ticked,
 * it downloads 360 Mobile Safe and asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class App360GuideViewTest {

	private Activity host;

	@Before
	public void openHost() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void offerIsHiddenOutsideThe360StoreAndWhen360IsInstalled() {
		App360GuideView guide = new App360GuideView(host);
		guide.checkShowView();
		assertEquals(View.GONE, guide.findViewById(R.id.app360guideview).getVisibility());

		from360Store();
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.Main"));
		guide = new App360GuideView(host);
		guide.checkShowView();
		assertEquals(View.GONE, guide.findViewById(R.id.app360guideview).getVisibility());
		assertFalse(((CheckBox) guide.findViewById(R.id.app360_checkbox)).isChecked());
	}

	@Test
	public void tickedOfferDownloadsAndInstalls360() throws Exception {
		AppCentre centre = AppCentre.of(StandIns.started());
		from360Store();
		App360GuideView guide = new App360GuideView(host);
		guide.checkShowView();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.app360guideview).getVisibility());
		((CheckBox) guide.findViewById(R.id.app360_checkbox)).setChecked(true);
		guide.checkDownLoadApp();

		assertTrue(StandIns.waitFor(() -> shadowOf(host.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(centre.apk("com.qihoo360.mobilesafe"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	private void from360Store() {
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData
				.putString("JH_APP_SOURCE", "360");
	}
}
