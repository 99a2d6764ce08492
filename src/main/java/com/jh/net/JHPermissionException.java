/*
 * Exception for an unauthorized program; getMessage returns the same fixed not-authorized text for
 * every instance.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description 不被授权的程序
 */
public class JHPermissionException extends JHException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 7952867004226065293L;

	@Override
	public String getMessage() {
		return "不被授权的程序";
	}

}
