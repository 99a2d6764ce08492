/*
 * Lets the user pick one contact-backup mode and one reminder period, each shown as a row of
 * on/off icons. onCreate loads seven flags from SettingConfigDao, paints each icon with setIcon
 * and sends every click to one shared listener. Tapping an option that is off turns it on and
 * saves it. It also writes the matching enum into the shared ContactBackupManager's backupConfig,
 * then turns off and saves any other option in its group, so each group acts like a radio set. On
 * every click the boolean field, the icon and the stored value are changed together in that order.
 */
package com.jh.freesms.setting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.setting.dao.local.SettingConfigDao;
import com.jh.freesms.setting.model.backup.BackupConfig;
import com.jh.freesms.setting.model.backup.ContactBackupManager;

public class BackupConfigActivity extends BaseCollectActivity {

	/**
	 * Icons for the three backup modes; after any tap that changes the group, only the tapped one
	 * shows on.
	 */
	private ImageView autoBackup;
	private ImageView wifiAutoBackup;
	private ImageView handBackup;

	/**
	 * Singleton manager whose backupConfig receives the chosen mode enum and reminder enum.
	 */
	private ContactBackupManager backupManager;

	private SettingConfigDao configDao;

	// 自动备份
	private boolean isAutoBackup;
	// WiFi自动备份
	private boolean isWifiAutoBackup;
	// 手动备份
	private boolean isHandBackup;

	// 通知提醒
	private boolean isRemindThreeDays;
	private boolean isRemindWeeks;
	private boolean isRemindMonths;
	private boolean isNoRemind;

	/**
	 * Icons for the four reminder periods, kept in step with the four reminder flags above.
	 */
	private ImageView remindThreeDays;
	private ImageView remindWeeks;
	private ImageView remindMonths;
	private ImageView noRemind;

	/**
	 * Flags must be read before the icons are painted, since setIcon draws straight from them; the
	 * enums in backupConfig are not set here, only on clicks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_backup_set);
		backupManager = ContactBackupManager.getInstance();
		configDao = new SettingConfigDao(this);

		// 初始化活动内的组件和数据
		isAutoBackup = configDao.getAutoBackup();
		isWifiAutoBackup = configDao.getWifiAutoBackup();
		isHandBackup = configDao.getHandBackup();

		isRemindThreeDays = configDao.getRemindThreeDays();
		isRemindWeeks = configDao.getRemindWeeks();
		isRemindMonths = configDao.getRemindMonths();
		isNoRemind = configDao.getNoRemind();

		// The back button shares the listener and just finishes the activity.
		Button back = (Button) findViewById(R.id.contacks_config_back);
		back.setOnClickListener(onClickListener);

		autoBackup = (ImageView) findViewById(R.id.autoBackup);
		setIcon(isAutoBackup, autoBackup);
		autoBackup.setOnClickListener(onClickListener);

		wifiAutoBackup = (ImageView) findViewById(R.id.wifiAutoBackup);
		setIcon(isWifiAutoBackup, wifiAutoBackup);
		wifiAutoBackup.setOnClickListener(onClickListener);

		handBackup = (ImageView) findViewById(R.id.handBackup);
		setIcon(isHandBackup, handBackup);
		handBackup.setOnClickListener(onClickListener);

		remindThreeDays = (ImageView) findViewById(R.id.remindThreeDays);
		setIcon(isRemindThreeDays, remindThreeDays);
		remindThreeDays.setOnClickListener(onClickListener);

		remindWeeks = (ImageView) findViewById(R.id.remindWeeks);
		setIcon(isRemindWeeks, remindWeeks);
		remindWeeks.setOnClickListener(onClickListener);

		remindMonths = (ImageView) findViewById(R.id.remindMonths);
		setIcon(isRemindMonths, remindMonths);
		remindMonths.setOnClickListener(onClickListener);

		noRemind = (ImageView) findViewById(R.id.noRemind);
		setIcon(isNoRemind, noRemind);
		noRemind.setOnClickListener(onClickListener);
	}

	/**
	 * Left empty; all setup is done in onCreate.
	 */
	@Override
	public void init() {

	}

