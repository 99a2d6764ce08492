/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService calls. The location comes from Android's LocationManager;
 * no key or permission check is made (there is no Baidu server to ask).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 地图引擎：持有定位管理器，start 后开始定位，stop 后停止
 */
public class BMapManager {

	// 网络错误，见 MKGeneralListener.onGetNetworkState
	private static final int ERROR_NETWORK_CONNECT = 2;

	private Context context;
	private MKGeneralListener generalListener;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.locationManager = new MKLocationManager(this.context);
	}

	/**
	 * @param key 开发者的地图 key（这里不做校验）
	 * @param listener 网络和授权状态的监听器
	 * @return 是否初始化成功
	 */
	public boolean init(String key, MKGeneralListener listener) {
		this.generalListener = listener;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * 开始定位；没有可用网络时通知 MKGeneralListener
	 */
	public boolean start() {
		if (generalListener != null && !hasNetwork()) {
			generalListener.onGetNetworkState(ERROR_NETWORK_CONNECT);
		}
		locationManager.start();
		return true;
	}

	/**
	 * 停止定位
	 */
	public boolean stop() {
		locationManager.stop();
		return true;
	}

	Context getContext() {
		return context;
	}

	private boolean hasNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			// 没有 ACCESS_NETWORK_STATE 权限时不判断
			return true;
		}
	}
}
