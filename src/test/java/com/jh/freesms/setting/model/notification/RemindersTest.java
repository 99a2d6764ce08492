package com.jh.freesms.setting.model.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessageClient;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.setting.dao.local.SettingConfigDao;
import com.jh.freesms.setting.model.backup.BackupConfig;
import com.jh.freesms.setting.ui.activity.ContactsBackupsActivity;
import com.jh.freesms.setting.ui.activity.MoreActivityTest;

import backend.BackEnd;
import backend.SettingsCentre;

/**
 * The reminder alarm that the app's start sets fires the birthday, half-year-no-contact and tidy-up reminders,
 * once a day; a holiday greeting pushed by the server is a reminder too. The alarm's backup reminder follows the
 * backup config.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private static final long DAY = 24L * 3600 * 1000;
	private final TimeZone before = TimeZone.getDefault();
	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		// the phone is somewhere it is noon now: birthday reminders wait until nine
		int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(before);
	}

	/** Adds a contact with its name and one more data row. */
	private long addContact(String name, ContentValues row) {
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		app.getContentResolver().insert(Data.CONTENT_URI, values);
		row.put(Data.RAW_CONTACT_ID, id);
		app.getContentResolver().insert(Data.CONTENT_URI, row);
		return id;
	}

	private List<String> notified() {
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			texts.add(notification.tickerText.toString());
		}
		return texts;
	}

	@Test
	public void theAlarmFiresTheRemindersOnceADay() throws Exception {
		Intent start = null;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if (NotificationAlarmBroadcastReceiver.ACTION_START.equals(broadcast.getAction())) {
				start = broadcast;
			}
		}
		// this JVM runs many apps: NotificationManager sets its alarms once per process, as if this one were new
		ReflectionHelpers.setStaticField(NotificationManager.class, "isCanNotify", true);
		ReflectionHelpers.setStaticField(NotificationManager.class, "instance", null);
		app.sendBroadcast(start);
		StandIns.runServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (NotificationAlarmBroadcastReceiver.ACTION_NOTIFY.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				reminder = alarm;
			}
		}
		assertEquals(5 * 60 * 1000, reminder.interval);

		ContentValues birthday = new ContentValues();
		birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
		birthday.put(Event.START_DATE, new SimpleDateFormat("1990-MM-dd").format(new Date()));
		addContact("张三", birthday);
		ContentValues phone = new ContentValues();
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "13900000009");
		ContentValues contacted = new ContentValues();
		contacted.put(Contacts.LAST_TIME_CONTACTED, System.currentTimeMillis() - 200 * DAY);
		app.getContentResolver().update(Contacts.CONTENT_URI, contacted, Contacts._ID + "=" + addContact("李四", phone), null);
		// the last half-year reminder was eight days ago, the contacts were last tidied 31 days ago
		app.getSharedPreferences("SP_NOTIFY_BIRTHDAY", 0).edit().putInt("LAST_NOTIFY_DAY_" + NotificationContacts.class.getName(),
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 8).commit();
		app.getSharedPreferences("Common", 0).edit().putLong("loginContactManager", System.currentTimeMillis() - 31 * DAY).commit();

		reminder.operation.send();
		assertTrue(StandIns.waitFor(() -> notified().size() == 3));
		assertTrue(notified().contains("今天是好友张三的生日，快送上真挚的祝福吧！"));
		assertTrue(notified().contains("您与好友李四有半年未联系了，赶快问候一下吧！"));
		assertTrue(notified().contains("您有一个月未整理通讯录了，赶紧维护一下吧"));

		reminder.operation.send(); // already reminded today: nothing is looked up
		StandIns.runServices();
		assertEquals(3, notified().size());
	}

	/** What the reminder alarm does when it fires, to the notifications it gives. */
	private void remind() throws Exception {
		new NotificationAlarmBroadcastReceiver().onReceive(app, new Intent(NotificationAlarmBroadcastReceiver.ACTION_NOTIFY));
		ContactsPoolUtils.getNotifitycationPool().submit(() -> {}).get();
		StandIns.runServices();
	}

	@Test
	public void theBackupReminderComesOnceItsPeriodIsOver() throws Exception {
		new SettingConfigDao(app).setLastBackupTime(System.currentTimeMillis() - 8 * DAY);
		new BackupConfig().setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.NEVER);
		remind();
		new BackupConfig().setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.MONTH);
		remind();
		assertTrue(notified().isEmpty());

		new BackupConfig().setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.WEEK);
		remind();
		assertEquals(Arrays.asList("您有8天未备份通讯录了，赶紧备份一下吧"), notified());
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ContactsBackupsActivity.class.getName(), opens.getComponent().getClassName());

		// the next day: the last notice is less than a week old
		app.getSharedPreferences("SP_NOTIFY_BIRTHDAY", 0).edit().remove("LAST_NOTIFY_DAY_" + NotificationContactBackup.class.getName()).commit();
		remind();
		assertEquals(1, notified().size());
	}

	@Test
	public void anAutomaticBackupIsMadeOnceItsPeriodIsOver() throws Exception {
		String userId = MoreActivityTest.logIn(backEnd);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		com.jh.freesms.contact.Phone.addContact("王五", "13700000011");
		assertTrue(StandIns.waitFor(() -> ContactBook.getInstance().getAllContactCount() > 0));
		new BackupConfig().setBackupTypeEnum(BackupConfig.BackupTypeEnum.AUTO);
		new SettingConfigDao(app).setLastBackupTime(System.currentTimeMillis() - 8 * DAY);
		remind();
		assertEquals(Arrays.asList("正在为您自动备份通讯录"), notified());
		assertTrue(StandIns.waitFor(() -> SettingsCentre.of(backEnd).backupOf(userId) != null));
		assertEquals("1", SettingsCentre.of(backEnd).backupOf(userId).contactNum());
	}

	@Test
	public void aPushedHolidayGreetingIsNotified() throws Exception {
		// this JVM runs many apps: the push client keeps its handlers once per process, as if this one were new
		ReflectionHelpers.setStaticField(MessageClient.class, "instance", null);
		MsgLoginPresenter.startMsgCenterService(app);
		String userId = ContextDTO.getUserId();
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(userId, "freesms")));
		backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "1006:中秋节快乐");
		assertTrue(StandIns.waitFor(() -> {
			app.sendBroadcast(new Intent(IMessageHandler.MSG_CENTER_RECEIVER));
			return notified().contains("中秋节快乐");
		}));
	}
}
