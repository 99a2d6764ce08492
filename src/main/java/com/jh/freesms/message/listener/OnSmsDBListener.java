/*
 * Callbacks for changes in the SMS store: onSmsMessageChangeListener carries one CHANGE_FLAG code
 * with the affected messages. Codes 1 to 5 name the kinds of change, and -1 means no change.
 * onSmsSessionChangeListener takes no arguments.
 */
package com.jh.freesms.message.listener;

import com.jh.freesms.message.framework.Message;

import java.util.List;

public interface OnSmsDBListener {
	public static final int CHANGE_FLAG_ADD_ONE_LASTEST = 1;
	public static final int CHANGE_FLAG_ADD_MANAY_LASTEST = 2;
	public static final int CHANGE_FLAG_DELETE = 3;
	public static final int CHANGE_FLAG_UPDATE_LASTEST = 4;
	public static final int CHANGE_FLAG_OTHERS = 5;
	
	public static final int CHANGE_FLAG_NO_CHANGE = -1;

	public void onSmsMessageChangeListener(int changeFlag,List<Message> messageList);
	
	public void onSmsSessionChangeListener();

}
