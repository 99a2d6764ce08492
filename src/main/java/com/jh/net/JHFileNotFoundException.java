/*
 * Exception for a missing file; getMessage is overridden to return a fixed file-not-found text.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 文件不存在
 */
public class JHFileNotFoundException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 1735621398952725749L;

	@Override
	public String getMessage() {
		return "文件不存在";
	}
	
	

}
