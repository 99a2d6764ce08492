package com.jh.common.bean;

/**
 * 分页获取应用包评论（GetAppPackageComment）的请求
 */
public class GetAppPackeageDTO {

	private String AppPackageId;
	private int PageNumber;
	private int PageSize;

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
