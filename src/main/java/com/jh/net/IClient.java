package com.jh.net;

import com.jh.exception.JHException;

/**
 * @Description:发送Http请求的接口类
 */
public interface IClient {
	/**
	 * 发送Http请求
	 * @param url http请求地址
	 * @param param http请求的参数
	 * @return 服务器返回的结果
	 */
	public String request(String url,String param) throws JHException;
	
	/**
	 * 请求服务器数据
	 * @param url http请求地址
	 * @param param http请求的参数
	 * @return 服务器返回属性流
	 * @throws JHException
	 */
	public byte[] requestByte(String url,String param) throws JHException;
}
