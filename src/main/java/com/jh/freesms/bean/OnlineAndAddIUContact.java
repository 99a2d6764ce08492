/*
 * Holds the reply of ContactService.loadContactStatusInfos: two lists of contact strings and the
 * server's time. That method stores getServerTime() as the next request's since-time, so any
 * non-null reply needs ServerTime set.
 */
package com.jh.freesms.bean;

import java.util.Date;
import java.util.List;

public class OnlineAndAddIUContact {
	private List<String> OnlineIUContacts;
	private List<String> AddIUContancts;
	private Date ServerTime;
	public List<String> getAddIUContancts() {
		return AddIUContancts;
	}
	public void setAddIUContancts(List<String> addIUContancts) {
		AddIUContancts = addIUContancts;
	}
	public List<String> getOnlineIUContacts() {
		return OnlineIUContacts;
	}
	public void setOnlineIUContacts(List<String> onlineIUContacts) {
		OnlineIUContacts = onlineIUContacts;
	}
	public Date getServerTime() {
		return ServerTime;
	}
	public void setServerTime(Date serverTime) {
		ServerTime = serverTime;
	}
	
}
