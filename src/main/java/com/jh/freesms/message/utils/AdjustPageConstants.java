package com.jh.freesms.message.utils;

/**
 * 用于控制页面单元跳转到的位置
 * 
 */
public class AdjustPageConstants {
	
	/** 跳转到屏幕左边 */
	public static final int LEFT_POSITION = 0;
	
	/** 跳转到屏幕中间 */
	public static final int CENTER_POSITION = 1;
	
	/** 跳转到屏幕右边 */
	public static final int RIGHT_POSITION = 2;

}
