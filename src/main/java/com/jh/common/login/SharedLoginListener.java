package com.jh.common.login;

/**
 * 使用共享登录信息登录的结果
 */
public interface SharedLoginListener {

	/**
	 * @param success 是否取得了共享的会话
	 * @param session 共享的会话，失败时为 null
	 */
	public void onSharedLoginComplete(boolean success, String session);
}
