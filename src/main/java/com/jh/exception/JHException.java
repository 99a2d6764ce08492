package com.jh.exception;

/**
 * @Description 框架异常的基类，不需要在方法上声明
 */
public class JHException extends RuntimeException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = -2331596240932542315L;

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Exception throwIt) {
		super(throwIt);
	}
}
