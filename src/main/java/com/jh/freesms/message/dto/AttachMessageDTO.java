package com.jh.freesms.message.dto;

import com.jh.freesms.message.framework.Message;

import java.util.List;

/**
 * 转发短信（.attach 文件的内容）：转发的消息和收件人
 */
public class AttachMessageDTO {

	private List<AttachMessageContact> listContact;
	private List<Message> listMessage;

	public List<AttachMessageContact> getListContact() {
		return listContact;
	}

	public void setListContact(List<AttachMessageContact> listContact) {
		this.listContact = listContact;
	}

	public List<Message> getListMessage() {
		return listMessage;
	}

	public void setListMessage(List<Message> listMessage) {
		this.listMessage = listMessage;
	}
}
