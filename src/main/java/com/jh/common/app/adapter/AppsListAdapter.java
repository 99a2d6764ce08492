/*
 * Backs a list of installable apps with rows that show icon, name, size and one action button
 * whose label and click behaviour follow each AppsBean's DownLoadStatus. Clicks start, cancel or
 * repeat downloads through the DownloadService singleton, install a finished APK, or launch an
 * installed package. A DownloadListenerItem per download posts progress through mHandler and ends
 * by marking the bean INSTALL or FAIL, while SystemApplicationStatus updates statuses when
 * packages are added or removed. Every later refresh finds a visible row by its integer tag, the
 * position set in getView, so setListView has to be called before any broadcast or download
 * callback arrives.
 */
package com.jh.common.app.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.AppsBean.DownLoadStatus;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.FileCache.FileEnum;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsListAdapter extends BaseAdapter {

	/**
	 * Bundle key under which the whole AppsBean travels from a download listener to mHandler.
	 */
	private static final String APP_INDEX = "app_index";

	/**
	 * Bundle key for the download percentage, 0 to 100, sent alongside the bean.
	 */
	private static final String PROCESS_VALUE = "process_value";

	/**
	 * Static, so all adapter instances share one list; setListDataItems replaces its contents in
	 * place rather than swapping the reference.
	 */
	private static List<AppsBean> appList = new ArrayList<AppsBean>();

	private Context mContext;

	private ListView appCenterListView = null;

	/**
	 * Rounded icons keyed by icon URL, filled by getIconToView; getView checks here first so an
	 * icon already fetched is not downloaded again.
	 */
	private Map<String, Bitmap> tempBiMap = new HashMap<String, Bitmap>();

	private SettingConfigDao configDao;

	/**
	 * setListDataItems runs before mContext is set, which works because it only touches appList.
	 */
	public AppsListAdapter(Context context, List<AppsBean> listData) {
		setListDataItems(listData);
		mContext = context;
		configDao = new SettingConfigDao(mContext);
	}

	public void setListView(ListView listView) {
		appCenterListView = listView;
	}

	/**
	 * Copies the entries into the shared list instead of keeping the caller's list; it does not
	 * call notifyDataSetChanged itself.
	 */
	public void setListDataItems(List<AppsBean> listData) {
		appList.clear();
		appList.addAll(listData);
	}

	/**
	 * Returns a new receiver on each call; it only sees package broadcasts once the caller
	 * registers it.
	 */
	public SystemApplicationStatus getSystemApplicationStatusInstance() {
		return new SystemApplicationStatus();
	}

	public class SystemApplicationStatus extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = null;
			// The data string has the form "package:<name>", so substring(8) strips the
			// eight-character scheme, e.g. "package:com.a.b" gives "com.a.b".
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String _str = intent.getDataString();
				packageName = _str.substring(8);
				// Every visible row is refreshed during the scan, not only the row of the matching
				// package.
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					if (appBean.getPagName().equals(packageName)) {
						appBean.setStatus(AppsBean.DownLoadStatus.OPEN);
					}
					View itemView = appCenterListView.findViewWithTag(i);
					if (itemView != null) {
						refreshItemView(itemView, appBean);
					}
				}
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				String _str = intent.getDataString();
				packageName = _str.substring(8);
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					// If a downloaded APK path is still recorded, the removed app falls back to
					// INSTALL so the button reinstalls from that file; otherwise it returns to
					// DOWNLOAD.
					if (appBean.getPagName().equals(packageName) && configDao.getAppInstallPath(appBean.getPagName()) != null) {
						appBean.setStatus(AppsBean.DownLoadStatus.INSTALL);
					} else if (appBean.getPagName().equals(packageName)) {
						appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
					}
					View itemView = appCenterListView.findViewWithTag(i);
					if (itemView != null) {
						refreshItemView(itemView, appBean);
					}
				}
			}
		}
	};

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and the tag set next is overwritten with the new position,
		// which is what findViewWithTag(i) elsewhere matches.
		View view = convertView == null ? LayoutInflater.from(mContext).inflate(R.layout.common_app_applist_item, null)
				: convertView;
		view.setTag(position);
		AppsBean appBean = appList.get(position);
		ImageView appIcon = (ImageView) view.findViewById(R.id.common_app_app_icon);
		TextView appName = (TextView) view.findViewById(R.id.common_app_app_name);
		TextView appSize = (TextView) view.findViewById(R.id.common_app_app_size);
		TextView appDownloadCount = (TextView) view.findViewById(R.id.common_app_list_download_count);
		// The count view is hidden here, and the text set further down leaves it hidden.
		appDownloadCount.setVisibility(View.GONE);
		if (tempBiMap.containsKey(appBean.getmIconUrl())) {
			appIcon.setImageBitmap(tempBiMap.get(appBean.getmIconUrl()));
		} else {
			appIcon.setImageResource(R.drawable.app_icon_default);
			// hasSdcardandWriteable shows its own toast when the card is missing or read-only, and
			// the default icon then stays in place.
			if (hasSdcardandWriteable()) {
				if (JHExternalStorage.isFull()) {
					BaseToast.getInstance(mContext, "SD卡容量不足,应用图标加载失败").show();
				} else {
					getIconToView(appIcon, appBean.getmIconUrl());
				}
			}
		}
		appName.setText(appBean.getmAppName());
		// For a size of "0" the size text is left untouched, so a recycled row keeps whatever text
		// it showed before.
		if (!appBean.getSize().equals("0")) {
			appSize.setText(CommonUtils.getFileSize(Long.valueOf(appBean.getSize())));
		}
		if (!TextUtils.isEmpty(appBean.getmDownLoadCount())) {
			SettingConfigDao configDao = new SettingConfigDao(mContext);
			String localDownloadCount = configDao.getDownloadCount(appBean.getPagName());
			String netDownloadCount = appBean.getmDownLoadCount();
			// The larger of the locally stored and server counts wins, e.g. local "12" against
			// server "10" sets the bean to "12".
			if (localDownloadCount != null && netDownloadCount != null
					&& Long.valueOf(localDownloadCount) > Long.valueOf(netDownloadCount)) {
				appBean.setmDownLoadCount(localDownloadCount);
			}
			appDownloadCount.setText(CommonUtils.getDownlaodSize(Long.valueOf(appBean.getmDownLoadCount())));
		}
		refreshItemView(view, appBean);
		return view;
	}

	/**
	 * Sets the button text, background and progress from the status, then binds a click listener
	 * that captures the status as it was at this refresh; the row must be refreshed after each
	 * status change, or a click acts on the old state.
	 */
	private void refreshItemView(final View itemView, final AppsBean appBean) {
		Button appDownloadButton = (Button) itemView.findViewById(R.id.common_app_center_download); // 下载,安装
		TextView download_progress_size = (TextView) itemView.findViewById(R.id.common_app_down_pb_tv);
		ProgressBar download_progress_bar = (ProgressBar) itemView.findViewById(R.id.common_app_down_pb);
		final DownLoadStatus downloadStatus = appBean.getStatus();
		// Only DOWNLOADING shows progress, e.g. a value of 42 fills the bar to 42 and shows "42%".
		if (downloadStatus == DownLoadStatus.DOWNLOADING) {
			appDownloadButton.setText("取消");
			appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_onclick);
			download_progress_bar.setProgress(appBean.getDownloadProcessValue());
			download_progress_bar.setVisibility(View.VISIBLE);
			download_progress_size.setText(appBean.getDownloadProcessValue() + "%");
			download_progress_size.setVisibility(View.VISIBLE);
		} else {
			download_progress_bar.setVisibility(View.GONE);
			download_progress_size.setVisibility(View.GONE);
			if (downloadStatus == DownLoadStatus.DOWNLOAD) { // 未下载
				appDownloadButton.setText("下载");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_normal);
			} else if (downloadStatus == DownLoadStatus.UPDATE) { // 需要更新
				appDownloadButton.setText("更新");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == DownLoadStatus.OPEN) {// 已安装
				appDownloadButton.setText("打开");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == DownLoadStatus.INSTALL) { // 已下载，未安装
				appDownloadButton.setText("安装");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == DownLoadStatus.FAIL) {// 失败，继续下载
				appDownloadButton.setText("重试");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_onclick);
			}
		}
		appDownloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadStatus == DownLoadStatus.DOWNLOAD) {// 未下载,点击则下载
					// The app counts as already downloading if
					// ApplicationListActivity.downloadingApps holds the same package name or
					// DownloadService has a task for its URL; either case asks for confirmation
					// before starting again.
					boolean isDownloading = false;
					for (AppsBean temp : ApplicationListActivity.downloadingApps) {
						if (temp.getPagName().equals(appBean.getPagName())) {
							isDownloading = true;
						}
					}
					if (isDownloading || DownloadService.getInstance().hasTask(appBean.getDownUrl())) {
						showCancelDialog(itemView, appBean);
					} else {
						downloadAPK(itemView, appBean);
					}
				} else if (downloadStatus == DownLoadStatus.DOWNLOADING) { // 取消
					cancelDownload(appBean, itemView);
				} else if (downloadStatus == DownLoadStatus.UPDATE) { // 需要更新
					if (DownloadService.getInstance().hasTask(appBean.getDownUrl())) {// 指定的任务存在
						showCancelDialog(itemView, appBean);
					} else {
						downloadAPK(itemView, appBean); // 任务不存在继续下载
					}
				} else if (downloadStatus == DownLoadStatus.OPEN) { // 已安装,点击则打开
					// An empty package name makes the click do nothing.
					if (!TextUtils.isEmpty(appBean.getPagName())) {
						try {
							CommonUtils.startApplication(mContext, appBean.getPagName());
						} catch (Exception e) {
							BaseToast.getInstance(mContext, "应用未找到").show();
							// On launch failure the recorded install path decides the fallback:
							// INSTALL if one exists, otherwise DOWNLOAD.
							if (configDao.getAppInstallPath(appBean.getPagName()) != null) { // sp存在，不存在文件
								appBean.setStatus(AppsBean.DownLoadStatus.INSTALL);
								refreshItemView(itemView, appBean);
							} else { // file，sp都不存在
								appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
								refreshItemView(itemView, appBean);
							}
						}
					}
				} else if (downloadStatus == DownLoadStatus.INSTALL) { // 已下载,点击则安装
					installAPK(itemView, appBean);
				} else if (downloadStatus == DownLoadStatus.FAIL) { // 失败，继续下载
					if (DownloadService.getInstance().hasTask(appBean.getDownUrl())) {// 指定的任务存在
						showCancelDialog(itemView, appBean);
					} else {
						downloadAPK(itemView, appBean); // 任务不存在继续下载
					}
				}
			}
		});
	}

	/**
	 * Confirming starts another downloadAPK for the same bean; the negative button only dismisses
	 * the dialog.
	 */
	private void showCancelDialog(final View itemView, final AppsBean appBean) {
		AlertDialog.Builder dialog = new Builder(mContext);
		dialog.setTitle("下载提示");
		dialog.setMessage("任务已经存在，是否重复下载？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadAPK(itemView, appBean);
			}
		});

		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * Stops the task by URL, resets progress and restores the status saved before the download
	 * through getBeforeStatus. Clearing refreshProgress makes the bean's listener ignore any later
	 * callbacks; with a null item only the bean is updated.
	 */
	private void cancelDownload(final AppsBean appBean, View item) {
		DownloadService.getInstance().stopDownload(appBean.getDownUrl());
		appBean.setDownloadProcessValue(0);
		appBean.setRefreshProgress(false);
		appBean.setStatus(appBean.getBeforeStatus());
		if (item == null)
			return;
		refreshItemView(item, appBean);
	}

	/**
	 * 下载APK
	 * 
	 * @param appBean
	 */
	private void downloadAPK(View item, AppsBean appBean) {
		// Checks run in order: network, card present and writable, free space, task limit; each
		// failure toasts and returns before any state changes.
		if (NetStatus.hasNet(mContext)) { // 检测网络是否可用
			if (!hasSdcardandWriteable()) {
				return;
			}
			if (JHExternalStorage.isFull()) {
				BaseToast.getInstance(mContext, "SD卡容量不足，下载应用失败。").show();
				return;
			} else {
				if (DownloadService.getInstance().isTaskFull()) { // 是否达到5个上限
					BaseToast.getInstance(AppSystem.getInstance().getContext(), "系统最多支持5个下载任务，请稍后再试...").show();
					return;
				}
				
				// The server count is reported asynchronously whether or not the download later
				// succeeds, and the local count rises by one, e.g. "10" becomes "11".
				addDownloadCount(appBean.getmAppPackageId());
				if (!TextUtils.isEmpty(appBean.getmDownLoadCount())) {
					appBean.setmDownLoadCount(String.valueOf(Long.valueOf(appBean.getmDownLoadCount()) + 1));
				}
				// Redraws all rows so the new count appears.
				notifyDataSetChanged();
				
				appBean.setDownloadProcessValue(0); // 进度值 初始无进度
				// refreshProgress set to true lets this bean's DownloadListenerItem act on its
				// callbacks.
				appBean.setRefreshProgress(true);
				appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOADING); // 修改为下载中
				if (item != null) {
					refreshItemView(item, appBean);
				}
				Log.e("appBean.getDownUrl()", appBean.getDownUrl());
				FileCache fileCache = new FileCache();
				// The temp file name is derived from the download URL with ".apk" appended.
				String fileName = fileCache.getLocalFileAbsoluteName(appBean.getDownUrl(), FileEnum.TEMP) + ".apk";
				DownloadService.getInstance().executeDownloadTask(appBean.getDownUrl(), fileName,
						new DownloadListenerItem(appBean));
			}
		} else {
			BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
			return;
		}
	}

	/**
	 * One listener per started download, bound to a single bean and writing its status and
	 * progress.
	 */
	class DownloadListenerItem implements DownloadListener {

		/**
		 * The last percentage posted; an unchanged percentage is skipped, so at most one message
		 * goes out per whole percent.
		 */
		private int tempProgress; // 进度条

		/**
		 * Total size set by setDownAllSize; setDownloadedSize divides by it.
		 */
		private float allFileSize;

		private AppsBean appsBean;

		DownloadListenerItem(AppsBean appBean) {
			this.appsBean = appBean;
		}

		@Override
		public void setDownloadedSize(float size) {
			if (!appsBean.isRefreshProgress()) {
				return;
			}
			// The size is cut to an int, multiplied by 100 and divided by the total, e.g. 512000
			// of 2048000 bytes gives 25.
			int temp = (int) ((int) size * 100 / allFileSize); // 计算进度条的比例位置
			if (temp == this.tempProgress) {
				return;
			}
			this.tempProgress = temp;
			// Progress goes through mHandler so row updates run on the thread that created the
			// adapter rather than on the download thread.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable(APP_INDEX, appsBean);
			bundle.putInt(PROCESS_VALUE, temp);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		@Override
		public void success(String srcUrl, String result) {
			// After cancelDownload refreshProgress is false, so a result arriving late is ignored.
			if (!appsBean.isRefreshProgress()) {
				return;
			}
			appsBean.setStatus(AppsBean.DownLoadStatus.INSTALL);// 当前是已下载的
			appsBean.setSavePath(result);
			appsBean.setDownloadProcessValue(0);// 进度值 初始无进度
			// Saving the path lets installAPK, the removal receiver and the launch fallback find
			// the file later.
			configDao.setAppInstallPath(appsBean.getPagName(), result);
			// 下载成功后弹出安装窗口
			int index = -1;
			// The search compares by identity, so only this exact bean object matches, not an
			// equal copy.
			for (int i = 0; i < appList.size(); i++) {
				if (appsBean != null && appsBean == appList.get(i)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				View itemView = appCenterListView.findViewWithTag(index);
				if (itemView != null) {
					refreshItemView(itemView, appsBean);
				}
				// Installation is offered only when the bean is still in the list, even if its row
				// is off-screen; installAPK accepts a null itemView.
				installAPK(itemView, appsBean); // 弹出安装窗口
			}
		}

		@Override
		public void setDownAllSize(float size) {
			allFileSize = size; // 进度条总长度
		}

		@Override
		public void failed(String url, Exception e) {
			// A cancelled download skips both the FAIL status and the toast.
			if (!appsBean.isRefreshProgress()) {
				return;
			}
			appsBean.setStatus(AppsBean.DownLoadStatus.FAIL); // 标记为下载失败
			appsBean.setDownloadProcessValue(0);
			int index = -1;
			for (int i = 0; i < appList.size(); i++) {
				if (appsBean != null && appsBean == appList.get(i)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				View itemView = appCenterListView.findViewWithTag(index);
				if (itemView != null) {
					refreshItemView(itemView, appsBean);
				}
			}
			BaseToast.getInstance(AppSystem.getInstance().getContext(),
					appsBean.getmAppName() + "下载失败，请检查网络连接").show();
		}
	}

	/**
	 * 安装APK
	 * 
	 * @param appBean
	 */
	private void installAPK(View itemView, AppsBean appBean) {
		// The path comes from the stored setting rather than the bean's save path.
		File file = new File(configDao.getAppInstallPath(appBean.getPagName()));
		if (!file.exists()) {
			BaseToast.getInstance(mContext, "应用不存在").show();
			// A missing file clears the recorded path and resets the bean to DOWNLOAD, so the next
			// click downloads again.
			configDao.setAppInstallPath(appBean.getPagName(), null);
			appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
			if (itemView != null) {
				refreshItemView(itemView, appBean);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive MIME type opens the system installer for the
			// APK.
			Uri uriFile = Uri.parse("file://" + file.toString());
			intent.setDataAndType(uriFile, "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * Runs on the thread that created the adapter and applies the percentage to the bean, then
	 * refreshes its row if one is visible.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			AppsBean appsBean = (AppsBean) bundle.getSerializable(APP_INDEX);
			int temp = bundle.getInt(PROCESS_VALUE);
			appsBean.setDownloadProcessValue(temp);
			int index = -1;
			// The row index is found by object identity, in the same way as in the listener
			// callbacks.
			for (int i = 0; i < appList.size(); i++) {
				if (appsBean != null && appsBean == appList.get(i)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				View item = appCenterListView.findViewWithTag(index);
				if (item != null) {
					refreshItemView(item, appsBean);
				}
			}
		}
	};

	private void getIconToView(final ImageView iconView, final String serverUrl) {
		// A null, empty or literal "null" URL shows the fail icon without downloading.
		if (serverUrl != null && serverUrl.length() > 0 && !"null".equals(serverUrl)) {
			FileCache fileCache = new FileCache();
			String localIconFile = fileCache.getLocalFileAbsoluteName(serverUrl, FileEnum.TEMP);
			DownloadService.getInstance().executeDownloadTask(serverUrl, localIconFile, new DownloadListener() {
				@Override
				public void success(String srcUrl, String result) {
					Bitmap bimap = BitmapFactory.decodeFile(result);
					if(bimap == null){
						iconView.setImageResource(R.drawable.app_icon_fail);
						return;
					}
					// Corners are rounded with a radius of 15, then the decoded original is
					// recycled; only the rounded copy is cached and shown.
					Bitmap round = CommonUtils.toRoundCorner(bimap, 15);
					tempBiMap.put(serverUrl, round);
					iconView.setImageBitmap(round);
					CommonUtils.recycleBitmap(bimap);
				}

				@Override
				public void setDownloadedSize(float size) {
				}

				@Override
				public void failed(String url, Exception e) {
					iconView.setImageResource(R.drawable.app_icon_fail);
				}

				@Override
				public void setDownAllSize(float size) {
				}
			});
		} else {
			iconView.setImageResource(R.drawable.app_icon_fail);
		}
	}

	private void addDownloadCount(final String appId) {
		// Reports the download to the server on a background thread; the response is not read and
		// any error is only printed.
		AsyncTask<Void, Void, Void> addDownloadCountTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String url = "http://appcenter.example/AppManagerBP.svc/DownLoadApp";
				String data = "";
				String userId = ILoginService.getIntance().getLoginUserId();
				// Without a logged-in user the body carries a fixed guest id string in place of a
				// user id.
				if (userId == null || userId.equals("")) {
					data = "{\"appPackageId\":" + GsonUtil.format(appId) + ",\"userId\":"
							+ "\"" + "GUEST_USER_ID" + "\"" + "}";
				} else {
					data = "{\"appPackageId\":" + GsonUtil.format(appId) + ",\"userId\":"
							+ GsonUtil.format(userId) + "}";
				}
				
				try {
					if (NetStatus.hasNet(mContext)) { // 检测网络是否可用
						JHHttpClient webClient;
						webClient = ContextDTO.getWebClient();
						// Timeouts are 30 seconds to connect and 90 seconds to read, which is
						// acceptable because this runs off the main thread.
						webClient.setConnectTimeout(30000);
						webClient.setReadTimeout(90000);
						webClient.request(url, data);
					}
				} catch (UnInitiateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

		};
		addDownloadCountTask.execute();
	}

	/**
	 * 判断SD卡是否存在并且可写
	 * 
	 * @return
	 */
	public boolean hasSdcardandWriteable() {
		// True only when external storage is both visible and writable; each false case shows a
		// toast, so callers only return.
		boolean result = true;
		if (JHExternalStorage.isVisible()) { // 判断sdcard可用
			if (!JHExternalStorage.canWrite()) { // 判断sdcard可写
				result = false;
				BaseToast.getInstance(mContext, "SD卡不可写").show();
			}
		} else {
			BaseToast.getInstance(mContext, "SD卡不存在").show();
			result = false;
		}
		return result;
	}

}
