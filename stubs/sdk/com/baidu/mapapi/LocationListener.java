/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService implements.
 */
package com.baidu.mapapi;

import android.location.Location;

/**
 * 位置变化的监听器
 */
public interface LocationListener {

	public void onLocationChanged(Location location);
}
