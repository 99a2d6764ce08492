package com.jh.common.cache;

import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.net.JHIOException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件缓存：按类型存放在应用目录下的 cache 子目录中
 */
public class FileCache {

	/**
	 * 缓存文件的类型，各对应一个目录
	 */
	public enum FileEnum {
		IMAGE, TEMP, SMS_AUDIO
	}

	private static FileCache instance;

	public FileCache() {
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * 类型对应的目录，以分隔符结尾
	 */
	public String getDir(FileEnum fileEnum) {
		File dir = new File(AppSystem.getInstance().getAppDirPath() + File.separator + "cache",
				fileEnum.name().toLowerCase());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 网络文件在本地的缓存路径（不带扩展名，文件名由url生成）
	 */
	public String getLocalFileAbsoluteName(String url, FileEnum fileEnum) {
		return getDir(fileEnum) + urlToFileName(url);
	}

	/**
	 * 文件名或url在本地的缓存路径；url按 getLocalFileAbsoluteName 生成文件名
	 */
	public String getLocalFile(String name, FileEnum fileEnum) {
		if (isUrl(name)) {
			return getLocalFileAbsoluteName(name, fileEnum);
		}
		return getDir(fileEnum) + name;
	}

	/**
	 * 在类型目录下新建一个空的临时文件
	 * 
	 * @return 文件路径
	 */
	public String createTempFile(FileEnum fileEnum) {
		String suffix;
		switch (fileEnum) {
		case IMAGE:
			suffix = ".jpg";
			break;
		case SMS_AUDIO:
			suffix = ".amr";
			break;
		default:
			suffix = ".tmp";
			break;
		}
		try {
			File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix,
					new File(getDir(fileEnum)));
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new JHIOException(e);
		}
	}

	public String createTempFile() {
		return createTempFile(FileEnum.TEMP);
	}

	/**
	 * 取网络文件：本地已有时直接返回路径，否则开始下载，下载完成后通知 listener
	 * 
	 * @return 本地路径
	 */
	public String getFileFromUrl(String url, FileEnum fileEnum, DownloadListener listener) {
		String localPath = getLocalFileAbsoluteName(url, fileEnum);
		if (!new File(localPath).exists()) {
			DownloadService.getInstance().executeDownloadTask(url, localPath, listener);
		}
		return localPath;
	}

	/**
	 * 消息附件（语音、图片）的本地路径，与语音文件放在一起
	 */
	public String urlToFileAbsolutePath(String url) {
		return getLocalFileAbsoluteName(url, FileEnum.SMS_AUDIO);
	}

	/**
	 * 清除所有缓存文件
	 */
	public void clear() {
		for (FileEnum fileEnum : FileEnum.values()) {
			deleteChildren(new File(getDir(fileEnum)));
		}
	}

	private void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteChildren(file);
			}
			file.delete();
		}
	}

	private boolean isUrl(String name) {
		return name.indexOf('/') >= 0 || name.indexOf('?') >= 0 || name.indexOf(':') >= 0;
	}

	// url 的 MD5 作为文件名
	private String urlToFileName(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
