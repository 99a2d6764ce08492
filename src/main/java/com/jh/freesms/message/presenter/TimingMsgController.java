/*
 * Runs delete, reschedule and send-now operations on scheduled messages. oPerateTmingMessage picks
 * a method by action code, and that method builds a request on a pool thread, posts it as JSON to
 * the remote service and, when the reply is "true", changes the local message database. Each
 * outcome, including the early checks for protocol 32 and login, goes back through sendToUI as a
 * result code. The Handler made by createUIHandler then hands it to the most recently stored
 * listener. createUIHandler must run first, because sendToUI drops results while that Handler is
 * null.
 */
package com.jh.freesms.message.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.MessageTypeEnum;
import com.jh.freesms.message.dto.MessageTypeEnumSerializer;
import com.jh.freesms.message.dto.TimingMsgDeleteDTORequest;
import com.jh.freesms.message.dto.TimingMsgUpdateDTORequest;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.listener.OnOperaterTimingMsgListener;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.receiver.AlarmReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 定时个信 发送，更新，删除
 */
public class TimingMsgController {

	private final static String TAG = "TimingMsgController";
	/**
	 * Lazily created single instance; getInstance builds it on the first call and returns the same
	 * object afterwards.
	 */
	private static TimingMsgController mTimingMsgController;
	/**
	 * Replaced by every oPerateTmingMessage call and read only when a result is delivered, so a
	 * result reaches whichever listener was set last.
	 */
	private OnOperaterTimingMsgListener listener;
	/**
	 * Exact reply text that counts as success; equals is case-sensitive, so "True" or a padded
	 * reply counts as failure.
	 */
	private static final String SEND_MSG_SUCCESS_FLAG = "true";
	/**
	 * Static so the static sendToUI can reach it; stays null until createUIHandler runs.
	 */
	private static Handler mMainUI;

	public static TimingMsgController getInstance() {

		if (null == mTimingMsgController) {
			mTimingMsgController = new TimingMsgController();
		}

		return mTimingMsgController;
	}

	/**
	 * 操作 定时消息的 入口
	 * 
	 * @param msg
	 * @param action 2 删除, 3 更新, 4 立刻发送
	 * @param listener
	 */
	public void oPerateTmingMessage(Message msg, int action, OnOperaterTimingMsgListener listener) {
		// Stored before dispatch so the Handler can find it when the background result arrives.
		this.listener = listener;
		switch (action) {
		case 2:
			AppLog.d(TAG, "删除 定时");
			ToastUtil.showShort("正在删除定时个信，请稍后！");
			deleteTimingMsg(msg);
			break;
		case 3:
		    ToastUtil.showShort("正在更新定时个信，请稍后！");
			AppLog.d(TAG, "更新 定时");
			updateTimingMsg(msg);
			break;
		case 4:
		    ToastUtil.showShort("正在立刻发送定时个信，请稍后！");
			AppLog.d(TAG, "立刻发送 定时");
			nowSendTimingMsg(msg);
			break;

		// Any other action code does nothing: no toast, no background work and no callback.
		default:
			break;

		}
	}

