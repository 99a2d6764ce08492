package com.jh.freesms.bean;

/**
 * 查询附近好友的请求，按页查询
 * 
 * 
 */
public class GetFriendLocalInfoDTO {
	private String UserId;// 用户ID
	private float Latitude;// 纬度
	private float Longitude;// 经度
	private int PageSize;// 每页条数
	private int PageNo;// 页码

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setLatitude(float latitude) {
		Latitude = latitude;
	}

	public void setLongitude(float longitude) {
		Longitude = longitude;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setPageNo(int pageNo) {
		PageNo = pageNo;
	}
}
