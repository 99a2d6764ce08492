/*
 * Shows a holiday notification whose text is supplied by setMessageContent, independently of the
 * birthday classes. onTimeArrival stores the context and fires at once without consulting
 * hasNotified. The day record uses the same preference file and key prefix as
 * NotificationBirthday, keyed by this class name.
 */
package com.jh.freesms.setting.model.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.freesms.activity.GuideActivity;

import java.util.Calendar;

/**
 * 
 * 节日提醒，用于生成具体提醒消息
 * 
 */
public class NotificationHoliday {
	private static final String SP_FILE = "SP_NOTIFY_BIRTHDAY";
	private static final String SP_NOTI_PREFIX = "LAST_NOTIFY_DAY_";

	private String messageContent;
	private Context context;

	public void setMessageContent(String content) {
		messageContent = content;
	}

	public void onTimeArrival(Context context) {
		this.context = context;
		startNotify(context);
	}

	/**
	 * 用于判断今日是否已经提醒
	 * 
	 * @param ctx
	 */
	protected boolean hasNotified(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SP_FILE,
				Context.MODE_PRIVATE);
		String method = this.getClass().getName();
		int oldDay = sp.getInt(SP_NOTI_PREFIX + method, -1);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		return (oldDay == day);
	}

	protected void setNotified(Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
				.edit();
		String method = this.getClass().getName();
		editor.putInt(SP_NOTI_PREFIX + method, Calendar.getInstance().get(
				Calendar.DAY_OF_YEAR));
		editor.commit();
	}

	protected boolean startNotify(final Context ctx) {
		// Null or empty content fires nothing, so setMessageContent has to be called before
		// onTimeArrival.
		if (!TextUtils.isEmpty(messageContent)) {
			NotificationManager.fireNotify(messageContent, "节日提醒",
					new Intent(context, GuideActivity.class));
		}
		return false;
	}

}