	/**
	 * 删除 定时消息
	 * 
	 * @param msg
	 */
	private synchronized void deleteTimingMsg(final Message msg) {
		// The request and the database change run on the timing-message pool, not on the caller's
		// thread; synchronized covers only building and queueing this Runnable.
		Runnable command = new Runnable() {
			@Override
			public void run() {
				TimingMsgDeleteDTORequest req = new TimingMsgDeleteDTORequest();

				// 消息id
				req.setCode(NumberUtil.getMessageCode(msg));				
				// Only protocol 32 messages go to the server; any other protocol reports -2 with
				// no request.
				if (msg.getProtocol() == 32) {
					// 消息类型 ： 短信
					req.setT(MessageTypeEnum.SMS);
					if (MsgLoginPresenter.isLoginSuccess()) {
						req.setUserId(MsgLoginPresenter.getUserId());
										
						// Registers MessageTypeEnumSerializer so the type field is written by that
						// serializer instead of Gson's default enum form.
						Map<Type,Object> map  = new HashMap<Type, Object>();
						map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
						String allJson = GsonUtil.format(req, map);
						String returnMes = HttpClientHelper.request(
								"http://sms-api.example/AMP.Contact.BP.UserMessageBP.svc/DeleteTiming", allJson,
								null);
						AppLog.e(TAG, "returnMes1.................."
								+ returnMes);
						AppLog.e(TAG, "allJson.................." + allJson);
						
						// Null, empty or any other reply reports -1 and keeps the local row; on
						// success the row is deleted before the UI is told 1.
						if (!(TextUtils.isEmpty(returnMes))&&returnMes.equals(SEND_MSG_SUCCESS_FLAG)) {
							deleteMsgFromDB(msg);
							// 发送数据的 结果
							sendToUI(2, msg.getId(),
									1);
						} else {
							// 发送数据的 结果
							sendToUI(2, msg.getId(),
									-1);
						}
					} else {

						// 发送数据的 结果 当前没有登录
						sendToUI(2, msg.getId(),
								-3);
					}
				} else {

					// 发送数据的 结果 当前不是sms协议的个信
					sendToUI(2, msg.getId(),
							-2);

				}
			}
		};
		MsgSmsThreadPool.getOperaterTimingMsgThreadPool().execute(command);
	}

	/**
	 * 更新 定时消息
	 * 
	 * @param msg
	 */
	private void updateTimingMsg(final Message msg) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				TimingMsgUpdateDTORequest req = new TimingMsgUpdateDTORequest();

