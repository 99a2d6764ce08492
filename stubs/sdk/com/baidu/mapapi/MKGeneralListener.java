/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService implements.
 */
package com.baidu.mapapi;

/**
 * 地图引擎的网络状态和授权结果
 */
public interface MKGeneralListener {

	public void onGetNetworkState(int iError);

	public void onGetPermissionState(int iError);
}
