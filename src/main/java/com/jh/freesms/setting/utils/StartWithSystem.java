/*
 * On boot completion, opens GuideActivity when the start-with-system setting is on and, whatever
 * the setting, starts the contact load service.
 */
package com.jh.freesms.setting.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

public class StartWithSystem extends BroadcastReceiver {
	private SettingConfigDao configDao;
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		configDao = new SettingConfigDao(context);
		// Any other broadcast action is ignored.
		if (intent.getAction().equals(ACTION)) {
			if (configDao.getStartWithSystem()) {
				Intent mainActivityIntent = new Intent(context, GuideActivity.class);
				// A new task is required when starting an activity from a receiver's context.
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainActivityIntent);
			}
			FreeSMSApplication.getInstance().startContactLoadService();
		}

	}

}
