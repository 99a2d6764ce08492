package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jh.common.location.JHLocationService;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.setting.model.notification.NotificationManager;

/**
 * System config from More: start with system, location service on/off, desktop shortcuts; the message config
 * toggles, as the notification code reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigActivityTest {

	private Application app;
	private SystemConfigActivity config;

	@Before
	public void setUp() throws Exception {
		StandIns.started();
		app = RuntimeEnvironment.getApplication();
		config = MoreActivityTest.open(R.id.moreConfig, SystemConfigActivity.class);
	}

	@Test
	public void startWithSystemLocationAndShortcuts() throws Exception {
		config.findViewById(R.id.start_with_system).performClick();
		assertFalse(app.getSharedPreferences("config", 0).getBoolean("isStartWithSystem", true));

		shadowOf(app).clearStartedServices();
		config.findViewById(R.id.location_of_mine).performClick();
		assertFalse(FreeSMSApplication.getInstance().getStartLocation());
		assertEquals(JHLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		config.findViewById(R.id.location_of_mine).performClick();
		assertTrue(FreeSMSApplication.getInstance().getStartLocation());
		assertEquals(JHLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		config.findViewById(R.id.desktop_ink).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shortcut_contacts).performClick(); // leave contacts out
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		List<String> made = new ArrayList<String>();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				made.add(broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + ":" + target.getComponent().getShortClassName());
			}
		}
		assertEquals("[群发:com.jh.freesms.contact.ui.activity.SelectContactActivity, "
				+ "信息:com.jh.freesms.message.activity.SessionListActivity]", made.toString());
	}

	@Test
	public void messageConfigTogglesWhatTheNotificationsDo() throws Exception {
		config.findViewById(R.id.message_config).performClick();
		Intent intent = shadowOf(config).getNextStartedActivity();
		MessageConfigActivity messages = Robolectric.buildActivity(MessageConfigActivity.class, intent).setup().get();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		NotificationManager.fireNotify("生日", "生日提醒", new Intent(app, GuideActivity.class));
		assertTrue(shadowOf(vibrator).isVibrating());
		vibrator.cancel();

		messages.findViewById(R.id.shake_remind).performClick();
		messages.findViewById(R.id.sound_remind).performClick();
		messages.findViewById(R.id.stranger_to_contacts).performClick();
		NotificationManager.fireNotify("生日", "生日提醒", new Intent(app, GuideActivity.class));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(FreeSMSApplication.getInstance().getSoundRemind());
		assertFalse(FreeSMSApplication.getInstance().getStrangerToContacts());
	}
}
