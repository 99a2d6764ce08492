package com.jh.freesms.message.local;

import com.jh.freesms.message.framework.Message;

/**
 * 一个会话的消息数和最后一条消息
 */
public class SessionMessage {
	private int count;
	private Message lastMessage;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}
}
