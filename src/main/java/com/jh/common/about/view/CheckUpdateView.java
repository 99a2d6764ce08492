/*
 * This is a row view for the about screen that checks for a newer build of the running package and
 * installs it. When its public listener fires with network available, a background task sends the
 * app id and installed versionCode to AboutService. A reply with a usable URL opens a confirm
 * dialog, and confirming starts a DownloadService transfer with a progress dialog. The downloaded
 * archive is installed only if its package name and signatures match the installed app. The fields
 * updateinfo, both dialogs and appAllSize carry state between these asynchronous callbacks.
 */
package com.jh.common.about.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.common.utils.DialogUitls;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class CheckUpdateView extends CommonView{

	/**
	 * initView reassigns this from getContexts(), which CommonView set from the same constructor
	 * argument, so the two always refer to one object.
	 */
	private Context context;
	private TextView aboutName;
	private ImageView rightImageView;
	private UpdateReponse updateinfo;  //更新信息
	private Dialog updateInfoDialog;    //更新信息提示框
	private AboutService service;
	private Dialog processDialog;
	/**
	 * This is the total size from setDownAllSize and serves as both the progress bar maximum and
	 * the divisor for the percentage; it stays 0 until that callback runs.
	 */
	private float appAllSize;
	
	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CheckUpdateView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Each constructor calls this after super, so the inflated children exist before any setter
	 * below is used.
	 */
	@Override
	public void initView() {
		context = getContexts();
		service = new AboutService();
		LayoutInflater inflate = LayoutInflater.from(context);
		// 动态加载当前布局文件
		View childView = inflate.inflate(R.layout.common_about_layout_child_items, this, true);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		childView.setLayoutParams(params);
		aboutName = (TextView) childView.findViewById(R.id.textview_about_name);
		rightImageView = (ImageView) childView.findViewById(R.id.iamgeview_jiantou);
	}

	/**
	 * Call this after setDrawIds and setTitles; an id of 0 or a null title leaves the layout's own
	 * image or text in place.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			rightImageView.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			aboutName.setText(getTitles());
		}
	}

	public void setTextSize(float textsize) {
		aboutName.setTextSize(textsize);
	}
	

	public void setTextColor(int selectColor) {
		aboutName.setTextColor(selectColor);
	}
	
	/**
	 * Nothing in this class attaches the listener; the host must register it. If the clicked
	 * view's context is not a BaseActivity, its tag must hold one, since any other tag type throws
	 * ClassCastException.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context cxts = v.getContext();
			BaseActivity activity = null;
			if(cxts instanceof BaseActivity){
				activity = (BaseActivity)cxts;
			}else{
				activity = (BaseActivity)v.getTag();
			}
			// Without network no task is created and only a toast appears.
			if(NetStatus.hasNet(cxts)){
				BaseActivityTask checkUpdateTask = new BaseActivityTask(activity,"正在获取最新版本信息...") {
					@Override
					public void doTask() throws JHException {
						UpdateReq updateReq =new UpdateReq();
						updateReq.setAppId(AppSystem.getInstance().getAppId());
						updateReq.setSign(String.valueOf(1));
						PackageManager packageManager = getContexts().getPackageManager();
						try {
							PackageInfo packages = packageManager.getPackageInfo(getContexts().getPackageName(), 0);
							// The version is the installed versionCode as a decimal string, so
							// code 12 is sent as "12".
							updateReq.setVersion(packages.versionCode+"");
						} catch (PackageManager.NameNotFoundException e) {
							// doTask keeps going after this, so the service call below still runs
							// without a version set.
							this.fail(e.toString());
							e.printStackTrace();
						}
						try {
							updateinfo = service.getVersion(updateReq);
						} catch (Exception e) {
							this.fail(e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String errorMessage) {
						// Every failure shows the same fixed text, whatever message was passed in.
						super.fail("获取版本信息失败,请稍后再试");
					}

					@Override
					public void success() {
						super.success();
						// A missing URL and the literal string "null" both count as no update, so
						// a server reply with url "null" shows the already-latest toast.
						if(updateinfo!=null && updateinfo.getUrl()!=null 
								&& !updateinfo.getUrl().equals("null")) {
							showUpdateSelectView();
						}else {
							BaseToast.getInstance(AppSystem.getInstance().getContext(), "当前已是最新版本").show();
						}
					}
				};
				// If the tag also yielded no activity, the task is silently never run.
				if(activity != null){
					activity.excuteTask(checkUpdateTask);
				}
			}else {
				BaseToast.getInstance(cxts, "无网络").show();
			} 
		}
	};
	
	/**
	 * A new dialog is built on each call. The size line divides apkSize by 1024*1024 with two
	 * decimals, so 5,242,880 shows "5.00MB".
	 */
	private void showUpdateSelectView(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View updateInfoView = layoutInflater.inflate(R.layout.common_checkupdate_alert, null);
		TextView contcentText = (TextView)updateInfoView.findViewById(R.id.check_update_content);
		Button checkupConfirm = (Button)updateInfoView.findViewById(R.id.chenck_update_confirm);
		Button checkupCancel = (Button)updateInfoView.findViewById(R.id.check_update_cancel);
		contcentText.setText("新版本功能简介："+updateinfo.getDescription()
				+"\n版本号："+updateinfo.getVersion()
				+"\n大小："+String.format("%.2fMB",updateinfo.getApkSize()/(1024.00 * 1024)));
		checkupConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing here has no effect on the download because the stop listener belongs
				// to processDialog, not this dialog.
				downloadApp();
				updateInfoDialog.dismiss();  
			}
		});
		checkupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfoDialog.dismiss();  
			}
		});
		// The click listeners above read this field only when clicked, so assigning it after
		// creating them is fine.
		updateInfoDialog = new Dialog(context, R.style.dialog);
		updateInfoDialog.setContentView(updateInfoView);
		DialogUitls.getInstance().setDialogAttr(context, updateInfoDialog);
		updateInfoDialog.show();
	}
	
	/**
	 * The progress dialog closes on back or the cancel button but not on an outside touch. Each
	 * dismissal, including those after success or failure, fires the listener set at the end,
	 * which calls stopDownload for this URL.
	 */
	private void downloadApp() {
		processDialog = new Dialog(context, R.style.dialog);
		processDialog.setCancelable(true);
		processDialog.setCanceledOnTouchOutside(false);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View processView = layoutInflater.inflate(R.layout.progress_dialog, null);
		TextView processTitle  = (TextView)processView.findViewById(R.id.download_progress_dialog_title_text);
		processTitle.setText("正在更新");
		final ProgressBar processBar = (ProgressBar)processView.findViewById(R.id.download_progress_dialog_progressbar);
		final TextView processPercentage = (TextView)processView.findViewById(R.id.download_progress_dialog_percentage);
		Button cancelDownload = (Button)processView.findViewById(R.id.download_progress_dialog_cancel);
		cancelDownload.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				processDialog.dismiss();
			}
		});
		processDialog.setContentView(processView);
		DialogUitls.getInstance().setDialogAttr(context, processDialog);
		processDialog.show();
		// The file cache derives a temporary name from the URL, and ".apk" is appended so the
		// installer receives an archive path.
		String tempFileName = new FileCache().getLocalFileAbsoluteName(updateinfo.getUrl(),FileCache.FileEnum.TEMP);
		String localPath = tempFileName+".apk";
		DownloadService.getInstance().executeDownloadTask(updateinfo.getUrl(), localPath, new DownloadListener() {
			@Override
			public void success(String srcUrl, String saveLocation) {
				processDialog.dismiss();
				if (isSignedLikeInstalledApp(saveLocation)) {
					installApp(saveLocation);
				} else {
					new File(saveLocation).delete();
					BaseToast.getInstance(context, "下载失败").show();
				}
			}
			@Override
			public void setDownloadedSize(float downloadedSize) {
				// The bar uses rounded raw sizes, and the label shows downloaded/total*100, so 2.5
				// of 10 displays "25%".
				processBar.setProgress(Math.round(downloadedSize));
				processPercentage.setText(Math.round((downloadedSize/appAllSize)*100)+"%");
			}
			@Override
			public void failed(String srcUrl, Exception cause) {
				processDialog.dismiss();
				BaseToast.getInstance(context, "下载失败").show();
			}
			@Override
			public void setDownAllSize(float downLoadAllSize) {
				appAllSize = downLoadAllSize;
				processBar.setMax(Math.round(appAllSize));
			}
		});
		// This is registered after the download has started, so it covers dismissals from this
		// point on.
		processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DownloadService.getInstance().stopDownload(updateinfo.getUrl());
			}
		});
	}
	
	/**
	 * The result is true only if the archive parses, has this app's package name, and both it and
	 * the installed app have non-empty signature sets that are equal regardless of order. Any
	 * exception yields false.
	 */
	private boolean isSignedLikeInstalledApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type and a file Uri passes the APK to the system
	 * installer. NEW_TASK allows starting it from a context that may not be an Activity.
	 */
	private void installApp(String localPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setDataAndType(Uri.fromFile(new File(localPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);	
	}
}