	/**
	 * Every option case follows the same pattern: an option already on is ignored, so a choice
	 * cannot be cleared by tapping it again, only replaced by tapping another in the same group.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View setView) {
			// Dispatches on the view id; ids not listed fall to default and do nothing.
			switch (setView.getId()) {
			case R.id.contacks_config_back:
				finish();
				break;
			case R.id.autoBackup:
				// Even if the store held several modes as true, the first tap here clears every
				// other mode in the group, restoring the single-choice rule.
				if (!isAutoBackup) {
					isAutoBackup = !isAutoBackup;
					setIcon(isAutoBackup, (ImageView) setView);
					configDao.setAutoBackup(isAutoBackup);
					if (isAutoBackup) {
						backupManager.backupConfig
								.setBackupTypeEnum(BackupConfig.BackupTypeEnum.AUTO);
						if (isWifiAutoBackup) {
							isWifiAutoBackup = !isWifiAutoBackup;
							setIcon(isWifiAutoBackup, wifiAutoBackup);
							configDao.setWifiAutoBackup(isWifiAutoBackup);
						}
						if (isHandBackup) {
							isHandBackup = !isHandBackup;
							setIcon(isHandBackup, handBackup);
							configDao.setHandBackup(isHandBackup);
						}
					}
				}
				break;
			case R.id.wifiAutoBackup:
				// Example: with auto on and manual off, tapping WiFi sets isWifiAutoBackup true,
				// shows its icon on, saves it and sets WIFI_AUTO, then flips isAutoBackup to
				// false, repaints and saves it; manual is left alone because it was already false.
				if (!isWifiAutoBackup) {
					isWifiAutoBackup = !isWifiAutoBackup;
					setIcon(isWifiAutoBackup, (ImageView) setView);
					configDao.setWifiAutoBackup(isWifiAutoBackup);
					if (isWifiAutoBackup) {
						backupManager.backupConfig
								.setBackupTypeEnum(BackupConfig.BackupTypeEnum.WIFI_AUTO);
						if (isAutoBackup) {
							isAutoBackup = !isAutoBackup;
							setIcon(isAutoBackup, autoBackup);
							configDao.setAutoBackup(isAutoBackup);
						}
						if (isHandBackup) {
							isHandBackup = !isHandBackup;
							setIcon(isHandBackup, handBackup);
							configDao.setHandBackup(isHandBackup);
						}
					}
				}
				break;
			case R.id.handBackup:
				if (!isHandBackup) {
					isHandBackup = !isHandBackup;
					setIcon(isHandBackup, (ImageView) setView);
					configDao.setHandBackup(isHandBackup);
					if (isHandBackup) {
						backupManager.backupConfig
								.setBackupTypeEnum(BackupConfig.BackupTypeEnum.MANUAL);
						if (isAutoBackup) {
							isAutoBackup = !isAutoBackup;
							setIcon(isAutoBackup, autoBackup);
							configDao.setAutoBackup(isAutoBackup);
						}
						if (isWifiAutoBackup) {
							isWifiAutoBackup = !isWifiAutoBackup;
							setIcon(isWifiAutoBackup, wifiAutoBackup);
							configDao.setWifiAutoBackup(isWifiAutoBackup);
						}
					}
				}
				break;
			case R.id.remindThreeDays:
				// The reminder group works like the backup group with four options: the tapped
				// period becomes the notify enum, and whichever of weeks, months or never is on is
				// switched off and saved.
				if (!isRemindThreeDays) {
					isRemindThreeDays = !isRemindThreeDays;
					setIcon(isRemindThreeDays, (ImageView) setView);
					configDao.setRemindThreeDays(isRemindThreeDays);
					if (isRemindThreeDays) {
						backupManager.backupConfig
								.setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.THREE_DAY);
						if (isRemindWeeks) {
							isRemindWeeks = !isRemindWeeks;
							setIcon(isRemindWeeks, remindWeeks);
							configDao.setRemindWeeks(isRemindWeeks);
						}
						if (isRemindMonths) {
							isRemindMonths = !isRemindMonths;
							setIcon(isRemindMonths, remindMonths);
							configDao.setRemindMonths(isRemindMonths);
						}
						if (isNoRemind) {
							isNoRemind = !isNoRemind;
							setIcon(isNoRemind, noRemind);
							configDao.setNoRemind(isNoRemind);
						}
					}
				}
				break;
			case R.id.remindWeeks:
				if (!isRemindWeeks) {
					isRemindWeeks = !isRemindWeeks;
					setIcon(isRemindWeeks, (ImageView) setView);
					configDao.setRemindWeeks(isRemindWeeks);
					if (isRemindWeeks) {
						backupManager.backupConfig
								.setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.WEEK);
						if (isRemindThreeDays) {
							isRemindThreeDays = !isRemindThreeDays;
							setIcon(isRemindThreeDays, remindThreeDays);
							configDao.setRemindThreeDays(isRemindThreeDays);
						}
						if (isRemindMonths) {
							isRemindMonths = !isRemindMonths;
							setIcon(isRemindMonths, remindMonths);
							configDao.setRemindMonths(isRemindMonths);
						}
						if (isNoRemind) {
							isNoRemind = !isNoRemind;
							setIcon(isNoRemind, noRemind);
							configDao.setNoRemind(isNoRemind);
						}
					}
				}
				break;
			case R.id.remindMonths:
				if (!isRemindMonths) {
					isRemindMonths = !isRemindMonths;
					setIcon(isRemindMonths, (ImageView) setView);
					configDao.setRemindMonths(isRemindMonths);
					if (isRemindMonths) {
						backupManager.backupConfig
								.setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.MONTH);
						if (isRemindThreeDays) {
							isRemindThreeDays = !isRemindThreeDays;
							setIcon(isRemindThreeDays, remindThreeDays);
							configDao.setRemindThreeDays(isRemindThreeDays);
						}
						if (isRemindWeeks) {
							isRemindWeeks = !isRemindWeeks;
							setIcon(isRemindWeeks, remindWeeks);
							configDao.setRemindWeeks(isRemindWeeks);
						}
						if (isNoRemind) {
							isNoRemind = !isNoRemind;
							setIcon(isNoRemind, noRemind);
							configDao.setNoRemind(isNoRemind);
						}
					}
				}
				break;
			case R.id.noRemind:
				// Choosing no reminder stores NEVER and switches off all three timed periods.
				if (!isNoRemind) {
					isNoRemind = !isNoRemind;
					setIcon(isNoRemind, (ImageView) setView);
					configDao.setNoRemind(isNoRemind);
					if (isNoRemind) {
						backupManager.backupConfig
								.setNotifyPeriodEnum(BackupConfig.NotifyPeriodEnum.NEVER);
						if (isRemindThreeDays) {
							isRemindThreeDays = !isRemindThreeDays;
							setIcon(isRemindThreeDays, remindThreeDays);
							configDao.setRemindThreeDays(isRemindThreeDays);
						}
						if (isRemindWeeks) {
							isRemindWeeks = !isRemindWeeks;
							setIcon(isRemindWeeks, remindWeeks);
							configDao.setRemindWeeks(isRemindWeeks);
						}
						if (isRemindMonths) {
							isRemindMonths = !isRemindMonths;
							setIcon(isRemindMonths, remindMonths);
							configDao.setRemindMonths(isRemindMonths);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Paints one option icon: true shows the "no" drawable, false the "off" drawable; it is called
	 * on every flag change so the icon matches the field.
	 */
	public void setIcon(boolean config, ImageView view) {
		if (config) {
			view.setImageResource(R.drawable.no);
		} else {
			view.setImageResource(R.drawable.off);
		}
	}

	/**
	 * Drops references to the manager, DAO and listener before the base class teardown.
	 */
	@Override
	protected void onDestroy() {
		backupManager = null;
		configDao = null;
		onClickListener = null;
		super.onDestroy();
	}

}
