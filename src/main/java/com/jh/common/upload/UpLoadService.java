/*
 * Uploads local files to a file server one piece at a time and reports progress, success or
 * failure to an UploadListener on the main thread. The singleton holds taskMap, keyed by local
 * path, and the bounded taskQueue. executeUploadTask starts UploadAndroidService, replaces any
 * task for the same path and enqueues a new UploadTask, while synExecuteUploadTask runs a task on
 * the caller's thread. Each UploadTask reads the file in MAX_BUFFER_SIZE pieces and sends them
 * through uploadFilePiece, building each request URL from the previous reply. Results reach a
 * main-looper Handler as Messages that carry an UploadMessage.
 */
package com.jh.common.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传的核心类，封装上传动作
 * 
 */
public class UpLoadService {
	public static final String PREFIX = "http://files.example/FileServer.UI/FileManage/GetFile?fileURL=";
	public static final String UPLOAD_SERVICE_URL = "http://files.example/FileServer.SV.FileSV.svc/UploadFile";
	private final String UPLOADED_SIZE = "uploadedSize";
	private final String All_SIZE = "allFileSize";
	/**
	 * 100 * 1024 = 102400 bytes per piece. A 250000-byte file is sent as pieces of 102400, 102400
	 * and 45200 bytes, starting at offsets 0, 102400 and 204800.
	 */
	private static final int MAX_BUFFER_SIZE = 100 * 1024;
	/**
	 * Maps a local path to its registered task. executeUploadTask replaces any earlier entry, so
	 * each path has at most one registered task.
	 */
	private Map<String, UploadTask> taskMap = new HashMap<String, UploadTask>(0);
	/**
	 * Capacity 100. offer does not block, and when the queue is full the new task is not queued.
	 */
	private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(
			100);

	private static UpLoadService instance;

	private UpLoadService() {
	}

	/**
	 * Creates the single instance lazily, on the first call.
	 */
	public static UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	/**
	 * 添加上传任务 filePath:file对象的路径 fileName:上传的文件名
	 */
	public synchronized void executeUploadTask(String filePath, String fileName)
			throws UploadException {
		executeUploadTask(filePath, fileName, null);
	}

	public synchronized void executeUploadTask(String filePath,
			String fileName, UploadListener listener) throws UploadException {
		Intent intent = new Intent(AppSystem.getInstance().getContext(),
				UploadAndroidService.class);
		AppSystem.getInstance().getContext().startService(intent);
		// Cancels and unregisters any earlier task for the same path before registering the new
		// one, so submitting a path again restarts its upload from the first piece.
		stopUpload(filePath);
		UploadTask task = new UploadTask(filePath, fileName, listener);
		taskMap.put(filePath, task);
		taskQueue.offer(task);
	}

	/**
	 * @Description 同步上传
	 * @param filePath
	 * @param fileName
	 * @param listener
	 */
	public void synExecuteUploadTask(String filePath, String fileName,
			UploadListener listener) {
		// Runs on the caller's thread and returns after the last piece is sent or one fails. The
		// task is never put in taskMap, so stopUpload cannot reach it. Callbacks still go through
		// the main-thread handler, so a caller on the main thread receives them only after run
		// returns.
		UploadTask task = new UploadTask(filePath, fileName, listener);
		task.run();
	}

	/**
	 * 停止上传
	 */
	public synchronized void stopUpload(String localPath) {
		// Drops a queued task before it runs. A running task sees STOPPED before its next piece,
		// but a piece already being sent still finishes and may post progress.
		UploadTask task = taskMap.remove(localPath);
		taskQueue.remove(task);
		if (task != null) {
			task.stop();
		}
	}

	/**
	 * 是否有上传任务
	 */
	public boolean hasTask(String localPath) {
		// True from submission until the task is stopped or one of its pieces fails. A completed
		// upload leaves its entry in place.
		return taskMap.get(localPath) != null;
	}

