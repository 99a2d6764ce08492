/*
 * Wraps three JSON-over-HTTP calls: an update check, a feedback submission and a share text
 * request. Each call builds a request object, serializes it with GsonUtil and posts it through a
 * JHHttpClient with a 30 s connect timeout and a 90 s read timeout. The update and feedback calls
 * prefer the shared client from ContextDTO and fall back to a new JHHttpClient when it is not
 * initiated. The share call always creates its own client.
 */
package com.jh.common.about.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.CheckAppDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTOSend;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutService{
	/*升级地址Url*/
	private static final String updateUrl = "http://cbc.appservice.example/Example.AMP.App.BP.AppManagerBP.svc/CheckUpdateApp";
	/*反馈地址Url*/
	private static final String feekbackUrl = "http://cbc.appservice.example/Example.AMP.App.SV.AppFeedbackSV.svc/SubmitAppFeekback";
	/*分享地址Url*/
	private static final String shareUrl = "http://cbc.appservice.example/Example.AMP.App.BP.AppManagerBP.svc/GetShareContent";
	
	
	/**
	 * 	检测更新
	 * @param reqInfo
	 * @return
	 */
	public UpdateReponse getVersion(UpdateReq reqInfo) {
		// App id and version are copied from the request, and host type is always sent as "1".
		CheckAppDTO checkAppDTO = new CheckAppDTO();
		checkAppDTO.setAppId(reqInfo.getAppId());
		checkAppDTO.setCurrentVersion(reqInfo.getVersion());
		checkAppDTO.setHostType(String.valueOf(1));
		// Holds the response text, which is null after an I/O failure; buildUpdateReponse then
		// yields null.
		String requestJson = checkUpdate(checkAppDTO);
		UpdateReponse respose = buildUpdateReponse(requestJson);
		return respose;
	}
	
	/**
	 * 调用检测更新服务
	 * @param checkAppDTO
	 * @return
	 */
	private String checkUpdate(CheckAppDTO checkAppDTO) {
		// Stays null when the request throws JHIOException.
		String responseJson = null;
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			client = new JHHttpClient();
		}
		// 30*1000 ms is 30 seconds to connect, and 90*1000 ms is 90 seconds to read.
		client.setConnectTimeout(30*1000);
		client.setReadTimeout(90*1000);
		try {
			responseJson = client.request(updateUrl, GsonUtil.format(checkAppDTO));
		} catch (JHIOException e) {
			e.printStackTrace();
		}
		return responseJson;
	}

	/**
	 * Null or empty input returns null. Otherwise all six keys must be present: getString and
	 * getInt throw JSONException on a missing key. Because the setters run only after every read,
	 * a reply missing any key returns an empty, non-null bean.
	 */
	private UpdateReponse buildUpdateReponse(String gsonString) {
		UpdateReponse updateBean = new UpdateReponse();
		if (gsonString == null || gsonString.length() < 1)
			updateBean = null;
		else {
			try {
				JSONObject jsonObject = new JSONObject(gsonString);
				String AppPackageId = jsonObject.getString("AppPackageId");
				String Message = jsonObject.getString("Message");
				String Description = jsonObject.getString("Description");
				String DownLoadUrl = jsonObject.getString("DownLoadUrl");
				String NewVersion = jsonObject.getString("NewVersion");
				int PackageSize = jsonObject.getInt("PackageSize");

				updateBean.setApkSize(PackageSize);
				updateBean.setAppPackageId(AppPackageId);
				updateBean.setMessage(Message);
				updateBean.setDescription(Description);
				updateBean.setUrl(DownLoadUrl);
				updateBean.setVersion(NewVersion);

			} catch (JSONException e) {
				Log.d("AboutService", "获取请求返回值异常" + e);
			}
		}
		return updateBean;
	}

	/**
	 * 	用户反馈意见
	 * @param description
	 * @return
	 */
	public String setUserFeed(String description) {
		// The phone field is filled with the user name, email and IM are sent empty, the phone
		// model carries the OS release string, and the process state is "0".
		AppFeedbackDTO appFeedbackDTO = new AppFeedbackDTO();
		appFeedbackDTO.setUserId(ContextDTO.getUserId());
		appFeedbackDTO.setUserName(ContextDTO.getUserName());
		appFeedbackDTO.setDescription(description);
		appFeedbackDTO.setPhone(ContextDTO.getUserName());
		appFeedbackDTO.setEmail("");
		appFeedbackDTO.setIM("");
		appFeedbackDTO.setAppId(AppSystem.getInstance().getAppId());
		appFeedbackDTO.setAppPackageId(AppSystem.getInstance().getAppPackageId());
		appFeedbackDTO.setPhoneModel((android.os.Build.VERSION.RELEASE));
		appFeedbackDTO.setPhoneOS("android");
		appFeedbackDTO.setProcessState("0");
		//通过AppSystem得到上下文环境Context
		Context context = AppSystem.getInstance().getContext();
		PackageInfo packageInfo;
		// If the package lookup fails, the client version stays unset and the feedback is still
		// sent.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appFeedbackDTO.setClientVersion(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The server reply is not passed on; the method returns null in every case.
		sendFeedBack(appFeedbackDTO);
		return null;
	}
	/**
	 * 发送用户反馈意见
	 */
	private String sendFeedBack(AppFeedbackDTO appFeedbackDTO) {
		FeedBackDTOSend feedBackDTO = new FeedBackDTOSend();
		feedBackDTO.setFeedback(appFeedbackDTO);
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e2) {
			e2.printStackTrace();
			client = new JHHttpClient();
		}
		client.setConnectTimeout(30*1000);
		client.setReadTimeout(90*1000);
		String requestJson = GsonUtil.format(feedBackDTO);
		// This request is outside any try, so an exception from it propagates out of setUserFeed.
		String result = client.request(feekbackUrl, requestJson);
		return result;
	}	

	/**
	 * 获取分享文本
	 * @param url
	 * @param reqInfo
	 * @return
	 */
	public String getShareContent(String url, ShareReq reqInfo) {
		// The url argument is not used; the fixed share address is always called.
		return getAppShareContent(reqInfo);
	}
	

	/**
	 * 	分享文本
	 * @param reqInfo
	 * @return
	 */
	private String getAppShareContent(ShareReq reqInfo) {
		String appRespJson = null;
		try {
			// Any exception, including a failure to build the client, is caught and yields null.
			JHHttpClient client = new JHHttpClient();
			client.setConnectTimeout(30*1000);
			client.setReadTimeout(90*1000);
			appRespJson = client.request(shareUrl, GsonUtil.format(reqInfo));
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return appRespJson;
	}

}
