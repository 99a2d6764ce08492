/*
 * Wraps the Tencent SDK to share a web page to QQ through one lazily created instance. The
 * constructor reads qqAppId from shareAppId.xml in assets and creates the Tencent client only when
 * that id is non-empty. doShareToQQ fills the share fields and calls shareToQQ. It shows a failure
 * toast when the client is missing or the call throws.
 */
package com.jh.common.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 说明：qq分享
 */
public class ShareToQQ {

	private static ShareToQQ toQQ;
	private Context context;
	private Tencent mTencent;

	/**
	 * Later calls return the first instance unchanged and ignore their context; setContext
	 * replaces the stored one.
	 */
	public static ShareToQQ getInstance(Context context) {
		if (toQQ == null) {
			toQQ = new ShareToQQ(context);
		}
		return toQQ;
	}

	private ShareToQQ(Context context) {
		this.context = context;
		AppSystem aS = AppSystem.getInstance();
		String qqAppId = aS.readXMLFromAssets("shareAppId.xml", "qqAppId");
		if(!TextUtils.isEmpty(qqAppId)){
			mTencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
		}else{
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	public void doShareToQQ(String shareTitle, String shareContent, String shareImageUrl, String shareWebPageUrl, String appName) {		
		if (mTencent != null) {
			Bundle params = new Bundle();
			params.putString("title", shareTitle);
			params.putString("imageUrl", shareImageUrl);
			params.putString("targetUrl", shareWebPageUrl);
			params.putString("summary", shareContent);
			params.putString("site", shareWebPageUrl);
			params.putString("appName", appName);
			// Completion, error and cancel are all ignored, so nothing here reacts once the share
			// has been handed to QQ.
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError arg0) {
				}

				@Override
				public void onComplete(JSONObject arg0) {
				}

				@Override
				public void onCancel() {
				}
			};
			try{
				// The stored context must be an Activity; a failed cast is caught below like any
				// other exception and shown as a failure toast.
				mTencent.shareToQQ((Activity) context, params, listener);
			}catch (Exception e) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
