/*
 * Exception for an invalid session; getMessage returns a fixed text, the same one
 * NoNetWorkException uses.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 无效Session
 */
public class SessionInvalidException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 8025563296005515752L;

	@Override
	public String getMessage() {
		return "无网络";
	}

}