				// 消息id
				Session session = new Session();				
				// Reloads the stored message by id, so the code comes from the stored copy while
				// the new send time comes from msg, the edited copy.
				Message oriMsg = session.getMessageById(FreeSMSApplication.getInstance(), String.valueOf(msg.getId()));
				req.setCode(NumberUtil.getMessageCode(oriMsg));
				if (msg.getProtocol() == 32) {
					// 消息类型 ： 短信
					req.setT(MessageTypeEnum.SMS);
					if (MsgLoginPresenter.isLoginSuccess()) {
						req.setUserId(MsgLoginPresenter.getUserId());
						// msg.getDate() holds the new send time in epoch milliseconds.
						Date date = new Date();
						date.setTime(msg.getDate());
						req.setTime(date);					
							
						Map<Type,Object> map  = new HashMap<Type, Object>();
						map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
						String allJson = GsonUtil.format(req, map);
						String returnMes = HttpClientHelper.request(
								"http://sms-api.example/AMP.Contact.BP.UserMessageBP.svc/UpdateTiming", allJson,
								null);
						
						// On success the stored copy takes the new time, is written back, and an
						// alarm is set for its address, body and protocol at that time.
						if (!(TextUtils.isEmpty(returnMes))&&returnMes.equals(SEND_MSG_SUCCESS_FLAG)) {
							// 数据库中的消息改为新的时间，并按新的时间定时
							oriMsg.setDate(msg.getDate());
							updateMsgFromDB(oriMsg);
							// Wrapping Arrays.asList in ArrayList gives a mutable one-element
							// recipient list.
							AlarmReceiver.runAlarmTime(new ArrayList<String>(Arrays.asList(oriMsg.getAddress())),
									oriMsg.getDate(), oriMsg.getBody(), oriMsg.getProtocol());
							// 发送数据的 结果
							sendToUI(3, msg.getId(),
									1);
						} else {
							// 发送数据的 结果
							sendToUI(3, msg.getId(),
									-1);
						}
					} else {
						// 发送数据的 结果 当前没有登录
						sendToUI(3, msg.getId(),
								-3);
					}
				} else {
					// 发送数据的 结果 当前不是sms协议的个信
					sendToUI(3, msg.getId(),-2);
				}
			}
		};
		MsgSmsThreadPool.getOperaterTimingMsgThreadPool().execute(command);
	}

	/**
	 * 立即 发送 定时消息
	 * 
	 * @param msg
	 */
	private void nowSendTimingMsg(final Message msg) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				// Send-now reuses the delete request type with the same code, type and user id;
				// only the service endpoint differs.
				TimingMsgDeleteDTORequest req = new TimingMsgDeleteDTORequest();

				// 消息id
				req.setCode(NumberUtil.getMessageCode(msg));
				if (msg.getProtocol() == 32) {
					// 消息类型 ： 短信
					req.setT(MessageTypeEnum.SMS);
					if (MsgLoginPresenter.isLoginSuccess()) {
						req.setUserId(MsgLoginPresenter.getUserId());
					    
						Map<Type,Object> map  = new HashMap<Type, Object>();
						map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
						String allJson = GsonUtil.format(req, map);
						String returnMes = HttpClientHelper.request(
								"http://sms-api.example/AMP.Contact.BP.UserMessageBP.svc/SendTiming", allJson,
								null);
						
						// On success the message is marked sent now: its date becomes the current
						// time and its protocol 31, then it is saved. updateMessageDate then
						// writes a second currentTimeMillis reading, which can be a few
						// milliseconds later.
						if (!(TextUtils.isEmpty(returnMes))&&returnMes.equals(SEND_MSG_SUCCESS_FLAG)) {
							// 已发送：更新时间和协议
							msg.setDate(System.currentTimeMillis());
							msg.setProtocol(31);
							updateMsgFromDB(msg);
							SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).updateMessageDate("" + msg.getId(), System.currentTimeMillis());							
							// 发送数据的 结果
							sendToUI(4,
									msg.getId(), 1);
						} else {
							// 发送数据的 结果
							sendToUI(4,
									msg.getId(), -1);
						}
					} else {
						// 发送数据的 结果 当前没有登录
						sendToUI(4, msg.getId(),
								-3);
					}
				} else {

					// 发送数据的 结果 当前不是sms协议的个信
					sendToUI(4, msg.getId(),
							-2);
				}
			}
		};
		MsgSmsThreadPool.getOperaterTimingMsgThreadPool().execute(command);
	}

	/**
	 * 从数据库删除
	 * 
	 * @param msg
	 */
	public void deleteMsgFromDB(Message msg) {

		long messageId = msg.getId();
		// Ids of zero or less are skipped, so a message with no stored row causes no delete.
		if (messageId > 0) {
			SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance())
					.deleteMessageById(new String[] { "" + messageId });
		}

	}

	/**
	 * 更新 to 数据库
	 * 
	 * @param msg
	 */
	public void updateMsgFromDB(Message msg) {
		SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).updateMessageToDb(msg);
	}

	/**
	 * 将个性信息的 状态：如删除成功，更新，立刻发送等状态发生到UI界面
	 * 
	 * @param what
	 * @param msgId
	 * @param isSendSucc
	 */
	public static void sendToUI(int what, long msgId, int isSendSucc) {
		if (mMainUI != null) {
			// Packs the result: what is always 0, arg1 the action (2, 3 or 4), arg2 the result
			// code, obj the id boxed as Long. A successful update of message 15 gives arg1 3, arg2
			// 1 and obj 15L.
			android.os.Message msg = mMainUI.obtainMessage();
			msg.obj = msgId;
			msg.arg1 = what;
			msg.arg2 = isSendSucc;
			msg.what = 0;
			mMainUI.sendMessage(msg);
		}
	}

	/**
	 * create UI handler
	 */
	public void createUIHandler() {
		// The no-argument Handler binds to the Looper of the calling thread, so results are
		// delivered on that thread; calling again replaces the Handler for all later results.
		mMainUI = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);

				int what = msg.what;
				// The cast works because sendToUI boxes the long id into a Long.
				long msgId = (Long) msg.obj;
				int what_Inner = msg.arg1;
				int isSendSucc = msg.arg2;

				// Messages with any other what, or arriving while no listener is set, are dropped.
				if (what == 0
						&& listener != null) {
					AppLog.d(TAG, "listener action="+what_Inner+" id="+msgId+" flag="+isSendSucc);
					listener.onoperaterMsgResult(what_Inner, msgId, isSendSucc);
				}
			}

		};
	}
}
