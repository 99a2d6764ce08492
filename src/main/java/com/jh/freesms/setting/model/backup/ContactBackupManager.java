package com.jh.freesms.setting.model.backup;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.login.ILoginService;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.setting.ui.activity.BackupTask;
import com.jh.freesms.setting.ui.activity.RecoverTask;
import com.jh.net.NetStatus;

/**
 * 通讯录备份恢复管理，备份和恢复在后台线程中执行，同一时间只执行一个任务
 *
 */
public class ContactBackupManager {

	private static ContactBackupManager instance;

	private Context context;

	/**
	 * 备份配置
	 */
	public BackupConfig backupConfig;

	/**
	 * 是否有备份或恢复任务正在执行
	 */
	private boolean isRunning;

	private Handler handler = new Handler(Looper.getMainLooper());

	private ContactBackupManager(Context context) {
		Context appContext = context.getApplicationContext();
		this.context = appContext != null ? appContext : context;
		backupConfig = new BackupConfig();
	}

	public static synchronized ContactBackupManager getInstance() {
		return getInstance(AppSystem.getInstance().getContext());
	}

	public static synchronized ContactBackupManager getInstance(Context context) {
		if (instance == null) {
			instance = new ContactBackupManager(context);
		}
		return instance;
	}

	private synchronized boolean startTask() {
		if (isRunning) {
			return false;
		}
		isRunning = true;
		return true;
	}

	private synchronized void finishTask() {
		isRunning = false;
	}

	/**
	 * 执行备份任务，完成后关闭进度框
	 */
	public void excuteBackup(final Dialog dialog, final BackupTask task) {
		if (!startTask()) {
			BaseToast.getInstance(context, "正在备份或恢复通讯录，请稍候").show();
			dismiss(dialog);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean result = task.doBackup();
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishTask();
						// 用户取消时进度框已关闭
						if (!task.isStopped()) {
							if (result) {
								BaseToast.getInstance(context, "通讯录备份成功，共备份" + task.getContactNum() + "个联系人").show();
							} else {
								BaseToast.getInstance(context, "通讯录备份失败，请稍后再试").show();
							}
							dismiss(dialog);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 执行恢复任务，完成后关闭进度框
	 */
	public void excuteRecover(final Dialog dialog, final RecoverTask task) {
		if (!startTask()) {
			BaseToast.getInstance(context, "正在备份或恢复通讯录，请稍候").show();
			dismiss(dialog);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean result = task.doRecover();
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishTask();
						if (!task.isStopped()) {
							if (result) {
								BaseToast.getInstance(context, "通讯录恢复成功，共恢复" + task.getContactNum() + "个联系人").show();
							} else {
								BaseToast.getInstance(context, "通讯录恢复失败，请稍后再试").show();
							}
							dismiss(dialog);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 按备份设置自动备份：自动备份时有网即备份，WiFi自动备份时只在WiFi下备份，手动备份时不备份
	 */
	public void autoExcuteBackup() {
		if (!ILoginService.getIntance().isUserLogin()) {
			return;
		}
		BackupConfig.BackupTypeEnum type = backupConfig.getBackupTypeEnum();
		if (type == BackupConfig.BackupTypeEnum.MANUAL) {
			return;
		}
		if (!NetStatus.hasNet(context)) {
			return;
		}
		if (type == BackupConfig.BackupTypeEnum.WIFI_AUTO && !isWifiConnected()) {
			return;
		}
		if (!JHExternalStorage.canWrite() || JHExternalStorage.isFull()) {
			return;
		}
		if (!startTask()) {
			return;
		}
		String fileName = String.valueOf(System.currentTimeMillis());
		String filePath = CacheManager.getInstance().getFileCache()
				.getDir(FileCache.FileEnum.TEMP) + fileName;
		final BackupTask task = new BackupTask(filePath, fileName, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				if (ContactBook.getInstance().getAllContactCount() > 0) {
					result = task.doBackup();
				}
				final boolean success = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishTask();
						if (success) {
							// 没有界面监听，在这里记录本次备份
							backupConfig.setLastBackupTime(System.currentTimeMillis());
							backupConfig.setBackPeopleCount(task.getContactNum());
						}
					}
				});
			}
		}).start();
	}

	private boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