	/**
	 * Returns the live queue, not a copy. Tasks offered by executeUploadTask run only when
	 * something takes them from this queue.
	 */
	public BlockingQueue<Runnable> getTaskQueue() {
		return taskQueue;
	}

	class UploadTask implements Runnable {

		static final int STOPPED = 0;
		static final int STARTED = 2;
		/**
		 * Starts at -1. Only stop changes it, and run checks only for STOPPED.
		 */
		private int status = -1;
		private String filePath;
		private UploadListener listener;
		private String fileName;
		private static final int UPLOAD_SUCCESS = 1;
		private static final int UPLOAD_FAILED = 3;
		private static final int UPLOAD_CANCEL = 4;
		private static final int UPLOADING = 2;

		/**
		 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
		 * runs the task.
		 */
		private Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The listener is taken from the UploadMessage, not from the task field.
				UploadMessage obj = (UploadMessage) msg.obj;
				UploadListener listener = obj.getListener();
				switch (msg.what) {
				case UPLOAD_SUCCESS:
					Bundle successBundle = msg.getData();
					String filePath = successBundle.getString("filePath");
					String uploadPath = successBundle.getString("uploadPath");
					if (listener != null) {
						listener.success(filePath, uploadPath);
					}
					break;
				case UPLOADING:
					Bundle bundle = msg.getData();
					bundle.getString("filePath");
					bundle.getString("uploadPath");
					long uploadedSize = bundle.getLong(UPLOADED_SIZE);
					long allFileSize = bundle.getLong(All_SIZE);
					if (listener != null) {
						listener.setUploadedSize(uploadedSize);
						listener.setUpAllSize(allFileSize);
					}
					break;
				case UPLOAD_FAILED:
					Exception exception = obj.getException();
					String partFilePath = msg.getData().getString("filePath");
					if (listener != null) {
						listener.failed(partFilePath, exception);
					}
					break;
				default:
					break;
				}
			}
		};

		public UploadTask(String filePath, String fileName,
				UploadListener listener) {
			this.filePath = filePath;
			this.fileName = fileName;
			this.listener = listener;
		}

		/**
		 * Sets the flag that run checks before each piece. Removing filePath again does no harm
		 * when stopUpload has already removed it.
		 */
		void stop() {
			status = STOPPED;
			taskMap.remove(filePath);
		}

		/**
		 * 按MAX_BUFFER_SIZE大小切分文件并逐片上传
		 */
		public void run() {
			File file = new File(filePath);
			// A missing path or a directory ends the task with no listener callback. An empty file
			// also posts nothing, because the first read returns -1.
			if (!file.exists() || !file.isFile()) {
				return;
			}
			InputStream is = null;
			long startPos = 0;
			String uploadUrl = UPLOAD_SERVICE_URL;
			try {
				is = new BufferedInputStream(new FileInputStream(file));
				byte[] b = new byte[MAX_BUFFER_SIZE];
				int len = 0;
				while ((len = is.read(b)) > 0) {
					if (status == STOPPED) {// 已经停止，则不继续上传
						return;
					}
					// A full piece reuses the buffer. A short final piece is copied into an array
					// of exactly len bytes, so stale bytes from the previous read are not encoded.
					byte[] filePiece = b;
					if (len != b.length) {
						filePiece = new byte[len];
						System.arraycopy(b, 0, filePiece, 0, len);
					}
					// 上传文件片，返回一个url，什么都不做，也要用这个url
					uploadUrl = uploadFilePiece(uploadUrl, startPos, filePiece,
							(long) file.length());
					// 继续下一片段上传,如果上传出错，如下情况，则停止上传
					if (uploadUrl == null) {
						// uploadFilePiece has already posted UPLOAD_FAILED, so this only
						// unregisters the task and stops reading.
						stopUpload(filePath);
						return;
					}
					// Advances by the bytes actually sent, so startPos always equals the file
					// offset of the next piece.
					startPos += filePiece.length;
				}
			} catch (FileNotFoundException e1) {
			} catch (IOException e) {
				// A read error ends the upload with only a stack trace; no failed callback is
				// posted.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

		}

		/**
		 * 上传文件片
		 * 
		 * @param url
		 *            第一次传进来的是UPLOAD_SERVICE_URL，之后接收服务器返回
		 * @param startPos
		 *            当前上传的开始点
		 * @param filePiece
		 *            从startPos开始到startPos+MAX_BUFFER_SIZE的码流
		 * @param fileSize
		 *            文件总大小
		 * @return 下一片段的上传地址，或全部上传完成后的文件地址；失败时返回null
		 */
		private String uploadFilePiece(String url, long startPos,
				byte[] filePiece, long fileSize) {
			// Each request carries the piece's offset, the total file size, the upload file name
			// and the piece bytes as Base64.
			FileDTO fileDTO = new FileDTO();
			fileDTO.setStartPosition(startPos);
			fileDTO.setFileSize(fileSize);
			fileDTO.setIsClient(true);
			fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));
			fileDTO.setUploadFileName(fileName);
			FileUploadDTO fileUploadDTO = new FileUploadDTO();
			fileUploadDTO.setFileDTO(fileDTO);
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				// 30 s to connect and 90 s to read, given in milliseconds.
				client.setConnectTimeout(1000 * 30);
				client.setReadTimeout(1000 * 90);
				String request = client.request(url,
						GsonUtil.format(fileUploadDTO));
				// Removes every double quote and turns each pair of backslashes into one. A null
				// reply throws here and is reported as a failure in the catch below.
				String uploadUrl = request.replace("\"", "").replace("\\\\",
						"\\");
				Log.d("uploading", "pos is :" + startPos + " filePiece is :"
						+ filePiece.length + " fileSize is :" + fileSize);
				Message msg = new Message();
				// More data remains when this piece ends before fileSize. For a 250000-byte file,
				// the piece at 102400 ends at 204800 and gives UPLOADING, while the piece at
				// 204800 ends at 250000 and gives UPLOAD_SUCCESS.
				if (filePiece.length + startPos < fileSize) {
					// The next piece goes to UPLOAD_SERVICE_URL, with the URL-encoded reply as its
					// fileUrl parameter.
					uploadUrl = "http://files.example/FileServer.SV.FileSV.svc/UploadFile?fileUrl="
							+ URLEncoder.encode(uploadUrl, "UTF-8");
					msg.what = UPLOADING;
				} else {
					// After the last piece, the result is PREFIX followed by the URL-encoded
					// reply. This is the uploadPath that success receives.
					uploadUrl = "http://files.example/FileServer.UI/FileManage/GetFile?fileURL="
							+ URLEncoder.encode(uploadUrl, "UTF-8");
					msg.what = UPLOAD_SUCCESS;
				}

				Bundle bundle = new Bundle();
				bundle.putString("filePath", this.filePath);
				bundle.putString("uploadPath", uploadUrl);
				// Bytes sent so far, including this piece.
				bundle.putLong(UPLOADED_SIZE, startPos + filePiece.length);
				bundle.putLong(All_SIZE, fileSize);
				msg.setData(bundle);
				msg.obj = new UploadMessage(listener, null);
				handler.sendMessage(msg);
				return uploadUrl;
			} catch (Exception e) {
				// Any exception, whether from the network, encoding or a null reply, posts
				// UPLOAD_FAILED with the exception and returns null so run stops.
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = UPLOAD_FAILED;
				Bundle bundle = new Bundle();
				bundle.putString("filePath", filePath);
				msg.setData(bundle);
				msg.obj = new UploadMessage(listener, e);
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * UploadTask发送Message的obj
	 * 
	 */
	private static class UploadMessage {
		private UploadListener listener;
		private Exception exception;

		public UploadMessage(UploadListener listener, Exception exception) {
			this.listener = listener;
			this.exception = exception;
		}

		public UploadListener getListener() {
			return listener;
		}

		public Exception getException() {
			return exception;
		}

	}
}
