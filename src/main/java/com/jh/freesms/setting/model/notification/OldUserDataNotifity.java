/*
 * Posts a contact-restore reminder when onTimeArrival is called. The text comes from the field's
 * default or setNotityMessage, and a tap opens ContactsBackupsActivity; an empty message posts
 * nothing.
 */
package com.jh.freesms.setting.model.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.freesms.setting.ui.activity.ContactsBackupsActivity;

/**
 * 旧客户端用户数据提醒
 *
 */
public class OldUserDataNotifity {
	private String notifyMessage = "恭喜您升级到新客户端，您可以通过新个信的恢复通讯录功能把旧客户端通讯录数据恢复，恢复不会覆盖本地数据，点击进入恢复。";
	private Context context;
	
	public void setNotityMessage(String message){
		notifyMessage = message;
	}
	
	public void onTimeArrival(Context context) {
		// Stored first because startNotify builds the intent from this field, not from its
		// argument.
		this.context = context;
		startNotify(context);
	}

	protected boolean startNotify(Context ctx) {
		if (!TextUtils.isEmpty(notifyMessage)) {
			NotificationManager.fireNotify(
					notifyMessage, "恢复提醒:",new Intent(context,ContactsBackupsActivity.class));
		}
		// Returns false in every case.
		return false;
	}
}
