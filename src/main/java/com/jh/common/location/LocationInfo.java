package com.jh.common.location;

import java.util.List;

/**
 * 一次定位的结果
 */
public class LocationInfo {

	// 定位时间
	private String time;
	// 精度，单位米
	private String range;
	// 速度，单位米/秒
	private String velocity;
	private double latitude;
	private double longitude;
	// 反查得到的地址
	private List<String> addresses;
	// 位置提供者，见 LocationService.getProviderType
	private int provider;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddresses(List<String> addresses) {
		this.addresses = addresses;
	}

	public int getProvider() {
		return provider;
	}

	public void setProvider(int provider) {
		this.provider = provider;
	}
}
