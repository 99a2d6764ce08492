/*
 * Whenever a broadcast arrives, marks the ContactBook cache as batchSave so the next load clears
 * and reloads it, then starts the contact query service, throttled to one start per three seconds
 * for this receiver instance.
 */
package com.jh.freesms.contact.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactInfoChangeEnum;

public class ContactBackBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Time in milliseconds of this instance's last service start; it begins at 0, so the first
	 * broadcast always passes the 3000 ms check.
	 */
	private long exitTime;
	public static final String CONTACTBACK_RECEIVER_ACTION = "com.jh.freesms.contactback.action";

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (ContactBackBroadcastReceiver.class) {
			ContactBook.getInstance().setContactInfoChangeCacheStatus(
					ContactInfoChangeEnum.batchSave);
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				exitTime = System.currentTimeMillis();
				context.startService(FreeSMSApplication.queryContactInfoIntent);
			}
		}
	}

}
