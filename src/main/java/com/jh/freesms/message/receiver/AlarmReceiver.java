/*
 * Schedules timed messages with AlarmManager and handles the broadcasts those alarms produce.
 * runAlarmTime packs the recipients, body, date and protocol into a TIMING_ACTION intent and sets
 * an RTC_WAKEUP alarm. When the alarm fires, onReceive looks up the matching pending record in the
 * system message store, changes its type, tells the registered listener and posts a notification
 * naming the recipients. The listener is kept in a static field, so one registration is shared by
 * every receiver instance until unregisterTimingMsgListener clears it.
 */
package com.jh.freesms.message.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.listener.OnTimingMsgListener;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.UserNotifer;

import java.util.ArrayList;

/**
 * 闹钟广播接收者
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";
	public static final String TIMING_ACTION = "com.jh.timing.action.ALARM";
	private static final int SHOW_SMS_FLAG = 99;
	/**
	 * Static, so it outlives any single receiver instance; only the most recent registration is
	 * kept.
	 */
	private static OnTimingMsgListener mListener;
	public static void registerTimingMsgListener(OnTimingMsgListener l) {
		mListener = l;
	}
	public static void unregisterTimingMsgListener() {
		mListener = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(TAG, "闹钟广播接收者有响应");

		String action = intent.getAction();
		if (action != null && action.equals(TIMING_ACTION)) {
			Bundle bundle = intent.getExtras();
			ArrayList<String> addresss = bundle.getStringArrayList("address");
			long date = bundle.getLong("date");
			String body = bundle.getString("body");
			int protocol = bundle.getInt("protocol");
			AppLog.d(TAG, "有定时消息到时间 date=" + date + "   body=" + body + " protocol=" + protocol);

			// Probe used only to find the stored record: type 4, with the same date and body as
			// the alarm extras.
			Message msgMessage = new Message();
			msgMessage.setDate(date);
			msgMessage.setBody(body);
			msgMessage.setType(4L);
			
			// If no stored record matches, the alarm does nothing further: no listener call, sound
			// or notification.
			if (SysMsgDbHelper.getInstance(context).findMessage(msgMessage)) {
				//修改消息为发送类型
				SysMsgDbHelper.getInstance(context).updateMessageType(2, body, protocol, date);
				//开始发送动画
				if(mListener!=null){
					mListener.onTimingMsgNowSend(addresss, date);
				}
				StringBuffer sb = new StringBuffer();
				int index = 0;
				// Joins display names with commas and none after the last. For three recipients,
				// index 0 and 1 get a comma and index 2 does not, giving "A,B,C".
				for(String c : addresss){
					//转换显示名称
					String showName = SessionDBHelper.getInstance(context).getContactNameByNumber(c);
					// Falls back to the raw number when no contact name is found.
					if(TextUtils.isEmpty(showName)){
						showName = c;
					}
					sb.append(showName);
					if( index ++ != addresss.size() - 1 ){
						sb.append(",");
					}
				}
				if(FreeSMSApplication.getInstance().getSoundRemind()){
					UserNotifer.getInstanse().playDefaultRing();
				}
				showNotification(context, addresss, "你给"+sb.toString()+"的定时短信已发出");
			}
		}

	}
	
	/**
	 * Tapping the notification opens SessionListView with the thread id for these recipients,
	 * which SmsMessageSender finds or creates, plus the address list. FLAG_CANCEL_CURRENT replaces
	 * any earlier matching pending intent, so the extras are the latest ones.
	 */
	private void showNotification(Context ctx, ArrayList<String> addresss, String tab) {
		NotificationManager barmanager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification msg = new Notification(R.drawable.fress_logo, "定时消息已经发出!",System.currentTimeMillis());
		long threadId = SmsMessageSender.getOrCreateThreadId(FreeSMSApplication.getInstance(), addresss);
		Intent notificationIntent = new Intent(ctx, SessionListView.class);
		notificationIntent.putExtra("fromcontact", "99");
		notificationIntent.putExtra("thread_id", threadId);
		notificationIntent.putStringArrayListExtra("address", addresss);
		PendingIntent contentIntent = PendingIntent.getActivity(
				ctx, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		msg.setLatestEventInfo(ctx, "个信", tab, contentIntent);
		// Uses the fixed id 99, so a newer timed-send notification replaces an older one, and
		// cancleNotifiaction removes whichever one is showing.
		barmanager.notify(SHOW_SMS_FLAG, msg);
	}
	
	public static void cancleNotifiaction() {
		AppLog.d(TAG, "取消定时通知");
		NotificationManager barmanager = (NotificationManager)FreeSMSApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		barmanager.cancel(SHOW_SMS_FLAG);
	}

	/**
	 * 开始定时
	 * @param timeInMillis
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean runAlarmTime(ArrayList<String> addres, long timeInMillis, String body, int protocol){
		boolean timingSucess = false;
		// A time already in the past is rejected and false is returned; a time equal to now is
		// accepted.
		if(timeInMillis<System.currentTimeMillis()){
			AppLog.e(TAG, "定时时间过小！");
		}
		else{
			AppLog.d(TAG, "开始定时");
			AlarmManager am = (AlarmManager)FreeSMSApplication.getInstance().getSystemService(Context.ALARM_SERVICE);   
			Intent it = new Intent(TIMING_ACTION); 
			it.putExtra("date", timeInMillis);
			it.putExtra("body", body);
			it.putExtra("protocol", protocol);
			it.putStringArrayListExtra("address", addres);
			// 每条定时消息一个闹钟，请求码不同才不会取消之前的闹钟
			int requestCode = (addres.toString() + body + timeInMillis).hashCode();
			PendingIntent sender = PendingIntent.getBroadcast(FreeSMSApplication.getInstance(), requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT);   
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender); 
			timingSucess = true;
		}
		return timingSucess;
	}

}
