package com.jh.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description 日志工具，错误日志同时写入应用私有目录下的 error.log
 */
public class LogUtil {

	private static final String LOG_FILE = "error.log";
	private static final long MAX_SIZE = 512 * 1024;

	private static LogUtil instance;

	private Context context;

	private LogUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LogUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LogUtil(context);
		}
		return instance;
	}

	/**
	 * 输出错误日志
	 * @param tag 标签
	 * @param msg 内容
	 */
	public void error(String tag, String msg) {
		Log.e(tag, msg);
		write(tag, msg);
	}

	/**
	 * 在控制台输出一行
	 */
	public static void println(String msg) {
		System.out.println(msg);
	}

	private synchronized void write(String tag, String msg) {
		File file = new File(context.getFilesDir(), LOG_FILE);
		// 超过大小后重新开始记录
		boolean append = file.length() < MAX_SIZE;
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("LogUtil", "write log failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
