/*
 * When its broadcast arrives, resets the ContactBook cache status to localNormal unless isChange
 * shows a contact change is pending; the contact query service schedules this broadcast by alarm.
 */
package com.jh.freesms.contact.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactInfoChangeEnum;

public class ContactChangeStatusReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.jh.freesms.activity.chengestatus";
	/**
	 * Set by the service's contact observer and cleared when change handling ends; it is read
	 * without the lock, so it is checked again inside it.
	 */
	public static boolean isChange = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isChange){
			synchronized (ContactChangeStatusReceiver.class) {
				if(!isChange){
					ContactBook.getInstance().setContactInfoChangeCacheStatus(
							ContactInfoChangeEnum.localNormal);
				}
			}
		}
	}

}
