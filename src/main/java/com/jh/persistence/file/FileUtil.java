package com.jh.persistence.file;

import java.io.File;
import java.io.IOException;

/**
 * @Description sd卡文件操作
 */
public class FileUtil {

	/**
	 * 在sd卡上创建文件，不存在的上级目录一并创建
	 * @param path 文件的完整路径
	 * @return 文件
	 */
	public static File createSdcardFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
