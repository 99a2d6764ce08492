/*
 * Fetches the user's pending messages from a web service, stores the non-system ones in the local
 * message database and builds the data for a new-message notification. getNewMsgsAndInsertToDb
 * runs the fetch on a pool thread and posts the resulting Bundle to the caller's Handler with what
 * = 1. excuteDownMsgsSave parses the JSON array, hands "System" messages to SystemMessageUtil,
 * sorts the rest by submit time and passes them to insertReturnMessageDTOListToDb. The database
 * callback then writes the new row ids back and notifies listeners. A static flag and
 * FreeSMSApplication counters carry state between calls.
 */
package com.jh.freesms.message.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.utils.SystemMessageUtil;
import com.jh.freesms.message.db.AppShortMessageDBOperate;
import com.jh.persistence.db.DBExcutor;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.MessageContentTypeEnumSerializer;
import com.jh.freesms.message.dto.MessageTypeEnum;
import com.jh.freesms.message.dto.MessageTypeEnumSerializer;
import com.jh.freesms.message.dto.ReturnMessageDTO;
import com.jh.freesms.message.message.listener.NotifyManager;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收取消息
 */
public class MsgMessageReceiver {

	private Context mContext;

	/**
	 * Set when a fetch is queued and cleared once the HTTP request returns, so a second call while
	 * a request is pending does nothing.
	 */
	private static boolean hasMessage = false;

	private static final String TAG = "MsgMessageReceiver";

	private static MsgMessageReceiver mMsgMessageReceiver;

	private MsgMessageReceiver(Context context) {
		this.mContext = context;
	}

	/**
	 * Lazy singleton; the context passed on the first call is the one kept for every later caller.
	 */
	public static MsgMessageReceiver getInstance(Context context) {
		if (mMsgMessageReceiver == null) {
			synchronized (MsgMessageReceiver.class) {
				if (mMsgMessageReceiver == null) {
					mMsgMessageReceiver = new MsgMessageReceiver(context);
				}
			}
		}
		return mMsgMessageReceiver;
	}

	/**
	 * 获取新消息并插入数据库
	 * 
	 * @param handler
	 */
	public void getNewMsgsAndInsertToDb(final Handler handler) {
		if (!hasMessage) {
			hasMessage = true;
		} else {
			return;
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				Bundle bundle = excuteDownMsgsSave();
				// A null bundle (empty result, parse error, or sender already open on screen)
				// sends nothing to the handler.
				if (bundle != null) {
					Message message = new Message();
					message.setData(bundle);
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};
		MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);

	}

