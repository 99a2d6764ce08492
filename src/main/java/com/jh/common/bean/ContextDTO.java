package com.jh.common.bean;

import java.io.UnsupportedEncodingException;

import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

/**
 * @Description 当前登录的会话：登录服务返回的用户与会话信息
 */
public class ContextDTO {

	private static ContextDTO current;
	private static String originString;
	private static String encodedString;

	private String UserId;
	private String UserName;
	private String SessionId;

	/**
	 * 用登录服务返回的 Json 设置当前会话
	 * @param json 登录服务返回的 ReturnInfo
	 */
	public static synchronized void setContext(String json) throws UnsupportedEncodingException {
		ReturnInfo info = GsonUtil.parseMessage(json, ReturnInfo.class);
		current = info == null ? null : info.getContextDTO();
		originString = json;
		encodedString = Base64Util.encode(json.getBytes("UTF-8"));
	}

	/**
	 * @return 会话是否已经设置
	 */
	public static boolean contextInit() {
		return current != null;
	}

	/**
	 * @return 会话中没有可用的用户
	 */
	public static boolean hasContextError() {
		return current == null || current.UserId == null || current.UserId.length() == 0;
	}

	/**
	 * 带着当前会话访问服务的客户端
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (!contextInit()) {
			throw new UnInitiateException();
		}
		JHHttpClient client = new JHHttpClient();
		client.setHeader("ApplicationContext", encodedString);
		return client;
	}

	public static String getUserId() {
		return current == null ? null : current.UserId;
	}

	public static String getUserName() {
		return current == null ? null : current.UserName;
	}

	public static String getCurrentSessionId() {
		return current == null ? null : current.SessionId;
	}

	/**
	 * @return 登录服务返回的原始 Json
	 */
	public static String getOriginString() {
		return originString;
	}

	/**
	 * @return Base64 编码的会话，放在请求头 ApplicationContext 中
	 */
	public static String getEncodedString() {
		return encodedString;
	}

	/**
	 * 服务返回的结果
	 */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private ContextDTO ContextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public ContextDTO getContextDTO() {
			return ContextDTO;
		}
	}

	/**
	 * 会话还没有初始化
	 */
	public static class UnInitiateException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
