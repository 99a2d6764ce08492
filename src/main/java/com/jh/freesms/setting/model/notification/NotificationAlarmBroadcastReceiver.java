package com.jh.freesms.setting.model.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.common.location.LocationService;
import com.jh.common.login.ILoginService;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

/**
 * 接收提醒定时器的广播，分发给各个提醒
 */
public class NotificationAlarmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * 应用启动时发出，用于设置定时器
	 */
	public static final String ACTION_START = "com.jh.freesms.setting.model.notification.start.ACTION_PICK";
	/**
	 * 提醒定时器
	 */
	public static final String ACTION_NOTIFY = "com.jh.freesms.setting.model.notification.ACTION_PICK";
	/**
	 * 位置上报定时器
	 */
	public static final String ACTION_LOCATION = "com.jh.freesms.setting.model.notification.location.action";

	/**
	 * 定时提醒，到时间时被调用
	 */
	public interface NotificationAware {
		public void onTimeArrival(Context context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (ACTION_START.equals(action)) {
			NotificationManager.start();
		} else if (ACTION_NOTIFY.equals(action)) {
			// 生日提醒、半年未联系提醒、通讯录管理提醒、通讯录备份提醒
			NotificationAware[] awares = { new NotificationBirthday(),
					new NotificationContacts(), new NotificationContactManager(),
					new NotificationContactBackup() };
			for (NotificationAware aware : awares) {
				aware.onTimeArrival(appContext);
			}
		} else if (ACTION_LOCATION.equals(action)) {
			recordLocation(appContext);
		}
	}

	/**
	 * 开启位置信息时把当前位置上报到服务器
	 */
	private void recordLocation(Context context) {
		if (!new SettingConfigDao(context).getStartLocation()) {
			return;
		}
		if (!ILoginService.getIntance().isUserLogin()) {
			return;
		}
		final float latitude = LocationService.getInstance().getLatitude();
		final float longitude = LocationService.getInstance().getLongitude();
		// 还没有定位到
		if (latitude == 0 && longitude == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ContactBook.getInstance().recodeUserLocationInfo(
							String.valueOf(longitude), String.valueOf(latitude));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
