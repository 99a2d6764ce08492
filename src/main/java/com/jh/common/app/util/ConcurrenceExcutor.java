/*
 * Runs BaseTask objects on a fixed thread pool and makes their callbacks on the main thread.
 * iterateTask drains the tasks queue and posts each live task to the main looper, where prepare
 * calls prepareTask and submits doTask to the pool. When doTask returns or throws, a main-thread
 * post calls success, fail or cancel and then iterateTask again, which picks up anything queued
 * meanwhile. Cancellation is checked before each stage, so a cancelled task gets cancel instead of
 * its next stage.
 */
package com.jh.common.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrenceExcutor
{
    
    /**
     * Pending tasks. iterateTask removes from index 0 and both adding methods insert at index 0,
     * so the newest addition is dispatched first.
     */
    protected List<BaseTask> tasks;
    
    /**
     * Scratch list used only by the exit methods.
     */
    protected List<BaseTask> tmptasks;
    
    /**
     * Bound to the main looper, so prepareTask, success, fail and cancel run on the UI thread when
     * reached through posts.
     */
    protected Handler mainHandler;
    
    /**
     * Shared instance built by the private constructor, giving a ten-thread pool.
     */
    private static ConcurrenceExcutor excutor = new ConcurrenceExcutor();
    
    private int maxThreads = 10;
    
    private ExecutorService executorService;
    
    public ConcurrenceExcutor(int maxThreadCount)
    {
        maxThreads = maxThreadCount;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.tasks = new LinkedList<BaseTask>();
        this.tmptasks = new LinkedList<BaseTask>();
        // The pool size caps how many doTask calls run at once; extra submissions wait in the
        // pool's own queue.
        executorService = Executors.newFixedThreadPool(maxThreads);
    }
    
    private ConcurrenceExcutor()
    {
        this(10);
    }
    
    public static ConcurrenceExcutor getInstance()
    {
        return excutor;
    }
    
    public void removeTask(BaseTask task)
    {
        if (task != null)
        {
            tasks.remove(task);
        }
    }
    
    public void addTaskFirst(BaseTask task)
    {
        this.tasks.add(0, task);
        start();
    }
    
    public void appendTask(BaseTask task)
    {
        // Inserts at the head, the same as addTaskFirst, then drains the queue at once.
        this.tasks.add(0, task);
        start();
    }
    
    /**
     * 开启任务
     */
    public void start()
    {
        iterateTask();
    }
    
    /** 循环任务 */
    protected synchronized void iterateTask()
    {
        BaseTask currentTask;
        if (null != tasks && tasks.size() > 0)
        {
            // Empties the whole queue in one pass rather than one task per call, so the pool size
            // is the only limit on concurrency.
            while (tasks.size() > 0)
            {
                currentTask = tasks.remove(0);
                if (currentTask != null)
                {
                    if (!currentTask.isCancel())
                    {
                        // The posted body reads the BaseRunnable field, which holds the task
                        // captured here, because the loop variable is reassigned on the next pass.
                        this.mainHandler.post(new BaseRunnable(currentTask)
                        {
                            
                            @Override
                            public void run()
                            {
                                if (currentTask != null)
                                {
                                    // Checked again because the task may be cancelled between the
                                    // post and its running.
                                    if (!currentTask.isCancel())
                                    {
                                        prepare(currentTask);
                                    }
                                    else
                                    {
                                        currentTask.cancel();
                                        iterateTask();
                                    }
                                }
                                else
                                {
                                    iterateTask();
                                }
                            }
                        });
                    }
                    else
                    {
                        // Cancelled before dispatch: cancel is called on the current thread and
                        // the task is dropped.
                        currentTask.cancel();
                    }
                }
            }
        }
        
    }
    
    /**
     * 初始化任务
     */
    void prepare(final BaseTask currentTask)
    {
        if (currentTask != null)
        {
            if (!currentTask.isCancel())
            {
                // Runs on the calling thread, which is the main thread when reached through
                // iterateTask, before any background work starts.
                currentTask.prepareTask(null);
                this.executorService.submit(new BaseRunnable(currentTask)
                {
                    
                    @Override
                    public void run()
                    {
                        super.run();
                        try
                        {
                            doInBackground(currentTask);
                        }
                        catch (JHException e)
                        {
                            e.printStackTrace();
                            taskFailed(currentTask, e);
                        }
                        catch (RuntimeException e)
                        {
                            e.printStackTrace();
                            // Runtime errors are wrapped so both failure paths reach taskFailed
                            // with a JHException carrying the original message.
                            taskFailed(currentTask, new JHException(e.getMessage()));
                        }
                        
                    }
                });
            }
            else
            {
                currentTask.cancel();
            }
        }
    }
    
    /**
     * 放在后台作任务
     */
    private void doInBackground(final BaseTask currentTask) throws JHException
    {
        if (!currentTask.isCancel())
        {
            // Runs on a pool thread; if it throws, the catch in prepare routes the task to
            // taskFailed and success is not posted.
            currentTask.doTask();
            this.mainHandler.post(new BaseRunnable(currentTask)
            {
                
                @Override
                public void run()
                {
                    super.run();
                    if (currentTask != null)
                    {
                        if (!currentTask.isCancel())
                        {
                            currentTask.success();
                        }
                        else
                        {
                            currentTask.cancel();
                        }
                    }
                    // Re-drains on the main thread, so tasks added while this one ran are
                    // dispatched.
                    iterateTask();
                }
            });
            
        }
        else
        {
            this.mainHandler.post(new BaseRunnable(currentTask)
            {
                
                @Override
                public void run()
                {
                    currentTask.cancel();
                }
            });
            
            // In this branch iterateTask runs directly on the pool thread, while cancel is posted
            // to the main thread.
            iterateTask();
        }
    }
    
    /**
     * 任务失败
     */
    private void taskFailed(final BaseTask currentTask, final JHException e)
    {
        this.mainHandler.post(new BaseRunnable(currentTask)
        {
            
            @Override
            public void run()
            {
                super.run();
                if (currentTask != null)
                {
                    if (!currentTask.isCancel())
                    {
                        currentTask.fail(e.getMessage());
                    }
                    else
                    {
                        currentTask.cancel();
                    }
                }
                
                // Failure also re-drains the queue, so a failed task does not stall later ones.
                iterateTask();
            }
        });
        
    }
    
    /**
     * 退出任务
     */
    public void exit()
    {
        // Drops queued tasks only; tasks already posted or running in the pool still finish and
        // call back.
        if (tasks != null)
        {
            tmptasks.clear();
            tasks.clear();
        }
    }
    
    /**
     * 清空任务
     */
    public void clearall()
    {
        // Clears only pending tasks, and tmptasks is left as it is.
        if (tasks != null)
        {
            tasks.clear();
        }
        if (mainHandler != null)
        {
        }
    }
    
    /**
     * 退出任务
     */
    public void exit(Context context)
    {
        // Keeps the tasks whose context is null or a different object, and removes those whose
        // context is this same object. For example, a queue of A(ctx1), B(ctx2) and C(null) passed
        // through exit(ctx1) leaves B and C, in that order.
        if (tasks != null)
        {
            tmptasks.clear();
            for (BaseTask task : tasks)
            {
                if (task != null)
                {
                    if (task.getContext() == null
                        || task.getContext() != context)
                    {
                        tmptasks.add(task);
                    }
                }
            }
            tasks.clear();
            tasks.addAll(tmptasks);
        }
    }
    
    /**
     * Carries the task into the anonymous runnables; run is empty, so the subclasses' super.run()
     * calls do nothing.
     */
    static abstract class BaseRunnable implements Runnable
    {
        public BaseTask currentTask;
        
        public BaseRunnable(BaseTask currentTask)
        {
            this.currentTask = currentTask;
        }
        
        public void run()
        {
        };
    }
    
}
