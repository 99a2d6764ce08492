package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行一个 BaseTask：
 * 界面线程 prepareTask，后台线程 doTask，再回到界面线程 success 或 fail
 */
public class BaseExcutor
{
    
    private static ExecutorService executorService = Executors.newCachedThreadPool();
    
    private BaseTask task;
    
    private Handler mainHandler;
    
    public BaseExcutor(BaseTask task)
    {
        this.task = task;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 开始执行任务，可在任意线程调用
     */
    public void execute(final Void... params)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            prepare(params);
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    prepare(params);
                }
            });
        }
    }
    
    /**
     * 界面线程中准备任务，再放到后台执行
     */
    private void prepare(Void... params)
    {
        if (task == null || task.isCancel())
        {
            return;
        }
        task.prepareTask(params);
        if (task.isCancel())
        {
            return;
        }
        executorService.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                doInBackground();
            }
        });
    }
    
    /**
     * 后台执行任务
     */
    private void doInBackground()
    {
        String errorMessage = null;
        boolean failed = false;
        try
        {
            if (!task.isCancel())
            {
                task.doTask();
            }
        }
        catch (JHException e)
        {
            e.printStackTrace();
            failed = true;
            errorMessage = e.getMessage();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            failed = true;
            errorMessage = e.getMessage();
        }
        final boolean taskFailed = failed;
        final String message = errorMessage;
        mainHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                finish(taskFailed, message);
            }
        });
    }
    
    /**
     * 界面线程中回调结果，已取消的任务不回调
     */
    private void finish(boolean failed, String errorMessage)
    {
        if (task.isCancel())
        {
            return;
        }
        if (failed)
        {
            task.fail(errorMessage);
        }
        else
        {
            task.success();
        }
    }
}
