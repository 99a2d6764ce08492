/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, libammsdk.jar), which can't be had here: only the
 * members that com.jh.common.share.ShareToWeixin uses.
 */
package com.tencent.mm.sdk.openapi;

/**
 * 发送消息到微信
 */
public class SendMessageToWX {

	/**
	 * 发送消息的请求
	 */
	public static class Req {

		/** 发给好友 */
		public static final int WXSceneSession = 0;
		/** 发到朋友圈 */
		public static final int WXSceneTimeline = 1;

		/** 请求的标识 */
		public String transaction;
		public WXMediaMessage message;
		/** WXSceneSession 或 WXSceneTimeline */
		public int scene;
	}
}
