package com.jh.freesms.setting.model.notification;

import android.content.Context;
import android.os.Message;

import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

/**
 * 通讯录备份提醒：按备份设置的提醒周期，距上次备份（或上次提醒）已满一个周期时，
 * 手动备份时提醒用户备份，自动备份时直接备份
 */
public class NotificationContactBackup extends NotificationBirthday {

	@Override
	protected boolean startNotify(final Context ctx) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				SettingConfigDao configDao = new SettingConfigDao(ctx);
				int period;
				if (configDao.getRemindThreeDays()) {
					period = 3;
				} else if (configDao.getRemindWeeks()) {
					period = 7;
				} else if (configDao.getRemindMonths()) {
					period = 30;
				} else {
					// 不提醒
					return;
				}
				long lastTime = Math.max(configDao.getLastBackupTime(), ctx.getSharedPreferences(SP_FILE,
						Context.MODE_PRIVATE).getLong(LAST_BACK_TIME + NotificationContactBackup.this.getClass().getName(), 0));
				int days = (int) ((System.currentTimeMillis() - lastTime) / (1000 * 60 * 60 * 24));
				if (days >= period) {
					Message message = new Message();
					if (configDao.getHandBackup()) {
						message.what = 5;
						message.obj = String.format("您有%d天未备份通讯录了，赶紧备份一下吧", days);
					} else {
						message.what = 6;
						message.obj = "正在为您自动备份通讯录";
					}
					handler.sendMessage(message);
				}
			}
		};
		ContactsPoolUtils.getNotifitycationPool().execute(runnable);
		return false;
	}
}
