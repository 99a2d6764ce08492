/*
 * Exception for a missing network connection; getMessage returns a fixed no-network text.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description  网络未连接
 */
public class NoNetWorkException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 4979892205466357307L;

	@Override
	public String getMessage() {
		return "无网络";
	}

}
