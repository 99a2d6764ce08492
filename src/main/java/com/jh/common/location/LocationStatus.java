/*
 * Integer flags marking whether location tracking is ready or stopped.
 */
package com.jh.common.location;

public class LocationStatus {

	// 用于定位开启、停止的标识
	public static final int READY = 0;
	public static final int STOP = 1;
}
