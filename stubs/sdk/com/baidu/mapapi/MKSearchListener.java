/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members that
 * com.jh.common.location.LocationService implements. The stand-in's MKSearch only does reverse
 * geocoding, so only onGetAddrResult is ever called.
 */
package com.baidu.mapapi;

/**
 * 检索结果的监听器
 */
public interface MKSearchListener {

	public void onGetAddrResult(MKAddrInfo result, int iError);

	public void onGetPoiResult(MKPoiResult result, int type, int iError);

	public void onGetBusDetailResult(MKBusLineResult result, int iError);

	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	public void onGetSuggestionResult(MKSuggestionResult result, int iError);

	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
