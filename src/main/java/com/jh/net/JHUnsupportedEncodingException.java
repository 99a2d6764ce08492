/*
 * Exception for an unsupported character encoding; getMessage returns a fixed text saying so,
 * whatever the cause.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 不被支持的编码格式
 */
public class JHUnsupportedEncodingException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = -6270715810055963155L;

	@Override
	public String getMessage() {
		return "不支持的编码格式";
	}

}
