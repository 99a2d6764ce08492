package com.jh.app.util;

import android.content.Context;
import android.util.Log;

import com.jh.exception.JHException;

/**
 * 任务基类
 * prepareTask 在界面线程执行，doTask 在后台线程执行，
 * 结束后在界面线程回调 success 或 fail，已取消的任务不再回调
 */
public abstract class BaseTask
{
    
    private static final String TAG = "BaseTask";
    
    /** 任务是否已取消 */
    private volatile boolean isCancel = false;
    
    /** 任务所属的界面 */
    private Context taskContext;
    
    /**
     * 执行任务前的准备，在界面线程调用，子类按需重写
     */
    public void prepareTask(Void... params)
    {
    }
    
    /**
     * 后台执行的任务，抛出 JHException 表示任务失败
     */
    public abstract void doTask() throws JHException;
    
    /**
     * 任务成功，在界面线程调用，子类按需重写
     */
    public void success()
    {
    }
    
    /**
     * 任务失败，在界面线程调用
     */
    public void fail(String errorMessage)
    {
        Log.e(TAG, getClass().getName() + " fail: " + errorMessage);
    }
    
    /**
     * 取消任务
     */
    public void cancel()
    {
        isCancel = true;
    }
    
    /**
     * 设置任务是否取消，子类可重写为 super.setCancle(false) 使任务不能被用户取消
     */
    public void setCancle(boolean isCancel)
    {
        this.isCancel = isCancel;
    }
    
    public boolean isCancel()
    {
        return isCancel;
    }
    
    public Context getContext()
    {
        return taskContext;
    }
    
    void setContext(Context context)
    {
        this.taskContext = context;
    }
}
