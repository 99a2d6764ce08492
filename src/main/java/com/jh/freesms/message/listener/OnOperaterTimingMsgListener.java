/*
 * Result callback for operations on timed messages; operatorFlag is 1 on success, negative values
 * mark error kinds.
 */
package com.jh.freesms.message.listener;

public interface OnOperaterTimingMsgListener {
	public static final int OPERATOR_FLAG_OK = 1;
	public static final int OPERATOR_FLAG_ERROR = -1;
	public static final int MSG_FLAG_ERROR = -2;
	public static final int NO_LOGIN_FLAG = -3;
	
	public void onoperaterMsgResult(int operatorFlag,long groupId,int timingNum);
}
