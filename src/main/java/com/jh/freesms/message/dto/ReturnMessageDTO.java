/*
 * Data holder for a message received from elsewhere: text, content kind, file paths, channel,
 * sender phone, submit time and a numeric id. Accessors store and return values unchanged, with no
 * checks.
 */
package com.jh.freesms.message.dto;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class ReturnMessageDTO {
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public MessageContentTypeEnum getContentType() {
		return ContentType;
	}
	public void setContentType(MessageContentTypeEnum contentType) {
		ContentType = contentType;
	}
	public List<String> getFileList() {
		return FileList;
	}
	public void setFileList(List<String> fileList) {
		FileList = fileList;
	}
	public MessageTypeEnum getMessageType() {
		return MessageType;
	}
	public void setMessageType(MessageTypeEnum messageType) {
		MessageType = messageType;
	}
	public String getFromPhone() {
		return FromPhone;
	}
	public void setFromPhone(String fromPhone) {
		FromPhone = fromPhone;
	}
	public Date getSubTime() {
		return SubTime;
	}
	public void setSubTime(Date subTime) {
		SubTime = subTime;
	}

	private String Content;
	private MessageContentTypeEnum ContentType;
	private List<String> FileList;
	private MessageTypeEnum MessageType;	
	private String FromPhone;
	private Date SubTime;
	
	@Expose
	public long id=-1;

}
