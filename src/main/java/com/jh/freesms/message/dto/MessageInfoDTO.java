/*
 * Data holder for a message being composed or sent: text and content kind, attached file paths,
 * message channel, optional timing data, recipients, placeholder substitutions and details of a
 * related message and user. Every field is a plain getter/setter pair with no checks, so any
 * value, including null, is accepted and stored as given.
 */
package com.jh.freesms.message.dto;

import java.util.Date;
import java.util.List;

public class MessageInfoDTO {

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

	public Date getTiming() {
		return Timing;
	}

	public void setTiming(Date timing) {
		Timing = timing;
	}

	public List<String> getTimingCode() {
		return TimingCode;
	}

	public void setTimingCode(List<String> timingCode) {
		TimingCode = timingCode;
	}

	public List<String> getToUsers() {
		return ToUsers;
	}

	public void setToUsers(List<String> toUsers) {
		ToUsers = toUsers;
	}

	/**
	 * Maps each placeholder key to its list of key/value pairs, stored as a DictionaryMap of
	 * KeyValuePairMap entries.
	 */
	public DictionaryMap<String, List<KeyValuePair<String, String>>> getPlaceholderList() {
		return PlaceholderList;
	}

	public void setPlaceholderList(
			DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {
		PlaceholderList = placeholderList;
	}

	public String getRelatedMessageData() {
		return RelatedMessageData;
	}

	/**
	 * Stores the given string into RelatedMessageData, whatever the parameter name suggests.
	 */
	public void setRelatedMessageData(String relatedMessageID) {
		this.RelatedMessageData = relatedMessageID;
	}

	public String getRelatedUserName() {
		return RelatedUserName;
	}

	public void setRelatedUserName(String relatedUserID) {
		this.RelatedUserName = relatedUserID;
	}

	/**
	 * Fields are declared after the accessors; list and map setters keep the caller's reference,
	 * so later changes to those collections show through here.
	 */
	private String Content;
	private MessageContentTypeEnum ContentType;
	private List<String> FileList;
	private MessageTypeEnum MessageType;
	private Date Timing;
	private List<String> TimingCode;
	private List<String> ToUsers;
	private DictionaryMap<String, List<KeyValuePair<String, String>>> PlaceholderList;
	private String RelatedMessageData;
	/**
	 * 对方用户名
	 */
	private String RelatedUserName;



}
