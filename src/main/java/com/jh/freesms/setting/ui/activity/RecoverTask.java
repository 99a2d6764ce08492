/*
 * Restores the contact book from the latest backup in three stages run by doRecover: it downloads
 * the archive to a temp file, unzips it and imports each ContactEntity from its JSON, then reports
 * the final contact count. Progress travels as Messages to the handler, which maps downloaded
 * bytes to 0–2%, imported contacts to 2–99% and success to 100% on the listener. The status field
 * is the shared stop flag: stop() sets it, and each stage checks isStopped() between steps, so
 * work ends at the next check rather than at once.
 */
package com.jh.freesms.setting.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.FileUtil;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.exception.JHException;
import com.jh.freesms.bean.RecoverContactDTO;
import com.jh.freesms.contact.dao.local.PhoneContactOperator;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 恢复任务
 *
 */
public class RecoverTask {
	/**
	 * 通讯录恢复状态为已停止
	 */
	static final int STOPPED = 0;
	/**
	 * 下载文件
	 */
	private static final int DOWNLOADING_FILE = 1;
	/**
	 * 恢复成功
	 */
	private static final int SUCCESS = 2;
	/**
	 * 恢复通讯录
	 */
	private static final int RECOVER_CONTACT = 3;
	/**
	 * 恢复任务已取消
	 */
	private static final int CANCEL = 4;
	
	/**
	 * Read chunk size in bytes; each chunk read posts one download progress message.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;

	private BackupRecoverListener listener;

	/**
	 * Bytes written so far, summed over every chunk; the handler divides it by fileSize.
	 */
	private long downloadedSize = 0;

	/**
	 * Entity count of the backup JSON, set before import starts so RECOVER_CONTACT percentages
	 * have a divisor, then overwritten with what recoverContactBook returns.
	 */
	private int contactNum;

	private long fileSize;

	private RecoverContactDTO lastBackupInfo;
	/**
	 * 状态
	 */
	private int status = -1;

	/**
	 * lastBackupInfo may be null; doRecover then loads it itself.
	 */
	public RecoverTask(BackupRecoverListener listener, RecoverContactDTO lastBackupInfo) {
		this.listener = listener;
		this.lastBackupInfo = lastBackupInfo;
	}

	/**
	 * 停止恢复
	 */
	public void stop() {
		// The flag is set first so that later isStopped() checks and still-queued handler messages
		// see the stop; ContactBook is told separately so its own import work can end.
		status = STOPPED;
		ContactBook.getInstance().stopRecover();
	}

	/**
	 * 是否已停止恢复
	 * 
	 * @return
	 */
	public boolean isStopped() {
		return status == STOPPED;
	}

