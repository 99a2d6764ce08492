/*
 * Posts shares to Renren through one shared RennClient. The constructor reads the app id, API key
 * and secret key from shareAppId.xml and configures the client only when all three are present.
 * doShareEdit opens ShareEditActivity when the user is logged in, and doShareToRenRen, which that
 * screen calls on send, posts the feed directly. When the user is not logged in, either entry
 * point starts a login whose success opens the edit screen instead of posting.
 */
package com.jh.common.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.renn.rennsdk.param.PutShareUrlParam;

public class ShareToRenRen {

	private static ShareToRenRen toRenRen;
	private Context context;
	/**
	 * Static and set only in the constructor, so it stays null when any key was missing, and each
	 * share call then shows a failure toast.
	 */
	private static RennClient rennClient;

	/**
	 * Unlike ShareToQQ, later calls replace the stored context, so toasts and login use the most
	 * recent caller.
	 */
	public static ShareToRenRen getInstance(Context context) {
		if (toRenRen == null) {
			toRenRen = new ShareToRenRen(context);
		} else {
			toRenRen.context = context;
		}
		return toRenRen;
	}

	private ShareToRenRen(Context context) {
		this.context = context;
		AppSystem aS = AppSystem.getInstance();
		String rrAppId = aS.readXMLFromAssets("shareAppId.xml", "rrAppId");
		String rrApiKey = aS.readXMLFromAssets("shareAppId.xml", "rrApiKey");
		String rrSecretKey = aS.readXMLFromAssets("shareAppId.xml", "rrSecretKey");
		if (!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey) && !TextUtils.isEmpty(rrSecretKey)) {
			rennClient = RennClient.getInstance(context);
			rennClient.init(rrAppId, rrApiKey, rrSecretKey);
			// Asks for permission to publish both shares and feeds.
			rennClient.setScope("publish_share publish_feed");
			rennClient.setTokenType("bearer");
		} else {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void doShareEdit(String shareMessage, String shareTitle, String shareContent, String actionName, String shareImageUrl, String shareWebPageUrl){
		if(rennClient != null){			
			if(rennClient.isLogin()){
				// The new instance serves only to call startActivity, which launches the edit
				// screen from context with these fields and a fixed top title.
				ShareEditActivity activity = new ShareEditActivity();
				activity.startActivity(context, shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl, "分享到人人网");
			}else{
				doLogin(shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl);
			}
		}else{
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void doShareToRenRen(String shareMessage, String shareTitle, String shareContent, String actionName, String shareImageUrl, String shareWebPageUrl) {		
		if(rennClient != null){			
			if(rennClient.isLogin()){
				feed(shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl);
			}else{
				doLogin(shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl);
			}
		}else{
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Replaces any earlier login listener with one that captures these fields; cancelling does
	 * nothing, and login needs context to be an Activity.
	 */
	private void doLogin(final String shareMessage, final String shareTitle, final String shareContent, final String actionName, final String shareImageUrl, final String shareWebPageUrl){
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				ShareEditActivity activity = new ShareEditActivity();
				activity.startActivity(context, shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl, "分享到人人网");
			}
			@Override
			public void onLoginCanceled() {
			}
		});
		rennClient.login((Activity) context);		
	}

	/**
	 * Sends the share as an asynchronous feed request, using shareWebPageUrl as both the action
	 * target and the feed target and adding the image only when it is non-empty. The result shows
	 * as a success or failure toast; an exception thrown while sending is only printed.
	 */
	private void feed(String shareMessage, String shareTitle, String shareContent, String actionName, String shareImageUrl, String shareWebPageUrl) {
		PutFeedParam param = new PutFeedParam();
		param.setTitle(shareTitle);
		param.setMessage(shareMessage);
		param.setDescription(shareContent);
		param.setActionName(actionName);
		param.setActionTargetUrl(shareWebPageUrl);
		if(!TextUtils.isEmpty(shareImageUrl)){
			param.setImageUrl(shareImageUrl);
		}
		param.setTargetUrl(shareWebPageUrl);
		try {
		    rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack(){
		          public void onSuccess(RennResponse response) {
		              Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		          }
		          public void onFailed(String errorCode, String errorMessage) {
		              Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		          }
		    });
		} catch (RennException e) {
		    e.printStackTrace();
		}		
	}
	
	/**
	 * Posts shareWebPageUrl as a URL share with shareTitle as the comment; both outcomes are
	 * ignored.
	 */
	@SuppressWarnings("unused")
	private void share(String shareTitle, String shareWebPageUrl) {
		PutShareUrlParam putShareUrlParam = new PutShareUrlParam();
		putShareUrlParam.setComment(shareTitle);
		putShareUrlParam.setUrl(shareWebPageUrl);
		try {
			rennClient.getRennService().sendAsynRequest(putShareUrlParam, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
				}
			});
		} catch (RennException e) {
			e.printStackTrace();
		}
	}

}
