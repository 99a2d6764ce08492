/*
 * Sends messages over the network through a shared MsgMessageSender. Each send first checks
 * NetWorkUtils.checkNetworkAvailable. When that check fails, it logs and returns false without
 * reaching the sender. Otherwise it returns the sender's own result. One instance per process is
 * kept, created with the first Context given.
 */
package com.jh.freesms.message.framework;

import android.content.Context;

import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.presenter.MsgMessageSender;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NetWorkUtils;

import java.util.List;

/**
 * 用http发送消息
 */
public class MessageDispatcherHTTP {

	private static final String TAG = "MessageDispatcherHTTP";
	private Context mContext;
	private MsgMessageSender sender;
	private static MessageDispatcherHTTP mDisHttp;
	
	private MessageDispatcherHTTP(Context context){
		mContext = context;
		// The sender is fetched once here and reused for every later send.
		sender = MsgMessageSender.getInstance(context);
	}
	
	public static MessageDispatcherHTTP getInstance(Context context) {
		if (mDisHttp == null) {
			mDisHttp = new MessageDispatcherHTTP(context);
		}
		return mDisHttp;
	}
	
	/**
	 * 单个发送消息。
	 */
	public boolean sendMessage(String addres, String body, long date,
			int protocol) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG, "the net is  bad");
			return false;
		}
		AppLog.v(TAG, "单发的电话是："+addres);
		return sender.sendMessage(addres, body, date, protocol);
	}

	/**
	 * 群发消息。
	 */
	public boolean sendMessage(String[] addresss, String body, long date,
			int protocol) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG, "the  net    is    bad");
			return false;
		}

		return sender.sendMessage(addresss, body, date, protocol);
	}

	/**
	 * 群发消息。
	 */
	public boolean sendMessage2(String[] addresss, String body, long date,
			int protocol) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG, "the  n et is    bad");
			return false;
		}

		return sender.sendMessage2(addresss, body, date, protocol);
	}

	/**
	 * 支持定时发送的方法
	 * 
	 * @param placeholderList
	 *            短信内容的占位符和地址信息
	 */
	public boolean sendMessage(
			String[] addresss,
			String body,
			long date,
			int protocol,
			DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {
		// The placeholder map goes to the sender unchanged; the only work done here is the network
		// check.
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG, "the net is bad");
			return false;
		}
		return sender.sendMessage(addresss, body, date, protocol,
				placeholderList);
	}
}
