package com.jh.freesms.message.framework;

import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;

import java.io.Serializable;
import java.util.List;

/**
 * 一次群发个信：收件人、内容和各收件人的称谓署名，交给 FreeMessageService 发送
 */
public class MessageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] address;
	private String body;
	private long date;
	private DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList;
	private long threadId;
	private int protocol;
	/** 各收件人消息在短信库中的id */
	private List<Long> ids;

	public String[] getAddress() {
		return address;
	}

	public void setAddress(String[] address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public DictionaryMap<String, List<KeyValuePair<String, String>>> getPlaceholderList() {
		return placeholderList;
	}

	public void setPlaceholderList(
			DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {
		this.placeholderList = placeholderList;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}
}
