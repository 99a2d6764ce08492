/*
 * JHIOException for an invalid service address, built from the original exception; getMessage
 * returns a fixed invalid-address text.
 */
package com.jh.net;

/**
 * @Description 服务地址错误
 */
public class JHMalformedURLException extends JHIOException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 2555703391440366773L;

	
	public JHMalformedURLException(Exception throwIt) {
		super(throwIt);
	}
	
	@Override
	public String getMessage() {
		return "非法的服务地址";
	}
	
}
