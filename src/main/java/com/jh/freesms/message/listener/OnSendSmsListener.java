package com.jh.freesms.message.listener;

/**
 * The two onSendSmsResult overloads differ only by the dateResult string.
 */
public interface OnSendSmsListener {
	//接口返回状态
	public static final int SEND_SMS_REULT_FLAG_OK = 1;
	public static final int SEND_SMS_REULT_FLAG_ERROR = -1;
	/**
	 * Status 2 is positive like success, so compare against the exact constants rather than the
	 * sign.
	 */
	public static final int SEND_SMS_GOLD_NOT_ENOUGH = 2;
	
	/**
	 * 
	 * @param strResults
	 * @param sendResult 发送的状态回执，发送成功为1，不成功为-1
	 */
	public void onSendSmsResult(String [] strResults,int sendResult);
	
	/**
	 * 
	 * @param strResults
	 * @param dateResult 定时发送的时间
	 * @param actionFlag
	 */
	public void onSendTimingSmsResult(String[] strResults,String dateResult,int actionFlag);
	
	//发送短信返回结果
	public void onSendSmsResult(String [] strResults,String dateResult,int sendResult);
}
