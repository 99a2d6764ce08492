package com.jh.freesms.message.dto;

/**
 * 按分类分页取段子的请求
 */
public class ReturnJokeDTORequest {
	public void setPageNo(int pageNo) {
		PageNo = pageNo;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	private int PageNo;
	private int PageSize;
	private String TypeId;
}
