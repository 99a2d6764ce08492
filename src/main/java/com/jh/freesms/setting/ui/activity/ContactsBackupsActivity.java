/*
 * Shows how many contacts are in the address book and how many are in the user's last server
 * backup, and lets a logged-in user upload a new backup or restore from it. updatePageView fetches
 * both counts in a BaseTask when lastBackupInfo is null, and otherwise reuses the cached server
 * reply. uploadBackup and downloadBackup open one shared progress dialog and hand a task to
 * ContactBackupManager. Dismissing that dialog stops any running task, clears the cache so the
 * counts are fetched again, and sends a broadcast. If the user is not logged in, a tap opens
 * LoginActivity, and onActivityResult resumes the chosen action.
 */
package com.jh.freesms.setting.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.ContactRecoverDTO;
import com.jh.freesms.bean.RecoverContactDTO;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.setting.model.backup.ContactBackupManager;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

/**
 * 
 * 到服务端备份联系人
 **/

public class ContactsBackupsActivity extends BaseCollectActivity {

	/**
	 * 备份恢复屏幕进度dialog
	 */
	private Dialog processDialog;

	/**
	 * 备份恢复屏幕进度bar
	 */
	private ProgressBar processBar;

	/**
	 * 备份恢复进度百分比
	 */
	private TextView processPercentage;

	/**
	 * 进度条布局
	 */
	private View backOrreceoverView;
	/**
	 * Spinners shown in place of the two count views while updatePageView's task is loading.
	 */
	private ProgressBar backupcontactProgressbar, recoverProgressbar;
	/**
	 * 用于备份联系人的任务
	 */
	private BackupTask backupTask;
	/**
	 * 用于恢复联系人的任务
	 */
	private RecoverTask recoverTask;

	/**
	 * Set to this in onCreate; listeners, toasts and dialogs use it, so it is null before
	 * onCreate.
	 */
	private Context context;

	public static final int GET_RECOVER_URL = 0X00000001;

	public static final int DOBACKUP = 0X00000002;

	/**
	 * 备份联系人数
	 */
	private TextView backupContactNumTextView;

	/**
	 * 恢复联系人数
	 */
	private TextView recoverContactNumTextView;

	/**
	 * Cached server reply for the last backup; null means the counts must be fetched again. It is
	 * also handed to RecoverTask.
	 */
	private RecoverContactDTO lastBackupInfo;

	/**
	 * Guards the start of a restore and the broadcast sent from the dialog's dismiss listener.
	 */
	private Object objectLock = new Object();

