package com.jh.common.about.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.test.R;
import com.jh.common.utils.DialogUitls;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @Description 去评分的控件
 */
public class GoToGradeView extends CommonView {
	private TextView aboutName;
	private ImageView rightImageView;
	private Context context;
	/**
	 * Null until the first scan; each call to getMarketAppFromLocal replaces it with a new list,
	 * and MyAdapter and the grid click index into it.
	 */
	private List<MarketAppInfo> appInfos = null;
	private PackageManager packageManager;
	/**
	 * Created by showSelectView; the cancel button and grid click in getShowGradeView dismiss it,
	 * so that view must be shown through showSelectView.
	 */
	private Dialog selectApps;
	private ProgressBar progressBar;
	/**
	 * Whitelist of market package names, filled once by initData; a scanned market is kept only if
	 * its package is in this set.
	 */
	private HashSet<String> marketSet = new HashSet<String>();

	public GoToGradeView(Context context) {
		super(context);
		// Kept for inflating the dialog and grid items and for startActivity calls.
		this.context = context;
		initView(); 
		initData();
	}

	public GoToGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initData();
	}

	public GoToGradeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		initData();
	}

	/**
	 * 初始化Market的包名
	 */
	private void initData() {
		// A HashSet ignores repeated names, and contains() in the scan is a hash lookup rather
		// than a walk through a list.
		marketSet.add("com.qihoo.appstore");
		marketSet.add("com.wandoujia.phoenix2");
		marketSet.add("com.baidu.appsearch");
		marketSet.add("com.hiapk.marketpho");
		marketSet.add("cn.goapk.market");

		marketSet.add("com.yingyonghui.market");
		marketSet.add("com.eoemobile.netmarket");
		marketSet.add("com.nduoa.nmarket");
		marketSet.add("com.nd.assistance");

		marketSet.add("com.mumayi.market.ui");
		marketSet.add("com.taobao.appcenter");
		marketSet.add("com.netease.apper");
		marketSet.add("com.sogou.appmall");

		marketSet.add("com.kaiqi");
		marketSet.add("com.tencent.android.qqdownloader");
		marketSet.add("com.xiaomi.shop");
		marketSet.add("com.huawei.appmarket");

		marketSet.add("com.lenovo.leos.appstore");
		marketSet.add("com.oppo.market");
		marketSet.add("com.gionee.aora.market");
		marketSet.add("com.aspire.mm");

		marketSet.add("com.infinit.wostore.ui");
		marketSet.add("com.eshore.ezone");

	}

	public Context getContexts() {
		return super.getContexts();
	}

	public void initView() {
		LayoutInflater cater = LayoutInflater.from(getContexts());
		// With attachToRoot true, inflate returns the root, so mVew is this view and the layout
		// params below size this row: full width, height wrapped.
		View mVew = cater.inflate(R.layout.common_about_layout_child_items, this,
				true);
		mVew.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		aboutName = (TextView) mVew.findViewById(R.id.textview_about_name);
		rightImageView = (ImageView) mVew.findViewById(R.id.iamgeview_jiantou);
		progressBar = (ProgressBar) mVew.findViewById(R.id.market_progress);
	}

	/**
	 * A drawable id of 0 leaves the arrow image as the layout set it, and a null title leaves the
	 * text unchanged.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			rightImageView.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			aboutName.setText(getTitles());
		}
	}

	/**
	 * 设置文字大小
	 * 
	 * @param textsize
	 * */
	public void setTextSize(float textsize) {
		aboutName.setTextSize(textsize);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param selectColor
	 */
	public void setTextColor(int selectColor) {
		aboutName.setTextColor(selectColor);
	}

	private List<MarketAppInfo> getMarketAppFromLocal() {
		appInfos = new ArrayList<MarketAppInfo>();
		packageManager = getContexts().getPackageManager();
		// Matches launcher entries that declare the APP_MARKET category, which is how markets are
		// found without knowing them in advance.
		Intent startintent = new Intent(Intent.ACTION_MAIN);
		startintent.addCategory("android.intent.category.APP_MARKET");
		startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> results = packageManager.queryIntentActivities(
				startintent, PackageManager.GET_RESOLVED_FILTER);
		for (ResolveInfo resolveInfo : results) {
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			// 如果该应用程序为系统自带或者包名为空那么不显示
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
					&& applicationInfo.packageName != null) {
				if (marketSet.contains(applicationInfo.packageName)) {
					MarketAppInfo appInfo = new MarketAppInfo();
					appInfo.setAppPackageName(applicationInfo.packageName);
					appInfo.setAppName((String) applicationInfo
							.loadLabel(packageManager));
					appInfo.setAppImage(applicationInfo
							.loadIcon(packageManager));
					appInfos.add(appInfo);
				}
			}
		}
		// One entry per resolved activity, so a market exposing two matching activities appears
		// twice; an empty list means no whitelisted user-installed market.
		return appInfos;
	}

	/**
	 * 显示全部的rate视图
	 */
	private void showSelectView() {
		selectApps = new Dialog(context, R.style.dialog);
		selectApps.setContentView(getShowGradeView());
		// Dialog attributes are applied before show so they take effect on first display.
		DialogUitls.getInstance().setDialogAttr(context, selectApps);
		selectApps.show();
	}

	/**
	 * 返回显示的评分view,用于评分Dialog的显示
	 */
	public View getShowGradeView() {
		View rateView = LayoutInflater.from(context).inflate(
				R.layout.common_gotograde_alert, null);
		Button cancelButton = (Button) rateView
				.findViewById(R.id.gotograde_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				selectApps.dismiss();
			}
		});
		GridView gridView = (GridView) rateView.findViewById(R.id.marketGridView);
		// The adapter reads the appInfos field directly, so the grid shows the most recent scan
		// and a click position indexes the same list.
		gridView.setAdapter(new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MarketAppInfo onCleckAppInfo = appInfos.get(position);
				startMarketApp(onCleckAppInfo);
				selectApps.dismiss();
			}
		});
		return rateView;
	}

	private void startMarketApp(MarketAppInfo appInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getContexts().getPackageName()));
		context.startActivity(intent);
	}

	/** 去评分的事件监听 */
	public OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			// A new task is built on each click: prepareTask shows the spinner, doTask scans off
			// the UI thread, and success or fail hides it again.
			BaseTask rateAsync = new BaseTask() {
				// Holds this task's scan result for success; it shadows the outer field, which the
				// scan also sets.
				List<MarketAppInfo> appInfos = null;

				@Override
				public void prepareTask(Void... arg0) {
					progressBar.setVisibility(View.VISIBLE);
					super.prepareTask(arg0);
				}

				@Override
				public void doTask() throws JHException {
					appInfos = getMarketAppFromLocal();
				}

				@Override
				public void fail(String str) {
					super.fail(str);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void success() {
					// Zero markets gives only a toast; exactly one toasts its name and opens the
					// market URI; two or more send the same market URI intent with no toast.
					if (appInfos == null || appInfos.size() == 0) {
						Toast.makeText(getContexts(), "您的手机未安装任何市场,感谢您的关注", 0).show();
					} else {
						if (appInfos.size() == 1) {
							MarketAppInfo appInfo = appInfos.get(0);
							Toast.makeText(getContexts(),"正在为您打开" + appInfo.getAppName(), 0).show();
							startMarketApp(appInfo);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getContexts().getPackageName()));
							context.startActivity(intent);
						}
					}
					progressBar.setVisibility(View.GONE);
					// The spinner is hidden before the base success handler runs, on every branch
					// above.
					super.success();
				}
			};
			BaseExcutor baseExcutor = new BaseExcutor(rateAsync);
			baseExcutor.execute();
		}
	};

	/**
	 * Count and items follow appInfos, so the adapter must only be used after a scan has set it.
	 */
	final private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return appInfos.size();
		}

		public Object getItem(int position) {
			return appInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given; icon and label are rebound on every
			// call because a recycled row still shows another item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.common_gotograde_item_alert, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.marketIcon);
			TextView text = (TextView) convertView.findViewById(R.id.marketText);
			image.setImageDrawable(appInfos.get(position).getAppImage());
			text.setText(appInfos.get(position).getAppName());
			return convertView;
		}
	}

}
