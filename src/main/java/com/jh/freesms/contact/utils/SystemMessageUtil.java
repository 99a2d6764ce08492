/*
 * Builds a notification from a system message text under a fixed "系统消息：" title, attaching an
 * Intent for GuideActivity created from the app-wide context.
 */
package com.jh.freesms.contact.utils;

import android.content.Intent;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.setting.model.notification.NotificationManager;

public class SystemMessageUtil {
	public static void onGetSystemMessage(String sms) {
		NotificationManager.fireNotify(sms, "系统消息：", new Intent(AppSystem.getInstance().getContext(), GuideActivity.class));
	}
}
