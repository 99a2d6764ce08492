/*
 * Exception for a failed server connection; getMessage always returns a fixed connection-timeout
 * text, whatever the cause.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 连接服务器错误异常
 */
public class JHConnectionException extends JHException{

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = -3678138775403090892L;
	
	@Override
	public String getMessage() {
		return "服务器连接超时";
	}
	
	
}
