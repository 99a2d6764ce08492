/*
 * Static glue between the app, the shared message center and the login service.
 * startMsgCenterService registers mIMessageHandler with MessageClient and sets isStart,
 * stopMsgCenterService unregisters it and clears the flag, and isMessageCenterRunning requires
 * both the flag and MessageCenter to report running. The handler turns each pushed message's code
 * into a new-message fetch, an input-state change, an online change, or a notification. The login
 * queries delegate to ILoginService.
 */
package com.jh.freesms.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.dto.UserInputStateEnum;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.FreesmsBaseObservable;
import com.jh.freesms.setting.model.notification.NotificationHoliday;
import com.jh.freesms.setting.model.notification.OldUserDataNotifity;

import java.util.Observer;

public class MsgLoginPresenter {
	private static final String TAG = "MsgAppLoginPresenter";
	/**
	 * false:应用异常关闭或者消息中心服务未启动。true：消息中心服务已启动。
	 */
	private static boolean isStart = false;

	/**
	 * Walks the pushed messages in order. A null or empty message ends the loop (break), so the
	 * messages after it are not handled.
	 */
	private static DefaultMessageHandler mIMessageHandler = new DefaultMessageHandler() {
		@Override
		public void handleMessage(MessagePacket messages) {
			super.handleMessage(messages);
			for (JHMessage message : messages.getMessages()) {
				AppLog.d(TAG, "回调，有推送");
				if (message == null || TextUtils.isEmpty(message.getContent())) {
					break;
				} else {
					String content = message.getContent();
					Log.i(TAG, " msgloginpresenter   "+content+"    messages size = "+messages.getMessages().size());
					// A substring match, checked before any ":" parsing, so content containing
					// "1001" anywhere triggers a fetch of new messages into the database and moves
					// on to the next message.
					if (content.contains("1001")) {// 有新消息
						AppLog.d(TAG, "有好友消息");
						MsgMessageReceiver.getInstance(
								FreeSMSApplication.getInstance())
								.getNewMsgsAndInsertToDb(
										FreeSMSApplication.handler);
						continue;
					//解析标识符：1004 1005 1002 等
					} else if (content.contains(":")) {
						// split drops trailing empty strings, so "1004:" gives one part and breaks
						// out of the loop, while "1002:x" gives ["1002","x"]. Content without ":"
						// matches no branch and is ignored.
						String[] actions = content.split(":");
						if (actions == null || actions.length < 2) {
							break;
						}
						//输入状态变化：1004 正在编辑，1005 停止编辑
						boolean flag = actions[0].contains("1004")
								|| actions[0].contains("1005");
						if (flag) {
							AppLog.d(TAG, actions[1] + "输入状态有改动："
									+ (actions[0].contains("1004") ? "正在编辑":"停止编辑  "));
							// 1004 maps to Enter and 1005 to Leave; both go to UserInputPresenter
							// with actions[1] as the contact.
							UserInputStateEnum uise = actions[0]
									.contains("1004") ? UserInputStateEnum.Enter
									: UserInputStateEnum.Leave;
							UserInputPresenter.getInstance()
									.inputStatueChangeNotifer(uise,
											actions[1]);
						//好友上下线
						} else if (actions[0].contains("1002")
								|| actions[0].contains("1003")) {
							AppLog.d(TAG,
									actions[1]
											+ (actions[0].contains("1002") ? "上线"
													: "离线"));
							// For "1002:x", isOnline is true, so the session manager is told x is
							// online and ContactBook marks x ONLINE; 1003 does the same with
							// OFFLINE.
							boolean isOnline = actions[0].contains("1002") ? true
									: false;
							MsgLoginPresenter.inputStatueChangeNotifer(isOnline,
									actions[1]);
							ContactBook.getInstance()
									.setContactOnlineOrOffLineStatus(
											actions[1],
											isOnline ? ContactStatusEnum.ONLINE
													: ContactStatusEnum.OFFLINE);

						} else if(actions[0].contains("1006")){//节日短信
							Log.e("devuser:", "节日提醒");
							NotificationHoliday aware = new NotificationHoliday();
							aware.setMessageContent(actions[1]);
							aware.onTimeArrival(AppSystem.getInstance().getContext());
						}else if(actions[0].contains("1007")){//旧用户更新数据
						    OldUserDataNotifity aware = new OldUserDataNotifity();
						    aware.setNotityMessage(actions[1]);
						    aware.onTimeArrival(AppSystem.getInstance().getContext());
						}
					}

				}
			}
		}
	};


	
	/**
	 * Observer list changed by registerInputStatueChangeObserver and
	 * unregisterInputStatueChangeObserver.
	 */
	private static FreesmsBaseObservable onUserOnlineChanged  = new FreesmsBaseObservable();
	

