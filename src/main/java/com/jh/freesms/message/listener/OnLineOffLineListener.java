package com.jh.freesms.message.listener;

/**
 * Reports for a single number whether it is online. False means offline.
 */
public interface OnLineOffLineListener {
	
	/**
	 * 判断返回值是在线还是离线
	 * @param number
	 * @param isOnline
	 */
	public void onLineOffLineResult(String number,boolean isOnline);
}
