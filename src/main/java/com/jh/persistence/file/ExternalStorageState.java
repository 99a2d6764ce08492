package com.jh.persistence.file;

import android.os.Environment;

/**
 * @Description 外部存储（sd卡）状态
 */
public class ExternalStorageState {

	/**
	 * @return sd卡已挂载并且可以写入时返回 true
	 */
	public static boolean canWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
