package com.jh.freesms.contact.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jh.common.app.application.AppSystem;

import java.util.List;

/**
 * 任务栈工具：判断某个界面是否在任务栈的栈顶
 */
public class ActivityTaskUtils {

	/**
	 * @param className 界面的完整类名
	 * @return 当前任务栈顶的界面是该类时返回true
	 */
	public static boolean isActivityTaskTop(String className) {
		Context context = AppSystem.getInstance().getContext();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			ComponentName top = tasks.get(0).topActivity;
			return top != null && top.getClassName().equals(className);
		}
		return false;
	}
}
