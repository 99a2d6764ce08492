/*
 * Callbacks for a message-send flow: a gate deciding whether to notify, then success, failure and
 * stored-message reports with recipients and body.
 */
package com.jh.freesms.message.message.listener;

import java.util.List;

public interface IMessageSend {
	public boolean shouldNotify(List<String> phones, String body, String smsId);
	
	public void success(List<String> phones, String body, String msgId);
	
	public void failed(List<String> phones, String body, String msgId,boolean isSendByVersion);
	
	public void insertSuccess(List<String> phones, long msgId, String body);
}
