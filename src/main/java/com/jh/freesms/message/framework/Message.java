package com.jh.freesms.message.framework;

import java.io.Serializable;

/**
 * 一条消息：系统短信库(content://sms)的一行、一条通话记录或应用消息库的一行
 */
public class Message implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** 收件箱 */
	private static final long TYPE_INBOX = 1;
	/** 已发送 */
	private static final long TYPE_SENT = 2;

	private long id;
	private long threadId;
	private String address;
	private String person;
	private long date;
	private int protocol;
	private long read;
	private int status;
	private long type;
	private String replyPathPresent;
	private int subject;
	private String body;
	private String serviceCenter;
	private int locked;
	/** 是否是消息（短信或应用消息），否则是通话记录；只有通话记录标为 false */
	private boolean smsMessage = true;
	/** 通话时长 */
	private long duration;
	/** 通话类型 */
	private int callType;
	/** 群发的全部收件人，逗号分隔 */
	private String receiver_mass;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public long getRead() {
		return read;
	}

	public void setRead(long read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	/**
	 * 标为收到的消息
	 */
	public void setIn() {
		this.type = TYPE_INBOX;
	}

	/**
	 * 标为发出的消息；已是发出类（已发送、草稿、发件箱、失败、待发）的类型不变
	 */
	public void setOut() {
		if (type <= TYPE_INBOX) {
			this.type = TYPE_SENT;
		}
	}

	public void setReplyPathPresent(String replyPathPresent) {
		this.replyPathPresent = replyPathPresent;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setServiceCenter(String serviceCenter) {
		this.serviceCenter = serviceCenter;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public boolean isSmsMessage() {
		return smsMessage;
	}

	public void setSmsMessage(boolean smsMessage) {
		this.smsMessage = smsMessage;
	}

	/**
	 * 是否是手机短信库里的短信（协议号小于 20），不是应用经服务器发的消息
	 */
	public boolean isSms() {
		return smsMessage && protocol < 20;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getReceiver_mass() {
		return receiver_mass;
	}

	public void setReceiver_mass(String receiver_mass) {
		this.receiver_mass = receiver_mass;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
