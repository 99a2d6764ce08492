/*
 * Defines an exception for download failures that can carry an integer code alongside a message or
 * cause.
 */
package com.jh.common.download;

import com.jh.exception.JHException;

public class DownloadException extends JHException {

	private static final long serialVersionUID = 6838687450065334268L;
	/**
	 * Code for a task that already exists. It is not final, so it can be reassigned.
	 */
	public static int TASK_EXIST_ERROR = -1;
	/**
	 * Stays 0 when built with the cause-only or message-only constructor.
	 */
	private int code;
	
	public DownloadException(Exception e) {
		super(e);
	}

	public int getCode() {
		return code;
	}
	
	public DownloadException(int code) {
		super();
		this.code = code;
	}
	
	public DownloadException(int code,Exception e) {
		super(e);
		this.code = code;
	}

	public DownloadException(String message) {
		super(message);
	}
	
}
