package com.jh.freesms.bean;

/**
 * 上传用户位置信息
 * 
 * 
 */
public class UserLocationInfo {
	private String Userid;// 用户ID
	private String Longitude;// 经度
	private String Latitude;// 纬度

	public void setUserid(String userid) {
		Userid = userid;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
}
