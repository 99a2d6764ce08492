/*
 * Routes outgoing messages either to the plain SMS path (MessageDispatcherSMS) or to the network
 * path (MessageDispatcherHTTP), chosen by a static sendMethod: 1 means SMS, 2 or 3 means HTTP,
 * anything else reports SETTING_ERROR to the notifier. The single-body send overloads check every
 * input before deciding: non-empty address and body, date of at least 1 and protocol of at least
 * 10. They log each failed check rather than stopping at the first. For protocol 32 the HTTP route
 * first calls AlarmReceiver.runAlarmTime. The dispatchers are created lazily and cached. The
 * instance is one process-wide object bound to the first Context handed to getInstance.
 */
package com.jh.freesms.message.framework;

import android.content.Context;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.receiver.AlarmReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {

	private static final String TAG = "MessageDispatcher";
	private Context mContext;
	private IMessageNotifier messageNotifier;
	// 1 以普通短信发送；2、3 以消息发送
	private static int sendMethod = 1;

	private MessageDispatcherTCP tcpDispatcher = null;
	private MessageDispatcherHTTP httpDispatcher = null;
	private MessageDispatcherSMS smsDispatcher = null;

	/**
	 * Shared instance; every later getInstance call returns it regardless of the Context passed.
	 */
	private static MessageDispatcher mMessageDispatcher = null;
	private FreeSMSApplication freeSmsSetting = null;

	private MessageDispatcher() {
	}
	
	/**
	 * Package-private so code in this package can build a dispatcher with its own Context outside
	 * the shared instance.
	 */
	MessageDispatcher(Context context) {
		mContext = context;
	}

	private MessageDispatcherTCP getTCPDispatcher() {
		if (tcpDispatcher == null) {
			tcpDispatcher = new MessageDispatcherTCP();
		}
		return tcpDispatcher;
	}

	private MessageDispatcherHTTP getHTTPDispatcher() {
		if (httpDispatcher == null) {
			httpDispatcher = MessageDispatcherHTTP.getInstance(mContext);
		}
		return httpDispatcher;
	}

	private MessageDispatcherSMS getSMSDispatcher() {
		if (smsDispatcher == null) {
			smsDispatcher = MessageDispatcherSMS.getInstance(mContext);
		}
		return smsDispatcher;
	}

	public static MessageDispatcher getInstance(Context context) {
		if (mMessageDispatcher == null) {
			mMessageDispatcher = new MessageDispatcher(context);
		}
		return mMessageDispatcher;
	}

	/**
	 * Writes the static field, so the change applies to every dispatcher instance and every later
	 * send, not just this object.
	 */
	public void setSendMethod(int method) {
		sendMethod = method;
	}

	/**
	 * Unpacks the Message fields into the single-recipient overload, so the same validation and
	 * routing rules apply.
	 */
	public boolean sendMessage(Message msg) {

		boolean state = false;
		AppLog.v(TAG,"发送电话是："+msg.getAddress());
		state = sendMessage(msg.getAddress(), msg.getBody(), msg.getDate(),
				msg.getProtocol());

		return state;
	}

	/**
	 * 单发
	 */
	private boolean sendMessage(String addres, String body, long date,
			int protocol) {
		boolean sendState = true;
		if (TextUtils.isEmpty(addres)) {
			sendState = false;
			AppLog.e(TAG, " 发送信息，短信号码不能为空");
		}
		if (TextUtils.isEmpty(body)) {
			sendState = false;
			AppLog.e(TAG, " 发送信息，短信内容不能为空。");
		}
		if (date < 1) {
			sendState = false;
			AppLog.e(TAG, " 发送信息，时间 戳错误");
		}
		// Protocol values below 10 are rejected: 9 fails here, while 10 and 32 pass.
		if (protocol < 10) {
			sendState = false;
			AppLog.e(TAG, " 发送信息， pr otocol错误");
		}
		if (sendState) {
			if (sendMethod == 1) {
				AppLog.d(TAG, "单发：以普通短信发送");
				AppLog.v(TAG, "以普通短信发送的电话是："+addres);
				sendState = getSMSDispatcher().sendMessage(addres, body, date,
						protocol);

			} else if (sendMethod == 2 || sendMethod == 3) {
				AppLog.d(TAG, "单发：以消息发送：addres =" + addres);
				// Protocol 32 sends only when runAlarmTime returns true for a one-element
				// recipient list; otherwise the result is false and nothing is sent.
				if (protocol == 32) {
					//判断触发时间
					ArrayList<String> addressList = new ArrayList<String>();
					addressList.add(addres);
					boolean isRunTime = AlarmReceiver.runAlarmTime(addressList,date,body,protocol);
					if(isRunTime){
						sendState = getHTTPDispatcher().sendMessage(addres, body, date,
								protocol);
					}else{
						sendState = false;
					}
						
				}else{
					sendState = getHTTPDispatcher().sendMessage(addres, body, date,
					protocol);
				}
			} else {
				AppLog.e(TAG, "单发：消息发送方式无法匹配");
				// Needs setMessageNotofier to have been called first, because the notifier is used
				// here without a null check.
				messageNotifier.generalError(IMessageNotifier.SETTING_ERROR,
						"setting  error");
				sendState = false;
			}
		}
		return sendState;
	}

	/**
	 * 群发
	 */
	public boolean sendMessage(String[] addresss, String body, long date,
			int protocol) {
		// Sends one body to many recipients, using the same checks and the same route choice as
		// the single-recipient overload.
		boolean isSendOK = true;
		if (addresss == null || addresss.length == 0) {
			isSendOK = false;
			AppLog.e(TAG, "短信号码 不能为空。");
		}
		if (TextUtils.isEmpty(body)) {
			isSendOK = false;
			AppLog.e(TAG, "短信内容 不能为空。");
		}
		if (date < 1) {
			isSendOK = false;
			AppLog.e(TAG, " 发送信息， 时间戳错误");
		}
		if (protocol < 10) {
			isSendOK = false;
			AppLog.e(TAG, " 发送信息， protocol错误");
		}
		if (isSendOK) {
			String conditionString = body;
			// Reading addresss[0] is only reached after the check above has confirmed the array is
			// non-null and non-empty.
			AppLog.v(TAG, "发送定时前的电话："+addresss[0]);

				if (sendMethod == 1) {
					AppLog.d(
							TAG,
							"群发：以普通短信发送:addresss= " + addresss[0]
									+ " body =" + body + " date =" + date
									+ " protocol =" + protocol);
					isSendOK = getSMSDispatcher().sendMessage(addresss, body,
							date, protocol);

				} else if (sendMethod == 2 || sendMethod == 3) {
					AppLog.d(TAG, "群发：以消息发送:addresss=" + addresss[0] + " bod y="
							+ conditionString + " dat e=" + date + " protoco l="
							+ protocol);
					// Copies the array into a list because runAlarmTime takes an ArrayList; the
					// HTTP call still receives the original array.
					ArrayList<String> addressList = new ArrayList<String>();
					for (int i = 0; i < addresss.length; i++) {
						addressList.add(addresss[i]);
					}
					if (protocol == 32) {
						//判断触发时间
						
						boolean isRunTime = AlarmReceiver.runAlarmTime(addressList,date,body,protocol);
						if(isRunTime){
							isSendOK = getHTTPDispatcher().sendMessage(addresss, body, date, protocol);
						}else{
							isSendOK = false;
						}
					}else{
					isSendOK = getHTTPDispatcher().sendMessage(addresss, body,
							date, protocol);
					}
				} else {
					AppLog.e(TAG, "群发：消息发送方 式无法匹配");
					messageNotifier.generalError(
							IMessageNotifier.SETTING_ERROR, "setting error");
					isSendOK = false;
				}
			}
		return isSendOK;
	}

	/**
	 * 普通短信群发
	 */
	public boolean sendMessage(String[] addresss, String[] body, long date,
			int protocol) {
		// Sends a separate body to each recipient, always over SMS whatever sendMethod is set to;
		// failed checks are shown to the user as toasts rather than only logged.
		boolean isSendOK = true;
		if (addresss == null || addresss.length == 0) {
			isSendOK = false;
			ToastUtil.showShort("短信号码不能为空。");
		}
		if (body == null || body.length == 0) {
			isSendOK = false;
			ToastUtil.showShort("短信内容不能为空。");
		}
		if (date < 1) {
			isSendOK = false;
			AppLog.e(TAG, " 发送信息，时间戳错误");
		}
		if (protocol < 10) {
			isSendOK = false;
			AppLog.e(TAG, " 发送信息，protocol错误");
		}
		if (isSendOK) {
			AppLog.d(
					TAG,
					"群发：以普通短信发送:addresss=" + addresss + " body=" + body
							+ " date=" + date + " protocol=" + protocol);
			isSendOK = getSMSDispatcher().sendMessage(addresss, body, date,
					protocol);
		}
		return isSendOK;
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

		// No input checks here, so addresss must be non-null with at least one element before the
		// log line reads addresss[0].
		AppLog.v(TAG, "发送电话："+addresss[0]+"protocol"+protocol);
		String conditionString = body;
		if (protocol == 32) {
			ArrayList<String> addressList = new ArrayList<String>();
			for (int i = 0; i < addresss.length; i++) {
				addressList.add(addresss[i]);
			}
			// Strips the [chengwei] and [shuming] placeholder tokens only from the text given to
			// runAlarmTime; the HTTP send below still receives the original body with its
			// placeholders.
			conditionString = conditionString.replaceAll("\\[chengwei\\]", "")
					.replaceAll("\\[shuming\\]", "");

			AlarmReceiver.runAlarmTime(addressList, date, conditionString,
					protocol);
		}
		// Always sends over HTTP, whatever sendMethod holds and whatever runAlarmTime returned.
		return getHTTPDispatcher().sendMessage(addresss, body, date, protocol,
				placeholderList);
	}

	void setFreeSmsApplication(FreeSMSApplication setting) {
		freeSmsSetting = setting;
	}

	public IMessageNotifier getMessageNotofier() {
		return messageNotifier;
	}

	public void setMessageNotofier(IMessageNotifier messageNotofier) {
		this.messageNotifier = messageNotofier;
	}

}
