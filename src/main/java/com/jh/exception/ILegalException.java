/*
 * Exception for invalid data; getMessage always returns one fixed Chinese text.
 */
package com.jh.exception;

/**
 * 数据不合法
 */
public class ILegalException extends JHException {

	private static final long serialVersionUID = -9056311235505576826L;

	@Override
	public String getMessage() {
		return "数据不合法";
	}

}