	@Override
	public void init() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_backup);

		context = this;

		Button backButton = (Button) findViewById(R.id.contacts_backup_back);
		backButton.setOnClickListener(onClickListener);

		Button configButton = (Button) findViewById(R.id.contactsConfig);
		configButton.setOnClickListener(onClickListener);

		RelativeLayout backupContactView = (RelativeLayout) findViewById(R.id.backupContact);
		backupContactView.setOnClickListener(onClickListener);
		backupContactNumTextView = (TextView) findViewById(R.id.backupContactNum);

		RelativeLayout recoverContactView = (RelativeLayout) findViewById(R.id.recoverContact);
		recoverContactView.setOnClickListener(onClickListener);

		recoverContactNumTextView = (TextView) findViewById(R.id.recoverContactNum);

		backupcontactProgressbar = (ProgressBar) findViewById(R.id.backupcontactProgressbar);
		recoverProgressbar = (ProgressBar) findViewById(R.id.recoverProgressbar);

		// 更新页面显示上次备份数和通讯录上联系人数
		updatePageView();
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every onStart, so the page closes whenever it becomes visible without a
		// logged-in user.
		if (!ILoginService.getIntance().isUserLogin()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here also fires the dismiss listener set in createProgressDialog, which stops
		// any running backup or restore task.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
		super.onDestroy();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.contacts_backup_back:
					finish();
					break;
				case R.id.backupContact:
					// Checks run in this order: network, then login, then a non-empty address
					// book.
					if (NetStatus.hasNet(context)) {
						if (ILoginService.getIntance().isUserLogin()) {
							synchronized (this) {
								// With no local contacts, only a toast is shown and no upload
								// starts.
								if (ContactBook.getInstance().getAllContactCount() > 0) {
									uploadBackup();
								} else {
									BaseToast.getInstance(context, "当前通讯录没有联系人，无法备份")
											.show();
								}
							}
						} else {
							// This request code is matched in onActivityResult to resume the
							// upload after login.
							startActivityForResult(
									new Intent(context, LoginActivity.class),
									1048577);
						}
					} else {
						BaseToast.getInstance(context, getString(R.string.no_net)).show();
					}
					break;
				case R.id.contactsConfig:
					startActivity(new Intent(ContactsBackupsActivity.this,
							BackupConfigActivity.class));
					break;
				case R.id.recoverContact:
					if (NetStatus.hasNet(context)) {
						if (ILoginService.getIntance().isUserLogin()) {
							synchronized (objectLock) {
								downloadBackup();
							}
						} else {
							// A separate request code, so onActivityResult resumes a restore
							// rather than an upload.
							startActivityForResult(
									new Intent(context, LoginActivity.class),
									1048578);
						}
					} else {
						BaseToast.getInstance(context, getString(R.string.no_net)).show();
					}
					break;
			}
		}

	};

	/**
	 * 更新页面显示备份数和恢复数
	 */
	private void updatePageView() {
		// A null cache triggers an asynchronous fetch; otherwise both counts are shown at once
		// from the cache and the live address book.
		if (lastBackupInfo == null) {
			BaseTask backupContactNumTask = new BaseTask()
			{
				String contactNum = "";

				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
					// prepareTask hides both numbers behind spinners until success or fail
					// restores them.
					backupcontactProgressbar.setVisibility(View.VISIBLE);
					recoverProgressbar.setVisibility(View.VISIBLE);
					backupContactNumTextView.setVisibility(View.GONE);
					recoverContactNumTextView.setVisibility(View.GONE);
				}

				@Override
				public void doTask() throws JHException {
					contactNum = String.valueOf(ContactBook.getInstance()
							.getAllContactCount());
					// Storing the reply here lets later calls take the cached branch.
					lastBackupInfo = loadLastBackupInfo();
				}

				@Override
				public void success() {
					super.success();
					backupcontactProgressbar.setVisibility(View.GONE);
					recoverProgressbar.setVisibility(View.GONE);
					backupContactNumTextView.setVisibility(View.VISIBLE);
					recoverContactNumTextView.setVisibility(View.VISIBLE);

					// For example, a stored count of "35" shows 35, "-1" shows query_fail, and a
					// null reply or an empty count also shows query_fail.
					String lastBackUpNum = lastBackupInfo == null ? null : lastBackupInfo.getContactNum();
					int backupNum = 0;
					if (!TextUtils.isEmpty(lastBackUpNum)) {
						backupNum = Integer.valueOf(lastBackUpNum);
						if (backupNum >= 0)
							recoverContactNumTextView.setText(String.valueOf(backupNum));
						else
							recoverContactNumTextView.setText(getString(R.string.query_fail));
					} else {
						recoverContactNumTextView.setText(getString(R.string.query_fail));
					}
					backupContactNumTextView.setText(contactNum);
				}

				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
					backupcontactProgressbar.setVisibility(View.GONE);
					recoverProgressbar.setVisibility(View.GONE);
					backupContactNumTextView.setVisibility(View.VISIBLE);
					recoverContactNumTextView.setVisibility(View.VISIBLE);
					// contactNum keeps its initial empty string if the failure happened before the
					// local count was read.
					backupContactNumTextView.setText(contactNum);
					recoverContactNumTextView.setText(getString(R.string.query_fail));
				}
			};
			excuteTask(backupContactNumTask);
		} else {
			// The local count is read again each time; only the backup count comes from the cache.
			backupContactNumTextView.setText(String.valueOf(ContactBook.getInstance()
					.getAllContactCount()));
			recoverContactNumTextView.setText(lastBackupInfo.getContactNum());

		}
	}

	/**
	 * 查找上次备份的信息
	 */
	public static RecoverContactDTO loadLastBackupInfo() {
		// Posts the logged-in user's id as JSON to RECOVER_URL. If the web client is not
		// initialised, the exception is printed and a null result is passed to parseMessage.
		ContactRecoverDTO userDTO = new ContactRecoverDTO();
		String userId = ILoginService.getIntance().getLoginUserId();
		userDTO.setUserId(userId);
		String result = null;
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(RECOVER_URL, GsonUtil.format(userDTO));
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
		return GsonUtil.parseMessage(result, RecoverContactDTO.class);
	}

	public final static String RECOVER_URL = "http://contact.service.example/ContactDataBakManageBP.svc/Recover";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2000 resumes the action that needed a login.
		if (requestCode == 1048577) {
			if (resultCode == 2000) {
				uploadBackup();
			}
		}
		if (requestCode == 1048578) {
			if (resultCode == 2000) {
				downloadBackup();
			}
		}
	}

	/**
	 * 执行恢复任务
	 */
	protected void downloadBackup() {
		// Without a writable SD card, the method returns without any message.
		if (CardUtil.hasSdcardandWriteable()) {
			if (!NetStatus.hasNet(context)) {
				BaseToast.getInstance(context, getString(R.string.no_net)).show();
			} else if (lastBackupInfo != null && lastBackupInfo.isUnbackup()) {
				BaseToast.getInstance(context, getString(R.string.contact_server_not_fail))
						.show();
			} else {
				// The dialog must be created first, because the listener's setProgress writes into
				// the views this call inflates.
				createProgressDialog(getString(R.string.contact_recover_title));
				recoverTask = new RecoverTask(new BackupRecoverListener() {
					@Override
					public void success(String contactNum) {
						// Clearing the cache on success makes updatePageView fetch fresh counts.
						lastBackupInfo = null;
						recoverTask = null;
						updatePageView();
					}

					@Override
					public void setProgress(int progressValue) {
						processPercentage.setText(progressValue + "%");
						processBar.setProgress(progressValue);
					}
				}, lastBackupInfo);
				ContactBackupManager.getInstance(this).excuteRecover(processDialog, recoverTask);
			}
		}
	}

	/**
	 * 执行备份任务
	 */
	private void uploadBackup() {
		if (CardUtil.hasSdcardandWriteable()) {
			if (!NetStatus.hasNet(context)) {
				BaseToast.getInstance(context, getString(R.string.no_net)).show();
			} else {
				createProgressDialog(getString(R.string.contact_backup_title));
				// 发起上传备份的任务
				String fileName = String.valueOf(System.currentTimeMillis());
				String absoluteFileString = CacheManager.getInstance().getFileCache()
						.getDir(FileCache.FileEnum.TEMP)
						+ fileName;

				// The listener mirrors the restore listener: on success it clears the cache and
				// task, and on each progress update it writes to the dialog.
				backupTask = new BackupTask(absoluteFileString, fileName,
						new BackupRecoverListener() {
							@Override
							public void success(String contactNum) {
								lastBackupInfo = null;
								backupTask = null;
								updatePageView();
							}

							@Override
							public void setProgress(int progressValue) {
								processPercentage.setText(progressValue + "%");
								processBar.setProgress(progressValue);
							}
						});
				ContactBackupManager.getInstance(this).excuteBackup(processDialog, backupTask);
			}
		}
	}

	/**
	 * Reuses one Dialog across runs but inflates a new content view on each call, so processBar
	 * and processPercentage always point at the views currently shown.
	 */
	public void createProgressDialog(String title) {
		if (processDialog == null) {
			processDialog = new Dialog(context, R.style.dialog);
			processDialog.setCancelable(false);
			processDialog.setCanceledOnTouchOutside(false);
		}

		backOrreceoverView = LayoutInflater.from(context).inflate(
				R.layout.contact_backup_process_dialog, null);

		processBar = (ProgressBar) backOrreceoverView
				.findViewById(R.id.contact_backup_processbar);

		processPercentage = (TextView) backOrreceoverView
				.findViewById(R.id.contact_backup_percentage);

		Button cancelBackup = (Button) backOrreceoverView
				.findViewById(R.id.contact_backup_cancel);
		processDialog.setContentView(backOrreceoverView);

		DialogUitls.getInstance().setDialogAttr(context, processDialog);
		// 取消备份
		cancelBackup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog; stopping the work happens in the dismiss
				// listener.
				processDialog.dismiss();
			}
		});
		// 关闭dialog后的操作
		processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including the one in onDestroy. It stops whichever task
				// is still set and drops the reference.
				if (backupTask != null) {
					backupTask.stop();
					backupTask = null;
				}

				if (recoverTask != null) {
					recoverTask.stop();
					recoverTask = null;
				}
				// The cache is cleared before updatePageView so the counts are fetched again from
				// the server.
				lastBackupInfo = null;
				updatePageView();
				synchronized (objectLock) {
					Intent intent = new Intent();
					intent.setAction("com.jh.freesms.contactback.action");
					sendBroadcast(intent);
				}
			}
		});
		TextView titleTextView = (TextView) backOrreceoverView
				.findViewById(R.id.backup_title);
		titleTextView.setText(title);
		// Skips show() when a second call arrives while the dialog is already visible.
		if (!processDialog.isShowing()) {
			processDialog.show();
		}
	}
}
