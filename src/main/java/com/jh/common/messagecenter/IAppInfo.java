/*
 * Supplies the current user's id, name and session id as strings.
 */
package com.jh.common.messagecenter;

public interface IAppInfo {
	
	String getUserId();
	
	String getUserName();
	
	String getSessionId();

}
