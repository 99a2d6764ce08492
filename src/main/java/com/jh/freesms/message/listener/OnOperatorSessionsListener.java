/*
 * Callbacks for loading and deleting sessions, each reporting ERROR_FLAG_OK (1) or
 * ERROR_FLAG_WRONG (-1); only onGetSessions also delivers a list.
 */
package com.jh.freesms.message.listener;

import com.jh.freesms.message.framework.Session;

import java.util.List;

public interface OnOperatorSessionsListener {

	public static final int ERROR_FLAG_OK = 1;
	public static final int ERROR_FLAG_WRONG = -1;
	
	
	/**
	 * @param sessionList
	 * @param errorFlag 错误标志，-1为错误,1为成功
	 */
	public void onGetSessions(List<Session> sessionList, int errorFlag);
	
	public void onDeleteSession(int errorFlag);
}