	/**
	 * 主要处理：
	 * <li>①获取新消息</li> <li>②处理系统消息</li> <li>③对获取的新消息按照日期排序</li>
	 * <li>④插入数据库</li> <li>⑤返回通知栏需要的新消息信息</li>
	 * 
	 */
	public synchronized Bundle excuteDownMsgsSave() {

		// Filled by the database layer and read by index in the finish callback.
		final List<ReturnMessageDTO> dtoList;
		List<Long> msgIds = new ArrayList<Long>();
		Bundle bundle = null;
		try {

			JSONObject json = new JSONObject();
			json.put("loginName", MsgLoginPresenter.getUserName());
			AppLog.d(TAG, "request=" + json.toString());
			String result = HttpClientHelper
					.request(
							"http://contact.iuoooo.com/Jinher.AMP.Contact.BP.UserMessageBP.svc/GetMessages",
							json.toString(), null);
			// Cleared right after the response arrives, before parsing, so a new fetch can be
			// queued and then waits on this synchronized method.
			hasMessage = false;

			if (!TextUtils.isEmpty(result)) {

				AppLog.d(TAG, "get dato result=" + result);

				HashMap<Type, Object> typeMap = new HashMap<Type, Object>();
				typeMap.put(MessageTypeEnum.class,
						new MessageTypeEnumSerializer());
				typeMap.put(MessageContentTypeEnum.class,
						new MessageContentTypeEnumSerializer());

				// 最终要通知出去并插入数据库的列表
				dtoList = new ArrayList<ReturnMessageDTO>();

				JSONArray ja = new JSONArray(result);
				String oneNumber = null;// 保存第一个号码，用来判断是否是单个号码的消息


				// 1.1 新消息是否是当前界面的新消息
				boolean showReceiveMsg = true;
				boolean hasOtherNumbers = true;
				// oneNumber takes the first parsed sender. A sender equal to currentPhoneNum turns
				// the notification off. Any sender different from oneNumber sets hasOtherNumbers
				// false, so it stays true only when one number sent the whole batch.
				for (int i = 0; i < ja.length(); i++) {

					String json1 = ja.optString(i);
					if (!TextUtils.isEmpty(json1)) {

						ReturnMessageDTO dto = GsonUtil.parseMessage(json1,
								ReturnMessageDTO.class, typeMap);
						if (dto != null) {
							// 1.1
							if (TextUtils.isEmpty(oneNumber)) {
								oneNumber = dto.getFromPhone();
							}
							if ("System".equals(dto
									.getFromPhone())) {
								SystemMessageUtil.onGetSystemMessage(dto.getContent());
							} else {
								// 1.1
								if (FreeSMSApplication.currentPhoneNum != null
										&& dto.getFromPhone().equalsIgnoreCase(
												FreeSMSApplication.currentPhoneNum)) {
									showReceiveMsg = false;
								}
								if (!dto.getFromPhone().equalsIgnoreCase(
										oneNumber)) {
									hasOtherNumbers = false;
								}
								// UI刷新新消息需要用，这些消息要插入数据库
								dtoList.add(dto);
							}
						}
					}
				}

				// 返回值为Bundle
				String senderName = null;
				// 只收到一个发件人的消息
				if (hasOtherNumbers) {
					// A single sender is also compared with prePhoneNum from earlier fetches. For
					// example, if prePhoneNum is "123" and every message in this batch is from
					// "456", hasOtherNumbers becomes false.
					if (TextUtils.isEmpty(FreeSMSApplication.prePhoneNum)) {
						FreeSMSApplication.prePhoneNum = oneNumber;
					} else if (!FreeSMSApplication.prePhoneNum
							.equalsIgnoreCase(oneNumber)) {
						hasOtherNumbers = false;
					}
				}

				DBExcutor.FinishDBTask task = new DBExcutor.FinishDBTask() {

					@Override
					public void finish() {

						for (int i = 0; i < dtoList.size(); i++) {
							// Expects msgIds to hold one id per dtoList entry, in the sorted
							// order, by the time the database task finishes.
							dtoList.get(i).id = msgIds.get(i);
						}

						NotifyManager.getInstance().notifyReceive(dtoList);
					}

					@Override
					public void insertId(long id) {

					}
				};

				StepComparator comparator = new StepComparator();
				// Sorting before the insert makes row ids and the last entry follow submit time.
				Collections.sort(dtoList, comparator);

				insertReturnMessageDTOListToDb(dtoList, task, msgIds);

				if (showReceiveMsg) {
					// newMessageCount accumulates across fetches: 2 earlier unread plus 3 new
					// gives count 5.
					FreeSMSApplication.newMessageCount += dtoList.size();

					int count = FreeSMSApplication.newMessageCount;
					// With more than one unread message, a sender name is set only when
					// hasOtherNumbers is true. With exactly one, it falls back from the contact
					// name to the raw number.
					if (count > 0) {
						if (count > 1) {
							// 只收到一个人的多条信息
							if (hasOtherNumbers) {
								ContactShowEntity contactManager = ContactBook
										.getInstance()
										.getContactByPhone(oneNumber);
								if (contactManager != null) {
									senderName = contactManager.getName();
								}
								if (TextUtils.isEmpty(senderName)) {
									senderName = oneNumber;
								}
							}
						} else {
							// 只有一条新消息
							ContactShowEntity contactManager = ContactBook
									.getInstance().getContactByPhone(oneNumber);
							if (contactManager != null) {
								senderName = contactManager.getName();
							}
							if (TextUtils.isEmpty(senderName)) {
								senderName = oneNumber;
							}
						}
					}

					// After sorting, the last entry has the latest submit time, so it supplies the
					// notification content.
					if (dtoList.size() > 0) {
						// 在通知栏弹出新消息，只使用最后一条
						ReturnMessageDTO mm = dtoList.get(dtoList.size() - 1);
						bundle = new Bundle();
						bundle.putString("NEW_MESSAGE_CONTENT", mm.getContent());
						bundle.putString("NEW_MESSAGE_NUMBER", mm.getFromPhone());
						bundle.putString("SENDER_NAME", senderName);
						bundle.putInt("NEW_MESSAGE_TYPE", mm.getContentType().getIndex());
						bundle.putBoolean("MORE_MESSAGE_FLAG", hasOtherNumbers);
						// This is the accumulated unread total, not the size of this batch.
						bundle.putInt("UNREAD_COUNT", (int) count);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;

	}

	private void insertReturnMessageDTOListToDb(final List<ReturnMessageDTO> dtoList,
			DBExcutor.FinishDBTask task, List<Long> msgIds) {

		List<com.jh.freesms.message.framework.Message> messageList = new ArrayList<com.jh.freesms.message.framework.Message>();
		// Every message in the batch gets the same local receive time instead of its submit time.
		long nowTime = System.currentTimeMillis();
		for (ReturnMessageDTO dto : dtoList) {

			com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
			String number = dto.getFromPhone();
			List<String> stringList = new ArrayList<String>();
			stringList.add(number);
			// Each message goes into the thread for its single sender number.
			msg.setThreadId(SmsMessageSender.getOrCreateThreadId(mContext,
					stringList));
			msg.setAddress(number);
			msg.setBody(dto.getContent());
			msg.setRead(Constants.SMS_DB_READ_UNREAD);
			msg.setDate(nowTime);
			msg.setType(1L);
			// 低层协议
			MessageContentTypeEnum typeenum = dto.getContentType();
			AppLog.d(TAG, "低层接收消息的类型：" + "MessageContentTypeEnum=" + typeenum
					+ " content=" + dto.getContent());
			// Each content type maps to a fixed protocol code, and Text is split by whether the
			// content is an attachment message. Other types leave the protocol unset.
			if (typeenum == MessageContentTypeEnum.Audio) {
				msg.setProtocol(24);
			} else if (typeenum == MessageContentTypeEnum.Picture) {
				msg.setProtocol(23);
			} else if (typeenum == MessageContentTypeEnum.BusinessCard) {
				msg.setProtocol(22);
			} else if (typeenum == MessageContentTypeEnum.Text) {
				if (AttachMessageUtil.isAttachMessageContent(dto.getContent())) {
					msg.setProtocol(27);
				} else {
					msg.setProtocol(36);
				}
			}
			messageList.add(msg);
		}

		AppShortMessageDBOperate dbOperate = AppShortMessageDBOperate
				.getInstance(mContext);

		dbOperate.insertMessages(messageList, task, msgIds);

	}

	public class StepComparator implements
			Comparator<ReturnMessageDTO> {

		@Override
		public int compare(ReturnMessageDTO lhs,
				ReturnMessageDTO rhs) {

			// Sorts ascending by submit time and never returns 0. If lhs was submitted at 10:05
			// and rhs at 10:00, it returns 1, so lhs is placed after rhs. Equal times return -1.
			return lhs.getSubTime().after(rhs.getSubTime()) ? 1 : -1;
		}

	}

}
