/*
 * Lists app-center applications page by page and lets the user search them. onCreate builds the
 * views, wires the search box and runs loadAppListTask, which posts a recommended-apps request for
 * page pageNumber. analyzeData then parses the JSON array into AppsBean items with an install
 * status, appends them to appsData and advances pageNumber. Stopping a scroll at the bottom posts
 * getApps after 500 ms, which reruns searchTask with its last search text for the next page. A
 * submitted search reuses that task with isFirst set, restarting at page 1 and replacing the list.
 * A package add/remove receiver is registered after the first non-empty load and unregistered in
 * onDestroy.
 */
package com.jh.common.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.AppsListAdapter;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.RecommendApplicationDTO;
import com.jh.common.bean.SearchApplicatioDTO;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心列表页
 * */
public class ApplicationListActivity extends SearchEditTextActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private ListView appCenterListView;// 普通列表
	private AppsListAdapter appsListAdapter;// 无搜索适配器
	private SearchEditTextView commonEditTextView;
	/**
	 * Shared by the adapter, analyzeData and onItemClick, which looks items up by list position.
	 */
	private List<AppsBean> appsData = new ArrayList<AppsBean>();
	private AppsListAdapter.SystemApplicationStatus installedReceiver;
	private static final String APP_CENTER_SEARCH = "http://appcenter.example/AMP.App.BP.AppManagerBP.svc/GetSearchAppsByHostType";
	private SettingConfigDao configDao;
	private AppsListAdapter appsSearchListAdapter;
	/**
	 * Next page to request; analyzeData increments it per parsed response, so after page 1 loads
	 * it holds 2.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private LoadSearchListTask searchTask = new LoadSearchListTask(this,
			"正在加载...");
	/**
	 * Set true only in getApps and cleared by the search task's success, fail and setCancle; the
	 * scroll listener refuses to queue a load while it is true.
	 */
	private volatile boolean taskRun = false;
	/**
	 * Static, so it is shared across instances of this activity; initSearchListView reconciles it
	 * against appsData before each search.
	 */
	public static List<AppsBean> downloadingApps = new ArrayList<AppsBean>();
	private Runnable getApps = new Runnable() {
		@Override
		public void run() {
			taskRun = true;
			excuteTask(searchTask); // 加载下一页
		}
	};
	/**
	 * Bound to the main looper, so the delayed getApps load starts on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Fetches the recommended list for the current page; its fail shows a toast and closes the
	 * activity.
	 */
	BaseActivityTask loadAppListTask = new BaseActivityTask(this, "加载中...") {
		private String result;

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			// Stops a touch outside the progress dialog from dismissing it while loading.
			ApplicationListActivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		public void doTask() throws JHException {
			String url = "http://appcenter.example/AMP.App.BP.AppManagerBP.svc/GetRecommendAppsByHostType";
			RecommendApplicationDTO recommendApplicationDTO = new RecommendApplicationDTO();
			recommendApplicationDTO.setHostType(1);
			recommendApplicationDTO.setPageNumber(pageNumber);
			recommendApplicationDTO.setPageSize(pageSize);

			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
				throw new JHException(e.toString());
			}
			// Allows 30 s to connect and 90 s to read the response.
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			try {
				// If the request throws, fail is called and result stays null, which success
				// checks before parsing.
				result = client.request(url, GsonUtil.format(recommendApplicationDTO));
			} catch (Exception e) {
				fail(e.toString());
				e.printStackTrace();
			}

		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			BaseToast.getInstance(mContext, "加载失败").show();
			ApplicationListActivity.this.finish();
		}

		@Override
		public void setCancle(boolean canceled) {
			// Forwards false to the base class whatever value is passed in.
			super.setCancle(false);
		}

		@Override
		public void success() {
			super.success();
			if (result != null) {
				// An empty JSON array means no apps; only a toast is shown and the receiver is not
				// registered.
				if (result.equals("[]")) {
					BaseToast.getInstance(mContext, "数据获取失败").show();
				} else {
					try {
						analyzeData(result);
					} catch (JSONException e) {
						fail(e.toString());
						e.printStackTrace();
					}

					// 注册广播接收者
					registerReceiverForApp();
				}
			}
		}
	};
	/**
	 * 初始化视图
	 */
	public void init() {
		commonEditTextView = (SearchEditTextView) findViewById(R.id.common_app_search_text);
		// 头部返回按钮
		Button mleftButton = (Button) findViewById(R.id.common_app_topbar2_left_back);
		mleftButton.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) findViewById(R.id.common_app_topbar2_left_back_imagebutton);
		imageButton.setOnClickListener(this);
		// When the text back button is visible, keeps it if it has text and otherwise swaps it for
		// the image button.
		if (mleftButton.getVisibility() == View.VISIBLE) {
			if (mleftButton.getText().length() > 0) {
				mleftButton.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.GONE);
			} else {
				imageButton.setVisibility(View.VISIBLE);
				mleftButton.setVisibility(View.GONE);
			}
		}

		TextView textView = (TextView) findViewById(R.id.text_notuse);
		textView.requestFocus();// 让占位控件获取焦点
        
		// 应用显示列表
		appsListAdapter = new AppsListAdapter(mContext, appsData);
		appCenterListView = (ListView) findViewById(R.id.common_app_apps_list);
		// The adapter keeps a reference to the list view as well as being set on it.
		appsListAdapter.setListView(appCenterListView);
		appCenterListView.setAdapter(appsListAdapter);
		// 点击某个应用进入应用详情的监听
		appCenterListView.setOnItemClickListener(this);
		appCenterListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.i("onScrollStateChanged",
							appsData.size() + "---"
									+ view.getLastVisiblePosition() + "---"
									+ view.getCount() + "---" + taskRun);
					// Loads more only when data exists, the last row is visible, no load is
					// running and the list has scrolled past its first row; with 10 rows that all
					// fit on screen, the first visible position is 0, so nothing loads.
					if (appsData.size() > 0
							&& view.getLastVisiblePosition() >= view.getCount() - 1
							&& !taskRun && view.getFirstVisiblePosition() > 0) {// 此方法能够在第一次初始化屏幕后不执行

						// Removing before posting means repeated idle events within 500 ms
						// schedule only one load.
						handler.removeCallbacks(getApps);
						handler.postDelayed(getApps, 500);
					}
				} else {
					// Any new scroll movement cancels a pending next-page load.
					handler.removeCallbacks(getApps);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_applist_main);
		mContext = ApplicationListActivity.this;
		configDao = new SettingConfigDao(mContext);
		// init must run first because initSearchView uses commonEditTextView, which init assigns.
		init();
		initSearchView();
		// 加载应用列表
		loadAppList();
	}

	@Override
	protected void onResume() {
		// Redraws rows on return so each row reflects its bean's current status.
		if (appsListAdapter != null) {
			appsListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Compares every listed app with every entry in downloadingApps. A listed app whose package
	 * name matches an entry but is not DOWNLOADING is queued for removal. A DOWNLOADING app is
	 * queued for adding once for each entry whose name differs. Additions are applied before
	 * removals. When downloadingApps is empty, nothing changes.
	 */
	private void initSearchListView() {
		List<AppsBean> addList = new ArrayList<AppsBean>();
		List<AppsBean> removeList = new ArrayList<AppsBean>();
		for (AppsBean appBean : appsData) {
			for (AppsBean runningBean : downloadingApps) {
				if (appBean.getPagName().equals(runningBean.getPagName())) {
					if (appBean.getStatus() != AppsBean.DownLoadStatus.DOWNLOADING) {
						removeList.add(appBean);
					}
				} else {
					if (appBean.getStatus() == AppsBean.DownLoadStatus.DOWNLOADING) {
						addList.add(appBean);
					}
				}
			}
		}
		if (addList.size() > 0) {
			downloadingApps.addAll(addList);
		}
		if (removeList.size() > 0) {
			downloadingApps.removeAll(removeList);
		}
	}

	/**
	 * 初始化搜索
	 */
	private void initSearchView() {
		commonEditTextView
				.setSearchEditActivity(this, null,
						new SearchEditTextView.treatResultCallBack() {

							@Override
							public void treatResult(String textContent) {
								initSearchListView();
								// This locks the anonymous callback object, not the activity.
								synchronized (this) {
									// searchTask is created at field initialisation, so a new one
									// is built here only if it has been set to null.
									if (searchTask == null) {
										searchTask = new LoadSearchListTask(
												ApplicationListActivity.this,
												"正在加载...");
									}
									searchTask.setSearchContent(textContent);
									// With isFirst set, the request asks for page 1 and success
									// replaces the old rows.
									searchTask.setFirst(true);
									excuteTask(searchTask);
								}

							}
						});
	}

	/**
	 * 加载应用列表
	 */
	private void loadAppList() {
		excuteTask(loadAppListTask);
	}

	/**
	 * 解析应用列表数据
	 * 
	 * @param gsonString
	 *            需要解析的数据
	 * @throws JSONException
	 */
	private void analyzeData(String gsonString) throws JSONException {
		// Incremented before parsing, so the page advances even when the response fails to parse.
		pageNumber++;
		JSONArray arr;
		arr = new JSONArray(gsonString);
		for (int i = 0; i < arr.length(); i++) {
			// getString throws JSONException on a missing key; items added earlier in the loop
			// stay in appsData.
			JSONObject temp = (JSONObject) arr.get(i);
			AppsBean mAppsBean = new AppsBean();
			mAppsBean.setmAppName(temp.getString("AppName"));
			mAppsBean.setmAppPackageId(temp.getString("AppPackageId"));
			mAppsBean.setPagName(temp.getString("AppPackageCode"));
			mAppsBean.setmAppPackageName(temp.getString("AppPackageName"));
			mAppsBean.setDownUrl(temp.getString("AppUrl"));
			mAppsBean.setSize(temp.getString("TotalBytes"));
			mAppsBean.setmApplicationId(temp.getString("ApplicationId"));
			mAppsBean.setmDownLoadCount(temp.getString("DownLoadCount"));
			mAppsBean.setmPublicVersion(temp.getString("VersionCode"));
			mAppsBean.setmIconUrl(temp.getString("Icon"));
			// 首先要检查app是否已经安装
			mAppsBean
					.setStatus(forEarchPackageInfo(ApplicationListActivity.this,
							mAppsBean));
			mAppsBean.setSavePath(configDao.getAppInstallPath(mAppsBean
					.getPagName()));
			appsData.add(mAppsBean);
		}
		appsListAdapter.setListDataItems(appsData);
		appsListAdapter.notifyDataSetChanged();

	}

	/**
	 * 遍历已经安装的所有应用状态
	 * 
	 * @param context
	 * @param appsBean
	 * @return 应用的下载状态
	 */
	public AppsBean.DownLoadStatus forEarchPackageInfo(Context context,
			AppsBean appsBean) {
		// Scans installed packages, skipping system apps. A match on package name gives UPDATE
		// when the published version differs from the installed versionCode (published "12",
		// installed 11 gives UPDATE) and OPEN when they are equal. With no match, a saved install
		// path gives INSTALL, otherwise DOWNLOAD.
		List<PackageInfo> list = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo p : list) {
			// FLAG_SYSTEM is the lowest bit, so the == 1 test detects it; a system app with the
			// same package name is therefore reported as not installed.
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				continue;
			}
			String pg = p.packageName;
			if (!TextUtils.isEmpty(appsBean.getPagName())) {
				if (appsBean.getPagName().equals(pg)) {
					int versionCode = p.versionCode;
					// Integer.valueOf throws NumberFormatException on a non-numeric version; the
					// != unboxes the Integer and compares numerically.
					if (Integer.valueOf(appsBean.getmPublicVersion()) != versionCode) {
						return AppsBean.DownLoadStatus.UPDATE;
					} else {
						return AppsBean.DownLoadStatus.OPEN;
					}
				}
			}
		}
		if (configDao.getAppInstallPath(appsBean.getPagName()) != null) {
			return AppsBean.DownLoadStatus.INSTALL;
		} else {
			return AppsBean.DownLoadStatus.DOWNLOAD;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_app_topbar2_left_back
				|| v.getId() == R.id.common_app_topbar2_left_back_imagebutton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Needs a network connection; passes the package id, download count, app id and package
		// name of the tapped row.
		if (NetStatus.hasNet(this)) {
			Intent applicationDetailsIntent = new Intent(mContext,
					ApplicationDetailsActivity.class);
			applicationDetailsIntent.putExtra("packageId",
					appsData.get(position).getmAppPackageId());
			applicationDetailsIntent.putExtra("downLoadCount",
					appsData.get(position).getmDownLoadCount());
			applicationDetailsIntent.putExtra("appId",
					appsData.get(position).getmApplicationId());
			applicationDetailsIntent.putExtra("appPackageName", appsData.get(position).getPagName());
			applicationDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(applicationDetailsIntent);
		} else {
			BaseToast.getInstance(this, "无网络，无法获取应用详情").show();
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceiverForApp() {
		// The receiver comes from the adapter, so install and uninstall broadcasts reach the
		// adapter that draws the rows.
		installedReceiver = appsListAdapter
				.getSystemApplicationStatusInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, so the filter matches nothing without this
		// scheme.
		filter.addDataScheme("package");
		registerReceiver(installedReceiver, filter);
	}

	@Override
	public void onDestroy() {
		configDao.clearDownloadCount();
		CommonUtils.releaseResources(appCenterListView);
		CommonUtils.releaseResources(commonEditTextView);
		appsData.clear();
		// The receiver exists only after a non-empty first load, hence the null check.
		if (installedReceiver != null) {
			unregisterReceiver(installedReceiver);
			installedReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * A single instance serves both next-page loads from scrolling and new searches, switched by
	 * isFirst.
	 */
	public class LoadSearchListTask extends BaseActivityTask {
		private String result;
		private String searchContent;
		private boolean isFirst = false; // 是否是第一页

		public LoadSearchListTask(BaseActivity context, String loadTitle) {
			super(context, loadTitle);

		}

		public boolean isFirst() {
			return isFirst;
		}

		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		@Override
		public void doTask() throws JHException {
			SearchApplicatioDTO searchApplicatioDTO = new SearchApplicatioDTO();
			searchApplicatioDTO.setHostType(1);
			// A new search always requests page 1; later loads use the shared pageNumber.
			if (isFirst) {
				searchApplicatioDTO.setPageNumber(1);
			} else {
				searchApplicatioDTO.setPageNumber(pageNumber);
			}
			searchApplicatioDTO.setPageSize(pageSize);
			searchApplicatioDTO.setAppPackageName(searchContent);

			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
				throw new JHException(e.toString());
			}
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			result = client.request(APP_CENTER_SEARCH,
					GsonUtil.format(searchApplicatioDTO));

		}

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			ApplicationListActivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		public void setCancle(boolean canceled) {
			super.setCancle(false);
			// Clears taskRun so scroll-triggered loads can resume after a cancel.
			taskRun = false;
		}

		@Override
		public void fail(String errorMessage) {
			taskRun = false;
			super.fail(errorMessage);
			BaseToast.getInstance(mContext, "加载失败").show();
			// Reset on failure so the next scroll load is not treated as a new search.
			isFirst = false;
		}

		@Override
		public void success() {
			super.success();
			taskRun = false;
			// For an empty result, the toast depends on isFirst and appsData is left untouched, so
			// a search with no hits keeps the previous list; isFirst also stays set.
			if (result.equals("[]")) {
				if (isFirst) {
					BaseToast.getInstance(mContext, "没有找到合适的应用").show();
				} else {
					BaseToast.getInstance(mContext, "没有更多应用").show();
				}
			} else {
				try {
					// Clears rows only for a new search over existing data; pageNumber returns to
					// 1 so analyzeData makes it 2, and the next scroll requests page 2.
					if (isFirst && appsData.size() > 0) {
						pageNumber = 1;
						appsData.clear();
					}
					analyzeData(result);
				} catch (JSONException e) {
					fail(e.toString());
					e.printStackTrace();
				}
				// Reset after parsing so later scroll loads continue from pageNumber.
				isFirst = false;
			}
		}
	}
}
