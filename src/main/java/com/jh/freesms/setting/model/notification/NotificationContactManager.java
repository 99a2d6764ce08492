/*
 * Reminds the user to tidy the contact list once at least 30 whole days have passed since the time
 * stored in ContactConstans. It keeps the inherited once-a-day, after-9:00 check and posts message
 * 4 to the shared handler.
 */
package com.jh.freesms.setting.model.notification;

import android.content.Context;

import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.setting.utils.ContactConstans;

import java.util.Calendar;

public class NotificationContactManager extends NotificationBirthday {

	@Override
	protected boolean startNotify(final Context ctx) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				
				Calendar todayTime = Calendar.getInstance();
				
				Calendar oldTime = Calendar.getInstance();
				oldTime.setTimeInMillis(ContactConstans.getInstance().getManagerContactConfig());
				long time = todayTime.getTimeInMillis()-oldTime.getTimeInMillis();
				// Integer division truncates, so 29.9 days counts as 29 and no reminder is sent.
				if((int)(time/(1000*60*60*24))>=30)
				{
					handler.sendEmptyMessage(4);
				}

			}
		};
		ContactsPoolUtils.getNotifitycationPool().execute(runnable);
		return false;
	}
}
