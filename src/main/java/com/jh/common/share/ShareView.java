/*
 * Builds a share panel: a grid of the recognized installed apps that accept an image send, plus a
 * cancel button whose click goes to a caller-supplied callback. At construction, initView gets the
 * entries from getShareAppInfos, which queries the package manager through getLocalShareApps, and
 * binds them to the grid with ShareAdapter. The values stored by setShareContent are read only
 * when an item is clicked, so they can be set or changed after construction. A click dispatches by
 * package name to ShareToWeixin, ShareToQQ or ShareToRenRen; any other entry gets an explicit
 * ACTION_SEND intent from doShareByGoogle.
 */
package com.jh.common.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jh.common.test.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends RelativeLayout {
	/**
	 * Stays null until setCancleButton is called, and while it is null a cancel click does
	 * nothing.
	 */
	private cancleButton cButton;
	private LayoutInflater inflater;
	private GridView gridView;
	private Button button;
	private Context context;
	/**
	 * Filled once in initView from the apps installed at construction time, so apps installed or
	 * removed later are not reflected here or in checkSupportShare.
	 */
	private List<ShareInfo> shareInfos;
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String shareMessage;
	private String shareActionName;
	private static final String SINAWB_PACKAGENAME = "com.sina.weibo";
	private static final String SINAWB_HD_PACKAGENAME = "com.sina.weibotab";
	private static final String RENREN_PACKAGENAME = "com.renren.mobile.android";
	private static final String WX_PACKAGENAME = "com.tencent.mm";
	/**
	 * WX_CLASS_NAME and WX_GROUP_CLASS_NAME are the two activity names that separate this
	 * package's share targets: getShareAppInfos labels entries by them, and the click handler
	 * picks the ShareToWeixin.AppName by them.
	 */
	private static final String WX_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WX_GROUP_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static final String TENCENTWB_PACKAGENAME = "com.tencent.WBlog";
	private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
	private static final String MMS_PACKAGENAME = "com.android.mms";
	private static final String BLUETOOTH_PACKAGENAME = "com.android.bluetooth";
	private static final String MMS_SONY_PACKAGENAME = "com.sonyericsson.conversations";

	public ShareView(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}

	public void setCancleButton(cancleButton cButton) {
		this.cButton = cButton;
	}

	/**
	 * @Description 让当前类实现此接口调用相应的取消分享方法
	 * 
	 */
	public interface cancleButton {
		void click();
	}

	/**
	 * Only stores the values. shareContent must be non-empty or every click does nothing, and
	 * shareWebPageUrl reaches doShareByGoogle as the comment appended to the text.
	 */
	public void setShareContent(String shareWebPageUrl, String shareTitle, String shareContent, String shareImageUrl,
			String shareMessage, String shareActionName) {
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareMessage = shareMessage;
		this.shareActionName = shareActionName;
	}

	/**
	 * 检测是否支持分享到第三方
	 */
	public boolean checkSupportShare() {
		// getShareAppInfos appends the RENREN entry whenever the query finds any activity, so this
		// is true exactly when at least one installed activity accepts an image send.
		if (shareInfos != null && shareInfos.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 根据分享sns信息组合成标题、名称、logo的sns分享信息
	 */
	private void initView() {
		// With attachToRoot true, inflate adds the layout's views to this ShareView and returns
		// the ShareView itself, so the layout params and the findViewById calls below apply to
		// this view.
		View layout = inflater.inflate(R.layout.shareviewlayout, this, true);
		layout.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView = (GridView) layout.findViewById(R.id.shareview_grade);
		button = (Button) layout.findViewById(R.id.shareview_cancel);
		shareInfos = getShareAppInfos();
		// With no entries the grid gets no adapter and stays empty, but the cancel button below is
		// still wired.
		if (shareInfos != null && shareInfos.size() > 0) {
			ShareAdapter adapter = new ShareAdapter(context, shareInfos);
			adapter.setButtonClick(new ShareAdapter.ImageButtonClick() {

				public void click(int position) {
					if (!TextUtils.isEmpty(shareContent)) {
						String packName = shareInfos.get(position)
								.getPackageName();
						if (packName.equals(WX_PACKAGENAME)) {
							// Only the two known activity names dispatch, so an entry of this
							// package with any other start class does nothing when clicked.
							if (shareInfos.get(position).getStartClass()
									.equals(WX_CLASS_NAME)) {
								ShareToWeixin.getInstance(context)
										.doShareToWeiXin(
												ShareToWeixin.AppName.weiXin,
												shareWebPageUrl, shareTitle,
												shareContent, shareImageUrl,
												context);
							} else if (shareInfos.get(position)
									.getStartClass().equals(WX_GROUP_CLASS_NAME)) {
								ShareToWeixin.getInstance(context)
										.doShareToWeiXin(
												ShareToWeixin.AppName.PYQ,
												shareWebPageUrl, shareTitle,
												shareContent, shareImageUrl,
												context);
							}
						} else if (packName.equals(QQ_PACKAGENAME)) {
							ShareToQQ.getInstance(context).setContext(context);
							ShareToQQ.getInstance(context).doShareToQQ(
									shareTitle, shareContent, shareImageUrl,
									shareWebPageUrl, shareActionName);
						} else if (packName.equals(RENREN_PACKAGENAME)) {
							// The RENREN entry has an empty start class, so it is always handled
							// here and never by an explicit intent.
							ShareToRenRen.getInstance(context).doShareEdit(
									shareMessage, shareTitle, shareContent,
									shareActionName, shareImageUrl,
									shareWebPageUrl);
						} else {
							// The MMS, SINAWB and TENCENTWB entries are started directly by
							// package and activity name. The web page URL is passed as the comment
							// argument.
							doShareByGoogle(
									shareInfos.get(position).getPackageName(),
									shareInfos.get(position).getStartClass(),
									"image/*", shareImageUrl, shareTitle,
									shareContent, shareWebPageUrl);
						}
					}

				};

			});
			gridView.setAdapter(adapter);
		}

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (cButton != null) {
					cButton.click();
				}
			}
		});
	}

	/**
	 * 获取可分享的app的分享信息
	 * 
	 * @return
	 */
	private List<ShareInfo> getShareAppInfos() {
		// Returns an empty list, never null, when no installed activity accepts an image send.
		List<ShareInfo> infos = new ArrayList<ShareInfo>();
		List<ResolveInfo> mApps = getLocalShareApps(context);
		if (mApps != null && mApps.size() > 0) {
			for (ResolveInfo resolveInfo : mApps) {
				String pName = resolveInfo.activityInfo.packageName;
				int resId = 0;
				String aName = null;
				// Bluetooth, RENREN and every unlisted package leave aName null and are dropped by
				// the isEmpty check below. One entry is added per matching activity, so an app
				// that exposes two matching activities appears twice.
				if (pName.equals(BLUETOOTH_PACKAGENAME)) {

				} else if (pName.equals(MMS_PACKAGENAME)
						|| pName.equals(MMS_SONY_PACKAGENAME)) {
					aName = "信息";
					resId = R.drawable.share_platform_sms;
				} else if (pName.equals(SINAWB_PACKAGENAME)) {
					aName = "新浪微博";
					resId = R.drawable.share_platform_sina;
				} else if (pName.equals(QQ_PACKAGENAME)) {
					aName = "腾讯QQ";
					resId = R.drawable.share_platform_qq;
				} else if (pName.equals(TENCENTWB_PACKAGENAME)) {
					aName = "腾讯微博";
					resId = R.drawable.share_platform_tencent;
				} else if (pName.equals(RENREN_PACKAGENAME)) {

				} else if (pName.equals(WX_PACKAGENAME)) {
					// Any activity of this package other than WX_CLASS_NAME gets the group label.
					if (resolveInfo.activityInfo.name.equals(WX_CLASS_NAME)) {
						aName = "微信好友";
						resId = R.drawable.share_platform_wxfriend;
					} else {
						aName = "朋友圈";
						resId = R.drawable.share_platform_wxgroup;
					}
				}
				if (!TextUtils.isEmpty(aName)) {
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setAppName(aName);
					shareInfo.setPackageName(pName);
					shareInfo.setStartClass(resolveInfo.activityInfo.name);
					shareInfo.setResId(resId);
					infos.add(shareInfo);
				}
			}

			// The RENREN entry is added whether or not that app is installed, but only when the
			// query found at least one activity.
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setAppName("人人网");
			shareInfo.setPackageName(RENREN_PACKAGENAME);
			shareInfo.setStartClass("");
			shareInfo.setResId(R.drawable.share_platform_renren);
			infos.add(shareInfo);
		}
		return infos;
	}

	/**
	 * 获取本地可分享的应用
	 * 
	 * @param context
	 * @return
	 */
	private List<ResolveInfo> getLocalShareApps(Context context) {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// Finds activities that handle ACTION_SEND in the default category for an image MIME type.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent, 0);
		return mApps;
	}

	/**
	 * 分享文件到其他应用
	 * 
	 * @param packageName
	 * @param className
	 * @param mimeType
	 * @param path
	 * @param title
	 * @param text
	 * @param comment
	 */
	private void doShareByGoogle(String packageName, String className,
			String mimeType, String path, String title, String text,
			String comment) {
		// Does nothing unless package, class and text are all non-empty. Title, path and comment
		// may be null.
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)
				&& !TextUtils.isEmpty(text)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			ComponentName componentName = new ComponentName(packageName,
					className);
			intent.setComponent(componentName);
			if (mimeType == null) {
				mimeType = "image/*";
			}
			intent.setType(mimeType);
			if (path != null) {
				File file = new File(path);
				if (file != null && file.exists()) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				} else {
					intent.setType("text/*");
				}
			}
			if (title != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			if (comment != null) {
				// 正文中已有链接时不再追加
				if (text.indexOf("http://") < 0) {
					// The comment is appended with no separator, so text "abc" and comment "xyz"
					// give "abcxyz".
					text += comment;
				}
				intent.putExtra(Intent.EXTRA_TEXT, text);
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}

			// NEW_TASK lets startActivity work from a context that is not an Activity, which the
			// stored context may be.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.context.startActivity(intent);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
	 */
	public void setCancleButtonVisibile(boolean isVisible) {
		if (isVisible) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}
}
