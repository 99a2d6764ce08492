/*
 * Thin singleton wrapper that passes plain SMS sends straight to SmsMessageSender and returns its
 * result. There are three overloads: one recipient, many recipients with one body, and many
 * recipients with one body each. Nothing is validated or checked here; MessageDispatcher does the
 * input checks before calling in.
 */
package com.jh.freesms.message.framework;

import android.content.Context;

import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.AppLog;

public class MessageDispatcherSMS {

	private static final String TAG = "MessageDispatcherSMS";
	private Context mContext;
	private SmsMessageSender mSmsMessageSender;
	private static MessageDispatcherSMS mMessageDispatcherSMS;

	private MessageDispatcherSMS(Context context) {
		mContext = context;
		mSmsMessageSender = SmsMessageSender.getInstance(context);
	}

	/**
	 * Lazily creates one instance; a Context passed on later calls is ignored.
	 */
	public static MessageDispatcherSMS getInstance(Context context) {
		if (mMessageDispatcherSMS == null) {
			mMessageDispatcherSMS = new MessageDispatcherSMS(context);
		}
		return mMessageDispatcherSMS;
	}

	/**
	 * 单个发送消息。
	 */
	public boolean sendMessage(String addres, String body, long date,
			int protocol) {
		AppLog.v(TAG, "发送的 电话号码是："+addres);
		return mSmsMessageSender.sendMessage(addres, body, date, protocol);
	}

	/**
	 * 群发消息。
	 */
	public boolean sendMessage(String[] addresss, String body, long date,
			int protocol) {
		return mSmsMessageSender.sendMessage(addresss, body, date, protocol);
	}

	/**
	 *发送单独定制的消息内容
	 */
	public boolean sendMessage(String[] addresss, String[] bodys, long date,
			int protocol) {
		return mSmsMessageSender.sendMessage(addresss, bodys, date, protocol);
	}
}
