/*
 * Keeps two growable lists of reusable Message objects, one for chat messages and one for call
 * logs, behind a lazily created singleton. A caller asks for an object by list index and gets the
 * cached one, or a new one appended to the list. A negative index yields a throwaway object that
 * is not cached. initMessageList can pre-fill the message list on a background thread up to the
 * largest count recorded through compareSetMaxValue.
 */
package com.jh.freesms.message.utils;

import com.jh.freesms.message.framework.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageObjectPool {

	private static MessageObjectPool mMessageObjectPool;

	private static List<Message> messageListCache = null;

	private static List<Message> callLogListCache = null;

	private boolean isInitMessageList = false;

	private int currentSessionsMaxMessagesCount = 0;

	public static MessageObjectPool getInstance() {

		if (null == mMessageObjectPool) {
			mMessageObjectPool = new MessageObjectPool();

			messageListCache = new ArrayList<Message>();
			callLogListCache = new ArrayList<Message>();
		}

		return mMessageObjectPool;
	}

	/**
	 * Keeps only the largest value seen; smaller or equal values are ignored.
	 */
	public void compareSetMaxValue(int value) {
		if (value > getCurrentSessionsMaxMessagesCount()) {
			setCurrentSessionsMaxMessagesCount(value);
		}
	}

	/**
	 * Get current sessions Max messages count ,use for upate the
	 * CurrentSessionsMaxMessagesCount
	 * 
	 * @return the currentSessionsMaxMessagesCount
	 */
	private int getCurrentSessionsMaxMessagesCount() {
		return currentSessionsMaxMessagesCount;
	}

	/**
	 * Current sessions Max messages count
	 * 
	 * @param currentSessionsMaxMessagesCount
	 *            the currentSessionsMaxMessagesCount to set
	 */
	private void setCurrentSessionsMaxMessagesCount(
			int currentSessionsMaxMessagesCount) {
		this.currentSessionsMaxMessagesCount = currentSessionsMaxMessagesCount;
	}

	/**
	 * The pre-fill count is read when the thread starts, and the flag is set only after the loop
	 * finishes.
	 */
	public synchronized void initMessageList() {
		if (!isInitMessageList) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					int curentMax = getCurrentSessionsMaxMessagesCount();

					for (int index = 0; index < curentMax; index++) {
						synchronized (messageListCache) {
							messageListCache.add(new Message());
						}
					}

					isInitMessageList = true;

				}
			}).start();
		}
	}

	public Message getMessageObjectFromCache(int index) {
		synchronized (messageListCache) {
			Message message;
			// New objects are appended at the end, so positions match indices only when indices
			// are requested in increasing order with no gaps.
			if (index > -1) {
				if (messageListCache.size() > index) {
					message = messageListCache.get(index);
				} else {
					message = new Message();
					messageListCache.add(message);
				}
			} else {
				// 无效数据 或者临时数据
				message = new Message();
			}

			return message;
		}
	}

	public Message getCallLogFromCache(int index) {

		// Same lookup as for messages but on the separate call-log list, with its own lock.
		synchronized (callLogListCache) {
			Message message;
			if (index > -1) {
				if (callLogListCache.size() > index) {
					message = callLogListCache.get(index);
				} else {
					message = new Message();
					callLogListCache.add(message);
				}
			} else {
				// 无效数据 或者临时数据
				message = new Message();
			}

			return message;
		}
	}

}
