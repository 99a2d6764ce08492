/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the fields that
 * com.jh.common.location.LocationService reads.
 */
package com.baidu.mapapi;

/**
 * 地址反查的结果
 */
public class MKAddrInfo {

	/** 反查的坐标 */
	public GeoPoint geoPt;
	/** 地址 */
	public String strAddr;
}
