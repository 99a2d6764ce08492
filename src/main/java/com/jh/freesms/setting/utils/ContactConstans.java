/*
 * Saves and reads the timestamp stored under loginContactManager in the private "Common"
 * preferences, falling back to ContactLocalDao's start-of-use time when nothing has been saved.
 */
package com.jh.freesms.setting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.contact.dao.local.ContactLocalDao;


public class ContactConstans {

	private static ContactConstans instance = new ContactConstans();
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	public static final String MANANGER_CONTACTTIME = "manangerContactTime";
	private ContactConstans() {
	}

	public static ContactConstans getInstance() {
		// Preferences and a new editor are fetched on every call and kept in static fields, so the
		// instance methods work only after getInstance has run.
		sharedPreferences = AppSystem.getInstance().getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		return instance;
	}
	public void creatManagerContactConfig() {			
		// Stores the current time in epoch milliseconds and commits it synchronously.
		editor.putLong("loginContactManager", System.currentTimeMillis());
		editor.commit();
	}
	public long getManagerContactConfig() {
		long createTime = sharedPreferences.getLong("loginContactManager", ContactLocalDao.getStartUseFreesmsTime(AppSystem.getInstance().getContext()));
		return createTime;
	}
}
