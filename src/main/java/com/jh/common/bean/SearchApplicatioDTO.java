package com.jh.common.bean;

/**
 * 按名称分页搜索应用（GetSearchAppsByHostType）的请求
 */
public class SearchApplicatioDTO {

	//宿主类型，1 为 android
	private int HostType;
	private int PageNumber;
	private int PageSize;
	//搜索的文字
	private String AppPackageName;

	public void setHostType(int hostType) {
		HostType = hostType;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}
}
