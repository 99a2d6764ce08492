/*
 * Shows a prompt with a checkbox, icon and text offering to download and install an app whose
 * presence is read from QihooServiceUtils. showView decides whether to show it: the app source
 * must equal APP360NAME and the service must not report SUPPORT. When checkDownLoad finds the box
 * checked and an SD card present, a background thread posts the download URL to mHandler. mHandler
 * runs downLoadApp on the main looper, which saves the APK under a random name in the app download
 * path. On success the APK is opened for install, unless the service now reports SUPPORT, in which
 * case the file is deleted.
 */
package com.jh.common.otherapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.qihoo360.mobilesafe.service.QihooServiceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * 
 * 
 * 功能描述: 显示360安全卫士提示界面
 * 
 * App360ShowView.java
 * 
 */
public class App360ShowView extends RelativeLayout {

	private Context mContext;
	private View layout;

	private LayoutInflater inflater;
	private CheckBox checkBox;
	private TextView promptView;
	private LinearLayout iconImageView;
	/**
	 * Compared with AppSystem's app source in check360AppStore.
	 */
	private static final String APP360NAME = "360";
	/**
	 * Bound to the main looper in initView, so downLoadApp runs on the UI thread whichever thread
	 * posts the message.
	 */
	private Handler mHandler;

	public App360ShowView(Context context) {
		super(context);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	public App360ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	public App360ShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		// Inflating with attach true returns this view, so layout and this are the same object for
		// backgrounds and params.
		this.layout = inflater.inflate(R.layout.app360showlayout, this, true);
		this.layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.checkBox = (CheckBox) layout.findViewById(R.id.app360_checkbox);
		this.promptView = (TextView) layout.findViewById(R.id.app360_prompt);
		this.iconImageView = (LinearLayout) layout.findViewById(R.id.app360_icon);
		this.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.app360background));
		this.mHandler = new Handler(this.mContext.getMainLooper()){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Only what 1 is handled; it carries the download URL under the "path" key, and
				// any other code is ignored.
				switch(msg.what){
				case 1:
					downLoadApp((String) msg.getData().get("path"));
					break;
				}
			}
		};
	}

	/**
	 * 下载questsafe
	 */
	private void downloadQihooMobileSafe() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String downloadUrl = "http://shouji.360.cn/360safe/104873/360MobileSafe.apk";
				Message msg = new Message();
				msg.what = 1;
				Bundle data = new Bundle();
				data.putString("path", downloadUrl);
				msg.setData(data);
				// The thread only builds and posts the message; the download itself is started
				// from mHandler on the main thread.
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 下载APK
	 * 
	 * @param path
	 */
	private void downLoadApp(String path) {
		// An empty name would skip the download, but getFileName returns empty only for an empty
		// suffix, and ".apk" is passed here.
		String filaName = getFileName(".apk");
		if (!TextUtils.isEmpty(filaName)) {
			// The name is appended directly, so the download path must end with a separator for
			// the file to land inside that directory.
			final String loaclPath = AppSystem.getInstance().getDownloadPath()
					+ filaName;
			DownloadService.getInstance().executeDownloadTask(path, loaclPath,
					new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							// Installs from the path built above rather than saveLocation; the
							// size and failure callbacks are left empty.
							installApp(loaclPath);
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {
						}

						@Override
						public void setDownAllSize(float DownLoadAllSize) {
						}

						@Override
						public void failed(String srcUrl, Exception e) {
						}
					});
		}
	}

	/**
	 * 安装应用
	 * 
	 * @param localUrl
	 */
	private void installApp(String localUrl) {
		// Rechecked at install time: if the app is reported present by then, the downloaded APK is
		// deleted instead of opened.
		if (!checkAppExists()) {
			File appFile = new File(localUrl);
			Intent intent = new Intent();
			String type = "application/vnd.android.package-archive";
			// NEW_TASK lets startActivity run from a Context that need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(appFile), type);
			mContext.startActivity(intent);
		} else {
			File file = new File(localUrl);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 检测questsfat是否存在
	 */
	private boolean checkAppExists() {
		boolean isExists = false;
		QihooServiceUtils.QihooServiceStatus qihooServiceStatus = QihooServiceUtils
				.getQihooServiceStatus(mContext);
		// Only SUPPORT yields true; UNSUPPORT, UNINSTALLED and any other status leave the default
		// false.
		if (qihooServiceStatus.equals(QihooServiceUtils.QihooServiceStatus.UNSUPPORT)
				|| qihooServiceStatus.equals(QihooServiceUtils.QihooServiceStatus.UNINSTALLED)) {
			isExists = false;
		} else if (qihooServiceStatus.equals(QihooServiceUtils.QihooServiceStatus.SUPPORT)) {
			isExists = true;
		}
		return isExists;
	}


	/** 检测是否属于360应用商店 */
	public static boolean check360AppStore() {
		boolean is360AppStore = false;
		if (AppSystem.getInstance().getAppSource().equals(APP360NAME)) {
			is360AppStore = true;
		}
		return is360AppStore;
	}
	
	/** 判断是否应该显示 */
	public boolean showView(){
		// For example, source equal to APP360NAME with status UNINSTALLED gives true, while status
		// SUPPORT gives false.
		return check360AppStore()&&!checkAppExists();
	}

	/**
	 * 检测用户是否同意安全卫士下载
	 */
	public void checkDownLoad() {
		// If either check fails the call returns without any message.
		if (this.checkBox.isChecked()&&AppSystem.getInstance().hasSdcard()) {
			downloadQihooMobileSafe();
		}
	}

	/**
	 * 改变CheckBox的状态
	 * 
	 * @param check
	 */
	public void changeCheckBoxStatus(boolean check){
		this.checkBox.setChecked(check);
	}
	
	/**
	 * 设置提示内容
	 * 
	 * @param prompt
	 */
	public void setPromptText(String prompt){
		this.promptView.setText(prompt);
	}
	
	/**
	 * 设置提示文字的大小
	 * 
	 * @param textSize
	 */
	public void setPromptTextSize(float textSize){
		this.promptView.setTextSize(textSize);
	}
	
	/**
	 * 设置app图标显示隐藏
	 * 
	 * @param flag
	 */
	public void setAppIconShow(boolean flag){
		this.iconImageView.setVisibility(flag==true?View.VISIBLE:View.GONE);
	}

	/**
	 * 设置背景
	 * 
	 * @param resId
	 */
	public void setViewBackGround(int resId){
		this.layout.setBackgroundResource(resId);
	}
	
	/**
	 * 清空背景
	 */
	public void clearViewBackGround(){
		this.layout.setBackgroundDrawable(null);
	}
	
	/**
	 * 生成文件名
	 * 
	 * @return
	 */
	private String getFileName(String fileSuffix) {
		// Builds five random characters, then a 17-digit yyyyMMddHHmmssSSS timestamp, then the
		// suffix; a suffix without a dot gets one added. For example, "apk" and ".apk" both give 5
		// + 17 + 4 = 26 characters.
		String filaName = "";
		if (!TextUtils.isEmpty(fileSuffix)) {
			String chars = "abcdefghigklmnopkrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ0123456789";
			Random random = new Random();
			StringBuffer sf = new StringBuffer();
			for (int i = 0; i < 5; i++) {
				// nextInt(62) gives 0 to 61, each a valid index into the 62-character chars
				// string.
				int number = random.nextInt(62);
				sf.append(chars.charAt(number));
			}
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				String timename = formatter.format(Calendar.getInstance()
						.getTime());
				if(fileSuffix.indexOf(".")>-1)
					filaName = sf.toString() + timename + fileSuffix;
				else
					filaName = sf.toString() + timename + "."+fileSuffix;
			} catch (NumberFormatException e) {

			}

		}
		return filaName;
	}

}
