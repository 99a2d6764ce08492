/*
 * Holds one page of nearby-friend results from ContactService.getContactInfoForService: the
 * overall match count and this page's entries.
 */
package com.jh.freesms.bean;

import java.util.List;

/**
 * 附近好友查询结果
 * 
 * 
 */
public class NearFriendLocalInfoBean {
	/**
	 * An Integer, so it reads null rather than 0 when never set.
	 */
	private Integer TotalNum;// 搜索总记录数
	private List<NearFriendLocalInfo> InfoList;// 记录集合
public Integer getTotalNum() {
		return TotalNum;
	}
	public void setTotalNum(Integer totalNum) {
		TotalNum = totalNum;
	}
public List<NearFriendLocalInfo> getInfoList() {
		return InfoList;
	}
	public void setInfoList(List<NearFriendLocalInfo> infoList) {
		InfoList = infoList;
	}
	
}
