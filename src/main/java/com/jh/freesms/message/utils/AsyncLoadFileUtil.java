package com.jh.freesms.message.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jh.app.util.ImageFactory;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.download.DownloadListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息附件（图片、语音、名片）的本地文件和异步加载。
 * 网络文件下载后缓存在 FileCache 中，以 url 生成文件名
 */
public class AsyncLoadFileUtil {

	private static final String TAG = "AsyncLoadFileUtil";

	/** showImage：在控件中显示图片 */
	private static final int SHOW_PICTURE = 1;
	/** showImage：控件是下载中的提示，下载完后隐藏 */
	private static final int SHOW_LOADING = 2;

	/** 图片缩略图的边长 */
	private static final int THUMBNAIL_SIZE = 200;

	/** 下载提示转一圈的时间 */
	private static final long ROTATE_DURATION = 1000;

	/**
	 * 存储空间不足，不能下载
	 */
	public static class StorageFullException extends Exception {
		private static final long serialVersionUID = 1L;

		public StorageFullException() {
			super("storage is full");
		}
	}

	private static AsyncLoadFileUtil instance;

	// 下载中的提示控件 -> 文件url，下载成功后 DownAndUpServerFile 隐藏它们
	private final Map<ImageView, String> imageViews = new ConcurrentHashMap<ImageView, String>();
	// 显示图片的控件 -> 图片地址，只在主线程使用；控件复用后以最新的为准
	private final Map<ImageView, String> pictureViews = new WeakHashMap<ImageView, String>();
	// 图片地址 -> 缩略图
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private AsyncLoadFileUtil() {
	}

	public static synchronized AsyncLoadFileUtil getInstance() {
		if (instance == null) {
			instance = new AsyncLoadFileUtil();
		}
		return instance;
	}

	/**
	 * 是否网络地址
	 */
	public static boolean isHttpUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 是否本机文件路径
	 */
	public static boolean isJHPath(String path) {
		return !TextUtils.isEmpty(path) && path.trim().startsWith(File.separator);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 网络文件在本地的缓存路径（与 DownAndUpServerFile 下载保存的位置相同），文件不一定已存在
	 * 
	 * @return url 为空时返回 null
	 */
	public static String urlToFileAbsolutePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return FileCache.getInstance().urlToFileAbsolutePath(url);
	}

	/**
	 * 本地是否已有该文件：网络地址看缓存，本机路径看文件本身
	 */
	public static boolean checkLocalHashFile(String path) {
		File file = getLocalFile(path);
		return file != null && file.isFile() && file.length() > 0;
	}

	/**
	 * 取本地文件；本地没有的网络文件开始下载
	 * 
	 * @return 本地还没有时返回 null
	 */
	public static File getAndDownLocalHashFile(String url) {
		if (checkLocalHashFile(url)) {
			return getLocalFile(url);
		}
		if (isHttpUrl(url)) {
			DownAndUpServerFile.getInstance().executeDownFile(url);
		}
		return null;
	}

	/**
	 * 同 getAndDownLocalHashFile，存储空间不足时不下载
	 * 
	 * @throws StorageFullException 本地没有该文件且存储空间不足
	 */
	public static File getAndDownLocalHashFileNew(String url) throws StorageFullException {
		if (checkLocalHashFile(url)) {
			return getLocalFile(url);
		}
		if (JHExternalStorage.isFull()) {
			throw new StorageFullException();
		}
		if (isHttpUrl(url)) {
			DownAndUpServerFile.getInstance().executeDownFile(url);
		}
		return null;
	}

	// 网络地址对应缓存文件，本机路径就是文件本身
	private static File getLocalFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (isHttpUrl(path)) {
			return new File(urlToFileAbsolutePath(path));
		}
		return new File(path.trim());
	}

	/**
	 * 下载中显示提示的控件和文件url
	 */
	public Map<ImageView, String> getImageViews() {
		return imageViews;
	}

	/**
	 * 显示文件（在主线程调用）
	 * 
	 * @param url 网络地址或本机路径
	 * @param imageView 控件
	 * @param type 1：在控件中显示图片，本地没有时先下载；2：控件是下载中的提示，本地没有时显示并下载，下载完隐藏
	 */
	public void showImage(String url, ImageView imageView, int type) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (type == SHOW_LOADING) {
			removeFinishedLoading();
			if (isHttpUrl(url) && !checkLocalHashFile(url)) {
				imageViews.put(imageView, url);
				imageView.setVisibility(View.VISIBLE);
				refreshTVAnimation(imageView);
				DownAndUpServerFile.getInstance().executeDownFile(url);
			} else {
				imageViews.remove(imageView);
				stoprefreshTV(imageView);
				imageView.setVisibility(View.GONE);
			}
			return;
		}
		if (type != SHOW_PICTURE) {
			AppLog.e(TAG, "unknown type " + type);
			return;
		}
		pictureViews.put(imageView, url);
		imageView.setImageDrawable(null);
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (isHttpUrl(url) && !checkLocalHashFile(url)) {
			downloadPicture(url, imageView);
		} else {
			loadPicture(url, imageView);
		}
	}

	/**
	 * 清除图片缓存和记录的控件
	 */
	public void clearImageCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
		imageViews.clear();
		pictureViews.clear();
	}

	/**
	 * 下载或发送中的提示开始旋转
	 */
	public static void refreshTVAnimation(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Animation current = imageView.getAnimation();
		if (current != null && current.hasStarted() && !current.hasEnded()) {
			return;
		}
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(ROTATE_DURATION);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotate);
	}

	/**
	 * 停止提示的旋转
	 */
	public static void stoprefreshTV(ImageView imageView) {
		if (imageView != null) {
			imageView.clearAnimation();
		}
	}

	// 去掉已下载完的提示控件
	private void removeFinishedLoading() {
		for (Iterator<Map.Entry<ImageView, String>> it = imageViews.entrySet().iterator(); it.hasNext();) {
			if (checkLocalHashFile(it.next().getValue())) {
				it.remove();
			}
		}
	}

	private Bitmap getCachedBitmap(String url) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	private void downloadPicture(final String url, final ImageView imageView) {
		DownAndUpServerFile.getInstance().executeDownFile(url, new DownloadListener() {
			@Override
			public void success(String srcUrl, String saveLocation) {
				loadPicture(url, imageView);
			}

			@Override
			public void failed(String srcUrl, Exception e) {
				AppLog.e(TAG, "download picture failed: " + srcUrl);
			}

			@Override
			public void setDownloadedSize(float downloadedSize) {
				// 图片不显示下载进度
			}

			@Override
			public void setDownAllSize(float downAllSize) {
				// 图片不显示下载进度
			}
		});
	}

	// 后台读出缩略图，显示到仍然对应该地址的控件上
	private void loadPicture(final String url, final ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = getLocalFile(url);
				if (file == null || !file.isFile()) {
					AppLog.e(TAG, "picture file not found: " + url);
					return;
				}
				final Bitmap bitmap;
				try {
					bitmap = ImageFactory.getFileBitmap(file.getAbsolutePath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE, null);
				} catch (RuntimeException e) {
					AppLog.e(TAG, "read picture failed: " + url + " " + e);
					return;
				}
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pictureViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
