package com.jh.common.bean;

/**
 * 应用的一条评论
 */
public class AppComment {

	private String Commenter;
	private String Description;
	private String SubTime;

	public String getCommenter() {
		return Commenter;
	}

	public void setCommenter(String commenter) {
		Commenter = commenter;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSubTime() {
		return SubTime;
	}

	public void setSubTime(String subTime) {
		SubTime = subTime;
	}
}
