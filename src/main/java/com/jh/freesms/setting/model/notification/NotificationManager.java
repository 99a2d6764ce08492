/*
 * Posts status-bar notifications and schedules two repeating broadcast alarms. A lazily created
 * singleton holds the application context taken from AppSystem, and every static method reaches
 * that context through getInstance(). start() schedules the alarms once per process because it
 * clears isCanNotify afterwards. The three notify methods share one sequence: play the default
 * ring and/or vibrate according to the app's sound and shake settings, turn null text into empty
 * strings, then post an auto-cancelling notification. They differ in the notification id they use
 * and in what a tap opens; cancelNotify removes only the notification posted by
 * NotPendingIntentNotify.
 */
package com.jh.freesms.setting.model.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.utils.UserNotifer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 启动提示服务
 */
public class NotificationManager {
	/**
	 * Repeat interval of the ACTION_PICK alarm: 1000 * 60 * 5 = 300000 ms, which is five minutes.
	 */
	private static final long ONE_MINITE = 1000 * 60 * 5;
	/**
	 * Repeat interval of the location alarm: 1000 * 60 * 30 = 1800000 ms, which is thirty minutes.
	 */
	private static final long LOCATION_MINITE = 1000 * 60 * 30;
	private static NotificationManager instance;
	/**
	 * Notification id for fireNotify. It changes on each call, so every post takes a new slot
	 * instead of replacing the previous notification.
	 */
	private static int nid = 0;
	/**
	 * Cleared at the end of start(), so any later start() call in the same process does nothing.
	 */
	private static boolean isCanNotify = true;
	private Context context;
	/**
	 * Extra key that fireNotify sets to 1 on the tap intent before wrapping it.
	 */
	public static final String isFResetCommint="isFResetCommint";

	private NotificationManager() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance; the context is filled in right
	 * after construction.
	 */
	public synchronized static  NotificationManager getInstance() {
		if (instance == null) {
			instance = new NotificationManager();
			instance.context = AppSystem.getInstance().getContext();
		}
		return instance;
	}

	public static void start() {
		if (isCanNotify) {
		// Calling getInstance() here creates the singleton before the lines below read
		// instance.context directly.
		AlarmManager am = (AlarmManager) getInstance().context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(instance.context, 0,
				new Intent("com.jh.freesms.setting.model.notification.ACTION_PICK"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Any alarm already registered for a matching PendingIntent is removed before the new
		// repeating one is set.
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC, SystemClock.elapsedRealtime(),
				ONE_MINITE, pi);

		PendingIntent pendIntent = PendingIntent.getBroadcast(
				instance.context, 0, new Intent(
						"com.jh.freesms.setting.model.notification.location.action"),
				PendingIntent.FLAG_CANCEL_CURRENT);

		// The location alarm is replaced the same way, using its own action string.
		am.cancel(pendIntent);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				LOCATION_MINITE, pendIntent);
		isCanNotify = false;
		}
	}

	/**
	 * The intent must be non-null, because putExtra and hashCode are called on it.
	 */
	public static void fireNotify(String message, String title, Intent intent) {
		if (FreeSMSApplication.getInstance().getSoundRemind()) {
			if (!UserNotifer.getInstanse().isPlaying()) {
				UserNotifer.getInstanse().playDefaultRing();
			}
		}
		if (FreeSMSApplication.getInstance().getShakeRemind()) {
			UserNotifer.getInstanse().shakeOnce();
		}
		if (message == null) {
			message = "";
		}
		if (title == null) {
			title = "";
		}
		// Each call increments nid, and the modulo keeps it below Integer.MAX_VALUE; for example,
		// nid 0 becomes 1.
		nid = ++nid % Integer.MAX_VALUE;
		Context ctx = getInstance().context;
		android.app.NotificationManager nm = (android.app.NotificationManager) AppSystem
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		intent.putExtra(isFResetCommint, 1);
		// The intent's hash code serves as the request code, and FLAG_CANCEL_CURRENT replaces any
		// existing matching PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(ctx,intent.hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification noti = new Notification();
		noti.icon = ctx.getApplicationInfo().icon;
		Pattern pattern;
		// Matches a run of exactly 11 digits. Only the first run is looked up in ContactBook, but
		// replaceAll puts that contact's name in place of every 11-digit run.
		pattern = Pattern.compile("[\\d]{11}");
		Matcher matcher = pattern.matcher(message);
		// 将11位号码替换为联系人姓名
		if(matcher.find()){
			String tel = matcher.group();
			ContactShowEntity entitie = ContactBook.getInstance()
					.getContactByPhone(tel);
			if(entitie != null){
				String userName = entitie.getName();
				// The text is left unchanged when the contact has no name.
				if(!TextUtils.isEmpty(userName))
					message =matcher.replaceAll(userName);
			}
		}
		
		noti.tickerText = message;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		
		noti.setLatestEventInfo(ctx, title, message, pi);
		nm.notify(nid, noti);
	}

	/**
	 * Same alerts as fireNotify, but it uses the fixed id 1053205, so each call replaces the
	 * previous one, and the intent is wrapped without adding an extra.
	 */
	public static void fireMessageNotify(String message, String title,
			Intent intent) {
		if (FreeSMSApplication.getInstance().getSoundRemind()) {
			if (!UserNotifer.getInstanse().isPlaying()) {
				UserNotifer.getInstanse().playDefaultRing();
			}
		}
		if (FreeSMSApplication.getInstance().getShakeRemind()) {
			UserNotifer.getInstanse().shakeOnce();
		}
		if (message == null) {
			message = "";
		}
		if (title == null) {
			title = "";
		}
		Context ctx = getInstance().context;
		android.app.NotificationManager nm = (android.app.NotificationManager) AppSystem
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pi = PendingIntent.getActivity(ctx,intent.hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification noti = new Notification();
		noti.icon = ctx.getApplicationInfo().icon;
		noti.tickerText = message;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.setLatestEventInfo(ctx, title, message, pi);
		nm.notify(1053205, noti);
	}

	/**
	 * A tap opens an empty Intent. The icon comes from the app's logo drawable, and the fixed id
	 * 1053204 is the one cancelNotify removes.
	 */
	public static void NotPendingIntentNotify(String message, String title) {
		if (FreeSMSApplication.getInstance().getSoundRemind()) {
			if (!UserNotifer.getInstanse().isPlaying()) {
				UserNotifer.getInstanse().playDefaultRing();
			}
		}
		if (FreeSMSApplication.getInstance().getShakeRemind()) {
			UserNotifer.getInstanse().shakeOnce();
		}
		if (message == null) {
			message = "";
		}
		if (title == null) {
			title = "";
		}
		Context ctx = getInstance().context;
		android.app.NotificationManager nm = (android.app.NotificationManager) AppSystem
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pi = PendingIntent.getActivity(ctx, 1, new Intent(),
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification noti = new Notification();
		noti.icon = R.drawable.fress_logo;
		noti.tickerText = message;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.setLatestEventInfo(ctx, title, message, pi);
		nm.notify(1053204, noti);
	}

	/**
	 * Removes only id 1053204; notifications from fireNotify and fireMessageNotify stay.
	 */
	public static void cancelNotify() {
		android.app.NotificationManager nm = (android.app.NotificationManager) AppSystem
				.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1053204);
	}
}
