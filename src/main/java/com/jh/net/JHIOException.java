/*
 * Base for the data-reading exceptions, which can pass the original exception on to JHException;
 * getMessage returns a fixed read-error text that subclasses replace.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 访问文件 SocketException 错误异常
 */
public class JHIOException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 7026144800061851010L;

	public JHIOException(Exception throwIt) {
		super(throwIt);
	}

	public JHIOException() {
		super();
	}

	@Override
	public String getMessage() {
		return "读取数据异常";
	}
}
