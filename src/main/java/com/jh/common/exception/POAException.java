package com.jh.common.exception;

/**
 * @Description 带错误码的运行时异常
 */
public class POAException extends RuntimeException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 6127489526317701364L;

	public POAException(int code) {
		super("错误码：" + code);
	}
}
