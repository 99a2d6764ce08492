package com.jh.freesms.bean;

import java.util.Date;

/**
 * 查询上次更新之后联系人的在线和新加入信息
 * 
 * 
 */
public class GetLatestInformationDTO {
	private String UserId;// 用户ID
	private Date LastTime;// 上次更新时间

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setLastTime(Date lastTime) {
		LastTime = lastTime;
	}
}
