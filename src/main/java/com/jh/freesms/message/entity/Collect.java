package com.jh.freesms.message.entity;

/**
 * 一条收藏（template 表的一行）
 */
public class Collect {
	private String id;
	private String content;
	private String source;
	private String date;
	private String typeid;
	private String belongid;
	private String inforid;
	private String messageid;
	/** 收藏的图片地址 */
	private String picture;
	/** 收藏的语音地址 */
	private String music;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getBelongid() {
		return belongid;
	}

	public void setBelongid(String belongid) {
		this.belongid = belongid;
	}

	public String getInforid() {
		return inforid;
	}

	public void setInforid(String inforid) {
		this.inforid = inforid;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}
}
