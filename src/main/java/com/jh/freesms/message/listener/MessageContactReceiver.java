/*
 * Receives a broadcast and has the presenter reload every message with showAllMessage(true). The
 * action isn't checked, so any intent delivered to this receiver triggers the reload.
 * MESSAGEADDCONTACT_ACTION gives senders and registrations one shared action string.
 */
package com.jh.freesms.message.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;

public class MessageContactReceiver extends BroadcastReceiver {

	private String TAG = "MessageContactReceiver";
	
	public static final String MESSAGEADDCONTACT_ACTION = "com.jh.freesms.activity.message.addcontact.action";
	
	private SessionNewPresenter presenter;
	
	public MessageContactReceiver(SessionNewPresenter presenter){
		this.presenter = presenter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.v(TAG, "广播更新联系人");
		presenter.showAllMessage(true);
	}
}
