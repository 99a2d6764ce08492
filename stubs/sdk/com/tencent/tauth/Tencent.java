/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which can't be had here: only the members that
 * com.jh.common.share.ShareToQQ calls. There is no SDK channel to QQ, so a share is handed to the installed
 * QQ app as a plain ACTION_SEND of the title, summary and link (and the picture when it is a local file).
 * When QQ is not installed, or will not take it, the listener gets onError; nothing reports a completed share,
 * since QQ gives no answer back through ACTION_SEND.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * QQ 开放平台的入口
 */
public class Tencent {

	private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
	/** 未安装QQ */
	private static final int ERROR_NOT_INSTALLED = -1;
	/** QQ 无法接收分享 */
	private static final int ERROR_NOT_SUPPORT = -2;

	private String appId;
	private Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	/**
	 * @param appId 在QQ开放平台申请的应用id
	 */
	public static Tencent createInstance(String appId, Context context) {
		if (TextUtils.isEmpty(appId) || context == null) {
			return null;
		}
		return new Tencent(appId, context);
	}

	/**
	 * 分享到QQ，params 中有 title、summary、targetUrl、imageUrl、site、appName
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (!isQQInstalled()) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", appId));
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGENAME);
		intent.setType("text/plain");
		String imageUrl = params.getString("imageUrl");
		if (!TextUtils.isEmpty(imageUrl) && new File(imageUrl).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, buildText(params));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_NOT_SUPPORT, "QQ无法接收分享", e.getMessage()));
			}
		}
	}

	private boolean isQQInstalled() {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGENAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 标题、摘要和链接拼成一段文字
	private static String buildText(Bundle params) {
		StringBuilder text = new StringBuilder();
		String title = params.getString("title");
		String summary = params.getString("summary");
		String targetUrl = params.getString("targetUrl");
		if (!TextUtils.isEmpty(title)) {
			text.append(title).append('\n');
		}
		if (!TextUtils.isEmpty(summary)) {
			text.append(summary);
		}
		if (!TextUtils.isEmpty(targetUrl) && text.indexOf(targetUrl) < 0) {
			text.append(' ').append(targetUrl);
		}
		return text.toString().trim();
	}
}
