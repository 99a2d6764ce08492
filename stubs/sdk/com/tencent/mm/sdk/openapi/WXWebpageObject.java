/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, libammsdk.jar), which can't be had here: only the
 * members that com.jh.common.share.ShareToWeixin uses.
 */
package com.tencent.mm.sdk.openapi;

/**
 * 网页类型的媒体对象
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
