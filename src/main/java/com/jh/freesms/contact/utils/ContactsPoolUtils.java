package com.jh.freesms.contact.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯录后台任务（提醒、上传联系人信息）使用的线程池
 */
public class ContactsPoolUtils {

	private static ExecutorService mNotifitycationExecutorService;

	public static synchronized ExecutorService getNotifitycationPool() {
		if (mNotifitycationExecutorService == null) {
			mNotifitycationExecutorService = Executors.newSingleThreadExecutor();
		}
		return mNotifitycationExecutorService;
	}
}
