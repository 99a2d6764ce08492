/*
 * Exception for upload errors that wraps a cause, a message or an integer code. getCode returns 0
 * when no code is given.
 */
package com.jh.common.upload;

import com.jh.exception.JHException;

public class UploadException extends JHException {

	private static final long serialVersionUID = 6838687450065334268L;

	public UploadException(Exception e) {
		super(e);
	}

	public UploadException(int code) {
		this.code = code;
	}

	public UploadException(int code, Exception e) {
		super(e);
		this.code = code;
	}

	private int code;

	public UploadException(String msg) {
		super(msg);
	}

	public int getCode() {
		return code;
	}

}
