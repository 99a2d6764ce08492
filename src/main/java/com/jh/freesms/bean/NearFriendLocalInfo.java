/*
 * Describes one entry of a nearby-friend search (phone number, area name and distance), all as
 * strings; NearFriendLocalInfoBean carries a list of these.
 */
package com.jh.freesms.bean;

/**
 * 附近好友周围者POJO
 * 
 * 
 */
public class NearFriendLocalInfo {
	private String PhoneNum;// 电话号码
	private String AreaName;// 区域名称
	/**
	 * Kept as text, so sorting by distance needs parsing first.
	 */
	private String Distance;// 距离
	public String getAreaName() {
		return AreaName;
	}
	public void setAreaName(String areaName) {
		AreaName = areaName;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getPhoneNum() {
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}
	
}
