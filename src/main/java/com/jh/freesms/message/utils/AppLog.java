package com.jh.freesms.message.utils;

import android.util.Log;

/**
 * 消息模块的日志，内容为 null 时输出 "null"（android.util.Log 不接受 null）
 */
public class AppLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
