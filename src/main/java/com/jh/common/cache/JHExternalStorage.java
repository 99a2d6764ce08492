package com.jh.common.cache;

import android.os.Environment;

import com.jh.common.app.application.AppSystem;

import java.io.File;

/**
 * 外部存储（SD卡）的状态
 */
public class JHExternalStorage {

	// 剩余空间低于此值时认为已满
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	/**
	 * SD卡是否已挂载（可读，包括只读）
	 */
	public static boolean isVisible() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean canRead() {
		return isVisible();
	}

	public static boolean canWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 缓存所在存储的剩余空间是否不足：有SD卡时看SD卡，没有时看应用目录（与 FileCache 一致）
	 */
	public static boolean isFull() {
		File dir;
		if (canWrite()) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = new File(AppSystem.getInstance().getAppDirPath());
		}
		return dir.getUsableSpace() < MIN_FREE_SPACE;
	}
}
