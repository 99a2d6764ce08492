/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, libammsdk.jar), which can't be had here: only the
 * members that com.jh.common.share.ShareToWeixin calls. Made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/**
 * 与微信通信的接口
 */
public interface IWXAPI {

	/**
	 * 把应用注册到微信
	 * @return 微信已安装时为 true
	 */
	boolean registerApp(String appId);

	/**
	 * 把请求交给微信
	 * @return 请求已交给微信时为 true；未安装微信等情况为 false
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
