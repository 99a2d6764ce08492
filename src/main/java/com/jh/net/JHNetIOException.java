/*
 * JHIOException for network read failures, built from the original exception; getMessage returns a
 * fixed network-read-error text.
 */
package com.jh.net;

/**
 * @Description 访问文件 SocketException 错误异常
 */
public class JHNetIOException extends JHIOException {

	/**
	 *@Fields serialVersionUID
	 */
	private static final long serialVersionUID = 5601457664982037832L;

	public JHNetIOException(Exception throwIt) {
		super(throwIt);
	}
	
	@Override
	public String getMessage() {
		return "网络读取数据异常";
	}
}
