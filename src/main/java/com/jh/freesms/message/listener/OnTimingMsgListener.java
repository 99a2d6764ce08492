package com.jh.freesms.message.listener;

import java.util.ArrayList;

/**
 * Called when a timed message is sent at once, with its contents and the talk id.
 */
public interface OnTimingMsgListener {
	
	/**
	 * 立刻发送
	 * @param list
	 * @param talkID
	 */
	public void onTimingMsgNowSend(ArrayList<String> list, long talkID);

}
