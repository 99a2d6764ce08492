package com.jh.common.application;

import android.app.Application;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.ActivityManagerTool;
import com.jh.common.cache.CacheManager;

/**
 * 公共的Application：初始化AppSystem，处理未捕获的异常
 */
public class PublicApplication extends Application
{
    private static final String TAG = "PublicApplication";
    
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    @Override
    public void onCreate()
    {
        AppSystem.getInstance().setContext(getApplicationContext());
        super.onCreate();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // 内存不足时释放内存缓存
        CacheManager.getInstance().getMemoryCache().clear();
    }
    
    /**
     * 是否自行处理未捕获的异常：记录日志后关闭所有界面并退出，不弹出系统的崩溃对话框
     * 
     * @param dealBack true 自行处理，false 交还系统默认处理
     */
    public void setDealBack(boolean dealBack)
    {
        if (dealBack)
        {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
                    ActivityManagerTool.getInstance().exitSystem();
                }
            });
        }
        else
        {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
}
