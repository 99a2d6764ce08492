/*
 * Shares a web page to WeChat, to a chat or to the timeline, through one lazily created instance.
 * The constructor reads wxAppId from shareAppId.xml, then creates and registers the IWXAPI; when
 * the id is empty, wxAPI stays null and each share shows a failure toast. doShareToWeiXin builds a
 * page message with an optional thumbnail and sends it.
 */
package com.jh.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.net.JHFileNotFoundException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 说明：微信分享
 */
public class ShareToWeixin{

	private IWXAPI wxAPI;
	private static ShareToWeixin weiXin;
	
	public enum AppName{
		weiXin,PYQ
	}
	
	/**
	 * The context is used only on the first call, to create the API.
	 */
	public static ShareToWeixin getInstance(Context context){
		if(weiXin == null){
			weiXin = new ShareToWeixin(context);
		}
		return weiXin;
	}
	
	private ShareToWeixin(Context context){
		AppSystem as = AppSystem.getInstance();
		String wxAppId = as.readXMLFromAssets("shareAppId.xml", "wxAppId");
		if(!TextUtils.isEmpty(wxAppId)){
			wxAPI = WXAPIFactory.createWXAPI(context, wxAppId, true);
			wxAPI.registerApp(wxAppId);
		}else{
			Toast.makeText(context, "微信注册失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void doShareToWeiXin(AppName appName, String webPageUrl, String title, String description, String imageUrl, Context context){		
		if(wxAPI != null){
			// Remains -1 when appName matches neither enum value, which leads to the failure toast
			// below.
			int scene = -1;
			if(appName.equals(AppName.weiXin)){
				scene = SendMessageToWX.Req.WXSceneSession;
			}else if(appName.equals(AppName.PYQ)){
				scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			if(scene != -1){
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webPageUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;	
				Bitmap bmp = null;
				try {
					// Decodes the thumbnail with 120 and 160 as its size arguments; a missing file
					// leaves the message without thumbData.
					bmp = ImageFactory.getFileBitmap(imageUrl, 120, 160, context);
				} catch (JHFileNotFoundException e) {
				}
				if(bmp != null){
					msg.thumbData = ImageFactory.Bitmap2Bytes(bmp);	
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				// Only a false return from sendReq is reported here; what happens to the share
				// inside WeChat is not observed.
				boolean ret = wxAPI.sendReq(req);
				if(!ret){
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Appends the current time in milliseconds to the type, e.g. webpage followed by the
	 * millisecond count, giving a time-based transaction id; a null type yields only the time.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
