/*
 * Finishes activities held in ActivityManagerTool's shared list, either to return to
 * ContactMainActivity or to drop the contact-picking screens. The iterator-based methods also
 * remove matched entries from that list, while backMain only calls finish and leaves the list
 * unchanged.
 */
package com.jh.freesms.setting.utils;

import android.app.Activity;

import com.jh.common.app.util.ActivityManagerTool;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.AdjustContactActivity;
import com.jh.freesms.message.activity.SelectedContactActivity;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class FreesmsActivityManagerTools {
	private static FreesmsActivityManagerTools instance = new FreesmsActivityManagerTools();

	private FreesmsActivityManagerTools() {

	}

	public static FreesmsActivityManagerTools getInstance() {
		return instance;
	}

	/**
	 * Uses instanceof, so ContactMainActivity and any subclass survive; matching entries are
	 * finished but not removed from the list.
	 */
	public void backMain() {
		List<Activity> list = ActivityManagerTool.getInstance().getActivityList();
		for (Activity activity : list) {
			if (!(activity instanceof ContactMainActivity)) {
				activity.finish();
			}
		}
	}

	/**
	 * Matches by exact class name, so subclasses are not caught; an entry is finished only if not
	 * already finishing, and is always removed through the iterator.
	 */
	public void finishSelectContactActivity() {
		try {
			List<Activity> list = ActivityManagerTool.getInstance().getActivityList();
			Iterator<Activity> iter = list.iterator();
			while (iter.hasNext()) {
				Activity activity = iter.next();
				if (activity.getClass().getName().equals(SelectContactActivity.class.getName()) || activity.getClass().getName().equals(SelectedContactActivity.class.getName())
						|| activity.getClass().getName().equals(AdjustContactActivity.class.getName())) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
					iter.remove();
				}
			}
		} catch (ConcurrentModificationException e) {

		}

	}

	/**
	 * Same sweep for one given class, compared by exact name.
	 */
	public void finishSelectContactActivity(Class name) {
		try {
			List<Activity> list = ActivityManagerTool.getInstance().getActivityList();
			Iterator<Activity> iter = list.iterator();
			while (iter.hasNext()) {
				Activity activity = iter.next();
				if (activity.getClass().getName().equals(name.getName())) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
					iter.remove();
				}
			}
		} catch (ConcurrentModificationException e) {

		}

	}

	/**
	 * Like backMain but by exact class name and removing each finished entry; a
	 * ConcurrentModificationException is not caught here.
	 */
	public void regainBackMainActivity() {
		List<Activity> list = ActivityManagerTool.getInstance().getActivityList();
		Iterator<Activity> iter = list.iterator();
		while (iter.hasNext()) {
			Activity activity = iter.next();
			if (!activity.getClass().getName().equals(ContactMainActivity.class.getName())) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				iter.remove();
			}
		}
	}

}
