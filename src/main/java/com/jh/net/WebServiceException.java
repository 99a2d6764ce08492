/*
 * Exception for a failed service call; getMessage returns a fixed service-error text.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 服务调用错误
 */
public class WebServiceException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 4559322935080530654L;

	@Override
	public String getMessage() {
		return "服务调用错误";
	}

}
