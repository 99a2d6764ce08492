package com.jh.common.app.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录应用中打开的Activity，用于批量关闭和退出
 */
public class ActivityManagerTool
{
    private static ActivityManagerTool instance = new ActivityManagerTool();
    
    private List<Activity> activityList = new LinkedList<Activity>();
    
    private ActivityManagerTool()
    {
    }
    
    public static ActivityManagerTool getInstance()
    {
        return instance;
    }
    
    public void addActivity(Activity activity)
    {
        if (activity != null && !activityList.contains(activity))
        {
            activityList.add(activity);
        }
    }
    
    public void removeActivity(Activity activity)
    {
        activityList.remove(activity);
    }
    
    /**
     * 关闭并移除指定类的所有Activity
     */
    public void deleteActivity(Class<?> clazz)
    {
        Iterator<Activity> iter = activityList.iterator();
        while (iter.hasNext())
        {
            Activity activity = iter.next();
            if (activity.getClass().equals(clazz))
            {
                iter.remove();
                if (!activity.isFinishing())
                {
                    activity.finish();
                }
            }
        }
    }
    
    /**
     * 记录中的Activity列表（直接返回记录本身）
     */
    public List<Activity> getActivityList()
    {
        return activityList;
    }
    
    /**
     * 关闭所有Activity并结束进程
     */
    public void exitSystem()
    {
        List<Activity> activities = new LinkedList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : activities)
        {
            if (!activity.isFinishing())
            {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