	public static void startLoginActivity(Context context) {

		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);

	}


	/**
	 * 初始化公共组建
	 */
	public static void startMsgCenterService(Context context) {
		AppLog.d(TAG, "开启消息中心的服务");

		try {
			// The flag is set before registration, so it stays true even if regeditHandler throws;
			// the exception is only logged.
			isStart = true;
			MessageClient.getInstance().regeditHandler(context, mIMessageHandler);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.e(TAG, "开启消息中心的服务,公共组建出错。");
		}
	}

	/**
	 * 关闭消息中心
	 * 
	 * @param context
	 */
	public static void stopMsgCenterService(Context context) {
		MessageClient.getInstance().unregeditHandler(context, mIMessageHandler);
		isStart = false;
	}

	/**
	 * 判断消息中心服务否启动否。
	 * 
	 * @return false: 消息中心没有启动。 true：消息中心已经启动。
	 */
	public static boolean isMessageCenterRunning() {
		AppLog.d(TAG, "my start=" + isStart);
		AppLog.d(TAG,
				"isMessageCenterRunning="
						+ MessageCenter.isMessageCenterRunning(FreeSMSApplication
								.getInstance()));

		// True only when this class started the service and MessageCenter also reports it running
		// for the application.
		return isStart
				&& MessageCenter
						.isMessageCenterRunning(FreeSMSApplication.getInstance());
	}



	/**
	 * 获取当前用户的UID
	 * 
	 * @return
	 */
	public static String getUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}


	/**
	 * 用户是否登录成功
	 * 
	 * @return
	 */
	public static boolean isLoginSuccess() {
		// Requires both the login service's logged-in state and a non-empty user id.
		return ILoginService.getIntance().isUserLogin()
				&& !TextUtils.isEmpty(getUserId());
	}
	
	/**
	 * 获得用户的名称
	 * @return
	 */
	public static String getUserName(){
		return ILoginService.getIntance().getLoginUserName();
	}


	// ========================观察者=========================


	/**
	 * 注册
	 * 
	 * @param observer
	 */
	public static void registerInputStatueChangeObserver(Observer observer) {
		onUserOnlineChanged.addObserver(observer);
	}

	/**
	 * 注销
	 * 
	 * @param observer
	 */
	public static void unregisterInputStatueChangeObserver(Observer observer) {
		onUserOnlineChanged.deleteObserver(observer);
	}


	/**
	 * 通知会话管理器好友上下线
	 */
	public static void inputStatueChangeNotifer(boolean isOnline,String phoneNumber) {	
		// Forwards an online or offline change for the number to SessionManager; the push handler
		// calls this for codes 1002 and 1003.
		SessionManager.getInstance().notiferOnlineListner(phoneNumber, isOnline);

	}
	
	/**
	 * 每次启动apk时处理+86开头号码的会话和消息
	 */
	public static void startApkInitMessageData(){
		AppLog.d(TAG, "处理+86 Messages and sessions");
		// Delegates the cleanup of +86-prefixed sessions and messages to SmsDBMonator, using the
		// application context.
		SmsDBMonator.getInstance(FreeSMSApplication.getInstance()).deletePlus86UpdateThreadId();

		
	}

}
