/*
 * Clears the contacts selected in SelectContactView whenever this broadcast arrives; the intent's
 * contents are ignored.
 */
package com.jh.freesms.contact.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.contact.ui.view.SelectContactView;

public class ContactCollectBroadcastReceiver extends BroadcastReceiver {

	public static final String CONTACT_COLLECT_RECEIVER_ACTION = "com.jh.freesms.activity.collectcontactclear";

	@Override
	public void onReceive(Context context, Intent intent) {
		SelectContactView.clearSelectContacts();
	}

}
