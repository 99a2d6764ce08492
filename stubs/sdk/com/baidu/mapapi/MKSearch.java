/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService calls. reverseGeocode gives back what can be computed
 * on the device: the address from android.location.Geocoder when one is present and finds it,
 * otherwise the coordinates as text.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 检索：这里只有地址反查
 */
public class MKSearch {

	private Context context;
	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @return 是否初始化成功
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null || listener == null) {
			return false;
		}
		this.context = manager.getContext();
		this.listener = listener;
		return true;
	}

	/**
	 * 根据坐标反查地址，结果在主线程通过 MKSearchListener.onGetAddrResult 返回
	 * @return 0 表示检索已发出，-1 表示未初始化
	 */
	public int reverseGeocode(final GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = findAddress(point);
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onGetAddrResult(info, 0);
					}
				});
			}
		}, "MKSearch").start();
		return 0;
	}

	/**
	 * 用系统的 Geocoder 查地址，查不到时返回坐标文字
	 */
	private String findAddress(GeoPoint point) {
		double latitude = point.getLatitudeE6() / 1E6;
		double longitude = point.getLongitudeE6() / 1E6;
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(latitude, longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					String text = addressText(addresses.get(0));
					if (text.length() > 0) {
						return text;
					}
				}
			} catch (Exception e) {
				// 没有网络或服务不可用时用坐标
			}
		}
		return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
	}

	private String addressText(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			if (line != null) {
				text.append(line);
			}
		}
		return text.toString();
	}
}
