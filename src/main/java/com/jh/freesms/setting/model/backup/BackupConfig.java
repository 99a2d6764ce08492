package com.jh.freesms.setting.model.backup;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

/**
 * 通讯录备份配置，保存在设置的config文件中
 *
 */
public class BackupConfig extends SettingConfigDao {

	/**
	 * 备份方式
	 */
	public enum BackupTypeEnum {
		// 自动备份
		AUTO,
		// WiFi下自动备份
		WIFI_AUTO,
		// 手动备份
		MANUAL
	}

	/**
	 * 备份提醒周期
	 */
	public enum NotifyPeriodEnum {
		THREE_DAY, WEEK, MONTH, NEVER
	}

	public BackupConfig() {
		super(AppSystem.getInstance().getContext());
	}

	/**
	 * 当前的备份方式，三种方式互斥
	 */
	public BackupTypeEnum getBackupTypeEnum() {
		if (getAutoBackup()) {
			return BackupTypeEnum.AUTO;
		}
		if (getWifiAutoBackup()) {
			return BackupTypeEnum.WIFI_AUTO;
		}
		return BackupTypeEnum.MANUAL;
	}

	public void setBackupTypeEnum(BackupTypeEnum type) {
		setAutoBackup(type == BackupTypeEnum.AUTO);
		setWifiAutoBackup(type == BackupTypeEnum.WIFI_AUTO);
		setHandBackup(type == BackupTypeEnum.MANUAL);
	}

	public void setNotifyPeriodEnum(NotifyPeriodEnum period) {
		setRemindThreeDays(period == NotifyPeriodEnum.THREE_DAY);
		setRemindWeeks(period == NotifyPeriodEnum.WEEK);
		setRemindMonths(period == NotifyPeriodEnum.MONTH);
		setNoRemind(period == NotifyPeriodEnum.NEVER);
	}
}
