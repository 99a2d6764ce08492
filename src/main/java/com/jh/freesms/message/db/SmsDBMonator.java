/*
 * Watches the system SMS provider and a sessions URI with two ContentObservers, and turns each raw
 * change notification into a classified event for an OnSmsDBListener. The message observer
 * compares a cached copy of the shown conversation (set through setCurrentMessageList) with the
 * latest message and row count that SysMsgDbHelper reads for that thread. From that comparison it
 * decides whether a message was added or updated, the data was bulk-changed, or the session was
 * cleared or deleted. The session observer collapses bursts of notifications into one delayed
 * listener call. All state is static and shared through a lazily created singleton, and the
 * register methods create the observers that the unregister methods remove.
 */
package com.jh.freesms.message.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.listener.OnSmsDBListener;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsDBMonator {
	private static final String TAG = "SmsDBMonator";
	/**
	 * Registered with notifyForDescendants true, so a change to any row under this URI triggers
	 * the message observer.
	 */
	private static final Uri MMSSMS_CONTENT_URI = Uri.parse("content://sms/");
	private static Context mContext;
	private static SysMsgDbHelper msgDbHelper;
	private static SessionsContent mSessionObserver;
	private static MessageContent mMessageContent;
	private static SmsDBMonator mSmsDBMonator;
	private static boolean isSessionsChange = true;
	/**
	 * Checked at the start of MessageContent.onChange, so after unregistering, notifications
	 * already queued are ignored.
	 */
	private static boolean isMonatingMessage = true;
	/**
	 * Mirror of the messages shown for one thread, oldest first; onChange re-queries only the
	 * thread id of its last entry.
	 */
	private static List<Message> currentMessageList = new ArrayList<Message>();
	/**
	 * Ids of messages whose rows are re-read on each notification that shows no count or
	 * last-message change.
	 */
	private static List<String> soundSendingMessageListids = new ArrayList<String>();
	public static Message msg;

	/**
	 * Replaces rather than appends, so the cache holds exactly the caller's list.
	 */
	public void setCurrentMessageList(List<Message> megs) {
		currentMessageList.clear();
		AppLog.v(TAG,"获取当前的List<Message>  size=" + megs.size());
		currentMessageList.addAll(megs);
	}

	public void setCurrentSoundMessageList(List<String> megsIds) {
		soundSendingMessageListids.clear();
		soundSendingMessageListids.addAll(megsIds);
	}

	public static void setSessionsChange(boolean isSessionsChange) {

		SmsDBMonator.isSessionsChange = isSessionsChange;

	}

	public List<Message> getCurrentMessageList() {
		return currentMessageList;
	}

	public static boolean isSessionsChange() {

		return isSessionsChange;
	}

	/**
	 * The Context passed on the first call is the one kept for all later use.
	 */
	public static SmsDBMonator getInstance(Context context) {
		if (mSmsDBMonator == null) {
			mSmsDBMonator = new SmsDBMonator(context);
		}
		return mSmsDBMonator;
	}

	private SmsDBMonator(Context context) {
		mContext = context;
		msgDbHelper = SysMsgDbHelper.getInstance(context);

	}

	public void registerMessagesDBListener(OnSmsDBListener listener) {
		AppLog.e(TAG, "注册message 监听器");
		isMonatingMessage = true;
		// A Handler created here binds to the calling thread's Looper, so onChange runs on that
		// thread, which must have a Looper.
		mMessageContent = new MessageContent(new Handler(), listener);
		mContext.getContentResolver().registerContentObserver(MMSSMS_CONTENT_URI, true, mMessageContent);
	}

	/** 注册监听：当会话id向UI层添加一条数据 */
	public void registerSessionsDBListener(OnSmsDBListener listener) {
		mSessionObserver = new SessionsContent(new Handler(), listener);
		mContext.getContentResolver().registerContentObserver(SessionDBHelper.getInstance(mContext).getSessionsUri(),
				true, mSessionObserver);

	}

	public OnSmsDBListener getSessionListener() {
		if (mSessionObserver != null) {
			return mSessionObserver.getListener();
		} else {
			return null;
		}
	}

	public void unregisterMessagesDBListener() {
		AppLog.e(TAG, "注销message 监听器");
		isMonatingMessage = false;
		mContext.getContentResolver().unregisterContentObserver(mMessageContent);
	}

	public void unregisterSessionsDBListener() {
		mContext.getContentResolver().unregisterContentObserver(mSessionObserver);
	}

	class MessageContent extends ContentObserver {
		private OnSmsDBListener listener;

		public MessageContent(Handler handler, OnSmsDBListener listener) {
			super(handler);
			this.listener = listener;
		}

		public OnSmsDBListener getListener() {
			return listener;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (isMonatingMessage) {
				List<Message> changeMegs = new ArrayList<Message>();
				/** 1 为增加一条 */
				/** 2 为清空会话 */
				/** 3 为批量导入数据库 */
				/** 4 为更新一条 */
				/** 5 删除会话 */
				int changeFlag = -1;
				if (currentMessageList == null) {
					changeFlag = 1;
				} else {
					// Example: the cache holds 10 messages of thread 7. A provider count of 11
					// appends the latest message and gives flag 1, 12 or more gives flag 2, 10
					// with the same last id compares fields, 10 with a different last id gives
					// flag 5, and fewer than 10 gives flag 3.
					int currentCount = currentMessageList.size();
					if (currentCount == 0) {
						changeFlag = 2;
					} else if (currentCount > 0) {
						Message currentMsg = currentMessageList.get(currentMessageList.size() - 1);
						long threadId = currentMsg.getThreadId();
						Message newMessage = msgDbHelper.getLastedMessageByThreadId("" + threadId);
						int newCount = msgDbHelper.getMessagesCountByThreadId("" + threadId);
						AppLog.e(TAG, "newCount =" + newCount + "currentCount" + currentCount);
						if (newCount > currentCount) {
							if (newCount == currentCount + 1) {
								changeFlag = 1;
								changeMegs.add(newMessage);
								currentMessageList.add(newMessage);

								// Messages of type other than 2 or 5 with protocol 24 or 34 are
								// tracked by id, so later unchanged notifications report them as
								// updates.
								if (newMessage.getType() != 2 && newMessage.getType() != 5
										&& (newMessage.getProtocol() == 24 || newMessage.getProtocol() == 34)) {
									soundSendingMessageListids.add("" + newMessage.getId());

								}

							} else {
								changeFlag = 2;
							}
						} else {
							if (newCount == currentCount) {
								// Same last message with the same type, read flag and date: the
								// notification is treated as a change to tracked messages and
								// reported as flag 4, but only if the helper returns any of them.
								if (currentMsg.getId() == newMessage.getId()) {
									if (newMessage.getType() == currentMsg.getType()
											&& newMessage.getRead() == currentMsg.getRead()
											&& newMessage.getDate() == currentMsg.getDate()) {
										if (soundSendingMessageListids != null && soundSendingMessageListids.size() > 0) {

											List<Message> listSoundMessage = SysMsgDbHelper.getInstance(mContext)
													.getSendMessageByIds(soundSendingMessageListids);

											if (listSoundMessage != null && listSoundMessage.size() > 0) {
												changeMegs.addAll(listSoundMessage);
												changeFlag = 4;
											}

										}

									} else {
										// The last message's type, read flag or date changed, so
										// the cached entry is swapped for the fresh copy.
										changeMegs.add(newMessage);
										currentMessageList.remove(currentMsg);
										currentMessageList.add(newMessage);
										changeFlag = 4;
									}
								} else {
									changeFlag = 5;
								}

							} else {
								changeFlag = 3;
							}
						}

					}
				}
				// Only flags 1 and 4 produce a callback; flags 2, 3 and 5 pass this check
				// silently, without the no-change log.
				if (listener != null && changeFlag != -1) {
					if (changeFlag == 1) {
						AppLog.e(TAG, "增加一条，type=" + changeMegs.get(0).getType() + " protocol="
								+ changeMegs.get(0).getProtocol());

						// An added message is reported only if it is type 1 or has protocol 0 or
						// 11; other added messages are still appended to the cache above.
						if (changeMegs.get(0).getType() == 1
								|| changeMegs.get(0).getProtocol() == 0 || changeMegs.get(0).getProtocol() == 11) {
							listener.onSmsMessageChangeListener(changeFlag, changeMegs);
						}
					} else if (changeFlag == 4) {
						listener.onSmsMessageChangeListener(changeFlag, changeMegs);
					}

					if (changeFlag == 1) {
						AppLog.e(TAG, "增加一条，content=" + changeMegs.get(0).getBody());
					} else if (changeFlag == 4) {
						AppLog.e(TAG, "更新一条，content=" + changeMegs.get(0).getBody() + " type="
								+ changeMegs.get(0).getType());
					}

				} else {
					AppLog.v(TAG, "listener是否为空" + listener + " 或没有任何变化");
				}
			}

		}

	}

	class SessionsContent extends ContentObserver {
		private Handler handler;
		private OnSmsDBListener listener;

		public SessionsContent(Handler handler, OnSmsDBListener listener) {
			super(handler);
			this.handler = handler;
			this.listener = listener;
		}

		public OnSmsDBListener getListener() {
			return listener;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			setSessionsChange(true);
			// Debounce: removing the pending message before re-posting means a burst of
			// notifications less than 500 ms apart yields one callback, 500 ms after the last one.
			myhandler.removeMessages(1);
			myhandler.sendEmptyMessageDelayed(1, 500);
		}

		/**
		 * Created in a field initializer, so it binds to the Looper of the thread that called
		 * registerSessionsDBListener.
		 */
		private Handler myhandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (listener != null) {
					listener.onSmsSessionChangeListener();
					AppLog.d(TAG, "listener.onSmsSessionChangeListener()");
				}

			}

		};

	}

	/**
	 * 向UI层发送消息，添加一条到UI
	 * 
	 * @param changeMegs
	 */
	public void onPutOneMessageToCache(List<Message> changeMegs) {
		// Reuses the listener given to registerMessagesDBListener; without it, nothing is cached
		// or sent.
		OnSmsDBListener listener = null;
		if (mMessageContent != null){
			listener = mMessageContent.getListener();
		}
		if (listener != null) {
			AppLog.d(TAG, "向UI添加一条Message");
			Message oldMsg = changeMegs.get(0);
			AppLog.d(TAG, "向UI添加一条Message type=" + oldMsg.getType() + "  body=" + oldMsg.getBody());
			// Cached before notifying, so the next onChange counts this message and does not
			// report it again as new.
			currentMessageList.add(oldMsg);
			listener.onSmsMessageChangeListener(1, changeMegs);
		}
	}

	public void deletePlus86UpdateThreadId(){

		// The query, lookups and update all run on a pool thread, not the caller's.
		MsgSmsThreadPool.getInputStatueThreadPool().execute(new Runnable() {
			@Override
			public void run() {

				List<Message> listMessage = msgDbHelper.getPlus86Messages();

				if (listMessage != null && listMessage.size() > 0) {
					for (int i = 0; i < listMessage.size(); i++) {

						Message msg = listMessage.get(i);

						String no86Number = NumberUtil.getDeletePlus86trim(msg.getAddress());

						// A result of -1 means no matching thread; the message then keeps its old
						// thread id but still gets the stripped address.
						long threadId = msgDbHelper.getThreadIdByNumber(no86Number);

						msg.setAddress(no86Number);
						if (threadId != -1)
							msg.setThreadId(threadId);

					}

					// All rewritten messages are written back in one call after the loop.
					msgDbHelper.updateNoplus86ThreadIdMessageList(listMessage);
				}
			}
		});
	}
}
