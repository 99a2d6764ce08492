/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService calls (BMapManager.getLocationManager() returns this).
 * Locations come from Android's LocationManager: updates from every provider the device has,
 * and at start the newest last known location.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理：把系统定位的结果转给注册的 LocationListener
 */
public class MKLocationManager {

	private Context context;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	// 通知的最小间隔，单位秒
	private int minSeconds = 0;
	private boolean started = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private android.location.LocationListener systemListener = new android.location.LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			notifyLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * 设置位置通知的间隔
	 * @param maxSeconds 最长间隔，单位秒（系统定位没有对应的设置）
	 * @param minSeconds 最短间隔，单位秒
	 */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minSeconds = Math.max(0, Math.min(maxSeconds, minSeconds));
		if (started) {
			stop();
			start();
		}
	}

	public synchronized void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 在设备已有的每个位置提供者上请求更新，再送出最新的已知位置
	 */
	void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = getSystemManager();
		if (manager == null) {
			return;
		}
		Location lastKnown = null;
		for (String provider : manager.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(provider, minSeconds * 1000L, 0, systemListener, Looper.getMainLooper());
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
					lastKnown = location;
				}
			} catch (SecurityException e) {
				// 没有定位权限的提供者跳过
			} catch (IllegalArgumentException e) {
				// 提供者不可用
			}
		}
		if (lastKnown != null) {
			final Location location = lastKnown;
			handler.post(new Runnable() {

				@Override
				public void run() {
					notifyLocation(location);
				}
			});
		}
	}

	void stop() {
		if (!started) {
			return;
		}
		started = false;
		LocationManager manager = getSystemManager();
		if (manager != null) {
			manager.removeUpdates(systemListener);
		}
	}

	private LocationManager getSystemManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void notifyLocation(Location location) {
		if (!started || location == null) {
			return;
		}
		List<LocationListener> copy;
		synchronized (this) {
			copy = new ArrayList<LocationListener>(listeners);
		}
		for (LocationListener listener : copy) {
			listener.onLocationChanged(location);
		}
	}
}
