/*
 * Offers to save an unknown caller as a contact after an answered call. onReceive marks outgoing
 * calls through FreeSMSApplication's phone-status flag; for other broadcasts it re-registers a
 * call-state listener while no outgoing call is marked, and otherwise counts idle broadcasts to
 * clear the mark. The listener follows ringing then off-hook through two application flags and,
 * back at idle, shows a system-alert dialog if the number is not a contact. All of this runs only
 * while the stranger-to-contacts setting is on.
 */
package com.jh.freesms.setting.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

public class PhoneStatReceiver extends BroadcastReceiver {
	/**
	 * Static so the number outlives a receiver instance; only a non-empty number overwrites it, so
	 * an idle event with no number keeps the one seen while ringing.
	 */
	private static String incomeNumber;
	/**
	 * Set anew on each onReceive and read by the listener of the same instance.
	 */
	private SettingConfigDao configDao;
	private Dialog dialog;

	public void createDialog() {
		LayoutInflater inflater = LayoutInflater.from(FreeSMSApplication.getInstance());
		View endToastView = inflater.inflate(R.layout.end_toast, null);
		dialog = new Dialog(AppSystem.getInstance().getContext(), R.style.dialog);
		dialog.setContentView(endToastView);
		DialogUitls.getInstance().setDialogAttr(AppSystem.getInstance().getContext(), dialog);
		Button confirm = (Button) endToastView.findViewById(R.id.toast_confirm);
		Button cancle = (Button) endToastView.findViewById(R.id.toast_cancel);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newContact = new Intent(AppSystem.getInstance().getContext(), ContactDetailAndEditActivity.class);
				// Needed because the activity is started from the application context, not from an
				// activity.
				newContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newContact.putExtra("phonenumber", incomeNumber);
				AppSystem.getInstance().getContext().startActivity(newContact);
				dialog.dismiss();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		// The system alert window type lets the dialog show without any activity window.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	private PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (!TextUtils.isEmpty(incomingNumber)) {
				incomeNumber = incomingNumber;
			}
			Log.e("devuser: haome :0", incomeNumber + "");
			// With the setting off, the flags are not updated at all.
			if (configDao.getStrangerToContacts()) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Trace: RINGING sets the off-hook flag, OFFHOOK sets the off-ring flag, and
					// IDLE with both set clears them and checks the call log; a missed call
					// (RINGING then IDLE) shows nothing and leaves the off-hook flag set.
					if (FreeSMSApplication.isOffRing()) {
						FreeSMSApplication.setOffRing(false);
						if (FreeSMSApplication.isOffhook()) {
							FreeSMSApplication.setOffhook(false);
							if (!FreeSMSApplication.isPhoneStatus()) {
								boolean isContact = ContactBook.getInstance().isMyContactByCalllog(incomeNumber);
								if (!isContact) {
									createDialog();
								}
							}

						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					FreeSMSApplication.setOffhook(true);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					FreeSMSApplication.setOffRing(true);
					break;

				}
			}
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {
		configDao = new SettingConfigDao(context);
		TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Marking the outgoing call makes the listener skip the prompt when that call ends.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			FreeSMSApplication.setPhoneStatus(true);
		} else {
			if (!FreeSMSApplication.isPhoneStatus()) {
				// Unregisters before registering so the same listener is not added twice.
				tmgr.listen(listener, PhoneStateListener.LISTEN_NONE);
				tmgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			else if (tmgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				if (FreeSMSApplication.getIediCount() >= 1) {
					FreeSMSApplication.setPhoneStatus(false);
					FreeSMSApplication.setIediCount(0);

				} else {
					FreeSMSApplication.setIediCount(FreeSMSApplication.getIediCount() + 1);

				}
			}
		}

	}
}
