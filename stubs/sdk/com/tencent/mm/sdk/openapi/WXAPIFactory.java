/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, libammsdk.jar), which can't be had here: only the
 * members that com.jh.common.share.ShareToWeixin calls. There is no SDK channel to WeChat, so a request is
 * handed to the installed WeChat app as a plain ACTION_SEND of the text and link, to the same screens
 * (friend / moments) that ShareView lists; when WeChat is not installed sendReq answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 创建 IWXAPI
 */
public class WXAPIFactory {

	private static final String WX_PACKAGENAME = "com.tencent.mm";
	private static final String WX_SESSION_CLASS = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WX_TIMELINE_CLASS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	/**
	 * @param appId 在微信开放平台申请的应用id
	 * @param checkSignature 是否校验微信的签名（这里没有可校验的）
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			private String registeredAppId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return isWXAppInstalled(context);
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (req == null || req.message == null || TextUtils.isEmpty(registeredAppId)
						|| !isWXAppInstalled(context)) {
					return false;
				}
				String className = req.scene == SendMessageToWX.Req.WXSceneTimeline ? WX_TIMELINE_CLASS
						: WX_SESSION_CLASS;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setComponent(new ComponentName(WX_PACKAGENAME, className));
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
				intent.putExtra(Intent.EXTRA_TEXT, buildText(req.message));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}

	private static boolean isWXAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGENAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 标题、描述和网页链接拼成一段文字
	private static String buildText(WXMediaMessage message) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(message.title)) {
			text.append(message.title).append('\n');
		}
		if (!TextUtils.isEmpty(message.description)) {
			text.append(message.description);
		}
		if (message.mediaObject instanceof WXWebpageObject) {
			String url = ((WXWebpageObject) message.mediaObject).webpageUrl;
			if (!TextUtils.isEmpty(url) && text.indexOf(url) < 0) {
				text.append(' ').append(url);
			}
		}
		return text.toString().trim();
	}
}