	/**
	 * Returns true only when download, import and the SUCCESS message all complete without a stop;
	 * a missing or unbackup record, a stop, or any exception gives false.
	 */
	public boolean doRecover() {
		try {
			if (lastBackupInfo == null) {
				lastBackupInfo = ContactsBackupsActivity.loadLastBackupInfo();
			}
			if (lastBackupInfo == null || lastBackupInfo.isUnbackup()) {
				return false;
			}
			// The download target is a fresh temp file, which recoverContactBook deletes in its
			// finally block.
			String localSavePath = CacheManager.getInstance().getFileCache()
					.createTempFile();
			// 下载备份文件到本地
			downloadBackupFile(localSavePath);
			// A stop during download skips the import and returns false. The unzip folder below is
			// named with the current time in milliseconds, so each run unpacks into its own
			// directory.
			if (!isStopped()) {
				// 解压下载好的压缩包，新建解压所在文件夹
				String unzipFileDirectory = CacheManager.getInstance()
						.getFileCache().getDir(FileCache.FileEnum.TEMP)
						+ System.currentTimeMillis() + "/";
				contactNum = recoverContactBook(localSavePath, unzipFileDirectory);
				if (!isStopped()) {
					int allContactCount = ContactBook.getInstance().getAllContactCount();
					/** 恢复完成,回传通讯录信息 */
					Message msg = new Message();
					msg.what = SUCCESS;
					// The payload is the whole local contact count after import; the handler uses
					// SUCCESS only to show 100.
					msg.obj = allContactCount;
					handler.sendMessage(msg);

					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 下载备份文件到本地
	 * 
	 * @param localSavePath
	 * @throws Exception
	 */
	private void downloadBackupFile(String localSavePath) throws Exception {
		// 网络请求
		JHHttpClient client = new JHHttpClient();
		// 设置读取或连接超时
		client.setConnectTimeout(150 * 1000);

		OutputStream output = null;
		File file = new File(localSavePath);

		// Parent folders are made first so that createNewFile does not fail on a missing
		// directory.
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// 保存文件的流
			output = new FileOutputStream(file);

			// 获取文件的流
			JHHttpClient.HttpContent content = client
					.getContent(lastBackupInfo.getContactDataUrl());
			InputStream input = content.getStream();
			// Response length, used by the handler as the full size for the download stage.
			fileSize = content.getContentLength();
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int len;
			while ((len = input.read(buffer)) != -1) {
				// Checked once per chunk: on stop the partial file is removed and a CANCEL message
				// posted, and the caller then sees isStopped() as true.
				if (isStopped()) {
					file.delete();/* 清除下载 */
					Message msg = new Message();/* 回传数据 */
					msg.what = CANCEL;
					handler.sendMessage(msg);
					return;
				}
				output.write(buffer, 0, len);
				downloadedSize += len;
				/* 刷新进度条 */
				Message msg = new Message();
				msg.what = DOWNLOADING_FILE;
				msg.obj = downloadedSize;
				handler.sendMessage(msg);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					// ignore
				}
		}

	}

	public int getContactNum() {
		return contactNum;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this task; messages are handled later, which is why each case checks isStopped() again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOADING_FILE:
				/* 刷新下载进度条 */
				if (!isStopped()) {
					long currSize = Long.valueOf(msg.obj.toString()); /* 取当前下载的大小 */
					// The download fills the first 2% of the bar: currSize * 2 / fileSize, so 500
					// of 1000 bytes gives 1.
					double f = currSize * 0.02 * 100 / fileSize; /* 获取下载的百分比的进度 */
					listener.setProgress(new Float(f).intValue());
				}

				break;
			case SUCCESS:
				if (!isStopped()) {
					/* 恢复完成 */
					listener.setProgress(100);
				}
				break;
			case RECOVER_CONTACT:
				/* 恢复导入联系人 */
				if (!isStopped()) {
					long recoveredContactNum = Long.valueOf(msg.obj.toString());/* 取当前导入的联系人个数 */
					// Import fills 97% after the 2% download share: 40 of 80 contacts gives 48.5,
					// truncated to 48, plus 2 shows 50.
					double f = recoveredContactNum * 0.97 * 100 / contactNum;/* 获取恢复的百分比的进度 */
					// 更新进度条
					listener.setProgress(new Float(f).intValue() + 2);
				}
				break;
			}
		};
	};

	/**
	 * 执行解压文件的操作,
	 * 
	 * @param filePath
	 *            文件路径
	 * 
	 */
	public int recoverContactBook(String filePath, String unzipDirectory) {

		// Returns the full entity count on success, the count reached when a stop breaks the loop,
		// or 0 on an earlier stop; exceptions are rethrown as JHException after cleanup.
		int result = 0;
		FileUtil.unzip(filePath, unzipDirectory);

		if (isStopped()) {
			return 0;
		}
		// The archive must hold contactBook.json at the top of the unzip folder, with all contacts
		// as one JSON array on its first line.
		String unzipfilePath = unzipDirectory + "contactBook.json";
		BufferedReader reader = null;
		File file = new File(unzipfilePath);
		try {
			reader = new BufferedReader(new FileReader(file));
			// 读取第一行contactEntities内容
			String content = reader.readLine();
			// The empty array only supplies the ContactEntity[] class for Gson to parse into.
			ContactEntity[] entitysType = new ContactEntity[0];
			ContactEntity[] allEntity = GsonUtil.parseMessage(content,
					entitysType.getClass());
			if (isStopped()) {
				return 0;
			}
			contactNum = allEntity.length;
			// 在本地获取所有普通联系人和其分组信息
			ContactBook.getInstance().getGroupIdAndNamesMaps().clear();
			ContactBook.getInstance().getAllContactInfos(AppSystem.getInstance().getContext());
			ContactBook.getInstance().getAllContactOtherInfos(AppSystem.getInstance().getContext());
			if(ContactBook.getInstance().getGroupIdAndNamesMaps().size()==0){
				ContactBook.getInstance().setGroupIdAndNamesMaps(PhoneContactOperator.getInstance(AppSystem.getInstance().getContext()).getAllGroupIds());
			}
			
			for(ContactEntity entity:allEntity){
				ContactBook.getInstance().retrievalContactInfo(entity);
				result++;
				if (isStopped()) {
					return result;
				}
				/* 刷新恢复导入进度条 */
				if (result % 20 == 0) {
					Message msg = new Message();
					msg.what = RECOVER_CONTACT;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}

			// The remaining unzipped files go to the audio path, and the return value becomes the
			// full entity count.
			FileUtil.moveFile(unzipDirectory, AppSystem.getInstance().getAudioPath());
			result = allEntity.length;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException(e);
		} finally {
			// Runs on success, stop and failure alike: the JSON file and the downloaded archive
			// are deleted in every case.
			if (file.exists()) {
				file.delete();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {// ignore
				}
			}
			File compressedFile = new File(filePath);
			if (compressedFile.exists()) {
				compressedFile.delete();
			}
		}

		return result;
	}
}
