package com.jh.common.bean;

/**
 * 分页获取推荐应用（GetRecommendAppsByHostType）的请求
 */
public class RecommendApplicationDTO {

	//宿主类型，1 为 android
	private int HostType;
	private int PageNumber;
	private int PageSize;

	public void setHostType(int hostType) {
		HostType = hostType;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
