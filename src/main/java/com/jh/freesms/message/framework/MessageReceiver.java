/*
 * Handles the platform SMS_RECEIVED broadcast. It rebuilds one message from the "pdus" extra and
 * shows a notice dialog when reminders are enabled. It then looks up the sender's name on a
 * background thread and posts an android.os.Message with what 1 to FreeSMSApplication.handler.
 * Three static fields of FreeSMSApplication carry state between messages: currentPhoneNum,
 * prePhoneNum and newMessageCount.
 */
package com.jh.freesms.message.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.ui.view.MsgSmsNotifactionDialogOperator;

public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageReceiver";
	private static final String SMSACTION = "android.provider.Telephony.SMS_RECEIVED";

	private static MessageReceiver mMessageReceiver;

	public static MessageReceiver getInstance() {
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
		}
		return mMessageReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "普通短信，接收新消息");
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(SMSACTION)) {
			SmsMessage[] messages;
			byte[] pdu = null;
			Object[] pdus = null;
			Bundle bundle = intent.getExtras();
			StringBuilder content = new StringBuilder();
			long timeStamp = 0;
			if (bundle != null) {
				// Each element of the "pdus" extra holds the raw bytes of one part of a possibly
				// multipart SMS, in arrival order.
				pdus = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					pdu = (byte[]) pdus[i];
					messages[i] = SmsMessage.createFromPdu(pdu);
				}
				// Sender and timestamp come from the first part only, while the loop below joins
				// every part's body; a three-part message therefore becomes one string.
				final String number = messages[0].getDisplayOriginatingAddress();
				timeStamp = messages[0].getTimestampMillis();

				for (SmsMessage message : messages) {
					content.append(message.getDisplayMessageBody());
				}
				Message meg = new Message();
				meg.setAddress(number);
				meg.setBody(content.toString());
				meg.setDate(timeStamp);
				if (FreeSMSApplication.getInstance().getMsgRemind()) {
					MsgSmsNotifactionDialogOperator.getInstanse().showNewMsgSmsDialog(timeStamp, number, content.toString());
				}

				// The message is created on the receiving thread but finished on the worker
				// thread, which adds SENDER_NAME and the unread data before sending it.
				final android.os.Message message = new android.os.Message();
				Bundle data = new Bundle();
				data.putString("NEW_MESSAGE_CONTENT", content.toString());
				data.putString("NEW_MESSAGE_NUMBER", number);
				data.putInt("NEW_MESSAGE_TYPE",
						MessageContentTypeEnum.Text.getIndex());
				message.setData(data);
				message.what = 1;
				Log.e("receiver:", "content.toString()：" + content.toString());
				new Thread() {

					@Override
					public void run() {
						String name = null;
						// Falls back to the raw number when no contact matches or the contact's
						// name is empty.
						ContactShowEntity mContactEntity = ContactBook.getInstance().getContactByPhone(number);
						if (mContactEntity != null)
							name = mContactEntity.getName();
						if (TextUtils.isEmpty(name)) {
							name = number;
						}
						message.getData().putString("SENDER_NAME", name);
						// Messages from the number equal to currentPhoneNum (compared without
						// case) are neither posted nor counted.
						if (!number
								.equalsIgnoreCase(FreeSMSApplication.currentPhoneNum)) {
							// MORE_MESSAGE_FLAG is set when no earlier sender is stored, or when
							// the same number sends again. Example: A arrives first and is stored
							// with the flag; B then arrives without the flag; A again gets the
							// flag.
							if (TextUtils
									.isEmpty(FreeSMSApplication.prePhoneNum)) {
								FreeSMSApplication.prePhoneNum = number;
								message.getData().putBoolean(
										"MORE_MESSAGE_FLAG", true);
							} else if (FreeSMSApplication.prePhoneNum
									.equalsIgnoreCase(number)) {
								message.getData().putBoolean(
										"MORE_MESSAGE_FLAG", true);
							}

							// Shared counter that grows by one for each posted message and is sent
							// along as UNREAD_COUNT.
							FreeSMSApplication.newMessageCount++;
							message.getData().putInt(
									"UNREAD_COUNT",
									FreeSMSApplication.newMessageCount);

							FreeSMSApplication.handler
									.sendMessage(message);
						}
						super.run();
					}
				}.start();

			}
		}
	}

}
