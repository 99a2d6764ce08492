/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk.exception), which can't be had here: the exception that
 * RennService.sendAsynRequest throws.
 */
package com.renn.rennsdk.exception;

/**
 * 请求无法发出时抛出
 */
public class RennException extends Exception {

	private static final long serialVersionUID = 1L;

	public RennException(String message) {
		super(message);
	}
}
