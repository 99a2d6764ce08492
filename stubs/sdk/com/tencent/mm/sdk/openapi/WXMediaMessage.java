/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, libammsdk.jar), which can't be had here: only the
 * members that com.jh.common.share.ShareToWeixin uses.
 */
package com.tencent.mm.sdk.openapi;

/**
 * 发给微信的一条多媒体消息
 */
public class WXMediaMessage {

	/**
	 * 消息中的媒体对象，如网页
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** 缩略图数据 */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
