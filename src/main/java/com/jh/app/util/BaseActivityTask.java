package com.jh.app.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * 与界面绑定的任务：准备时显示界面的加载框，结束时隐藏，失败时提示失败信息
 * 加载文字为 null 时不显示加载框
 * 用户按返回键时调用 setCancle(true) 取消任务，子类重写为 super.setCancle(false) 则加载框不能取消
 */
public abstract class BaseActivityTask extends BaseTask
{
    
    private BaseActivity taskActivity;
    
    /** 加载框文字 */
    private String loadingText;
    
    /** 加载框文字的资源 id */
    private int loadingTextId;
    
    /** 本任务是否显示了加载框 */
    private boolean loadingShown = false;
    
    public BaseActivityTask(BaseActivity activity, String loadingText)
    {
        this.taskActivity = activity;
        this.loadingText = loadingText;
        setContext(activity);
    }
    
    public BaseActivityTask(BaseActivity activity, int resId)
    {
        this.taskActivity = activity;
        this.loadingTextId = resId;
        setContext(activity);
    }
    
    @Override
    public void prepareTask(Void... params)
    {
        super.prepareTask(params);
        if (loadingText == null && loadingTextId != 0)
        {
            loadingText = taskActivity.getString(loadingTextId);
        }
        if (loadingText != null)
        {
            taskActivity.showLoading(loadingText);
            ProgressDialog dialog = taskActivity.getProgressDialog();
            // 返回键交给任务处理，点外面不取消
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                
                @Override
                public boolean onKey(DialogInterface d, int keyCode,
                    KeyEvent event)
                {
                    if (keyCode != KeyEvent.KEYCODE_BACK)
                    {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP && !isCancel())
                    {
                        setCancle(true);
                        if (isCancel())
                        {
                            cancel();
                        }
                    }
                    return true;
                }
            });
            loadingShown = true;
        }
    }
    
    @Override
    public void success()
    {
        super.success();
        dismissTaskLoading();
    }
    
    @Override
    public void fail(String errorMessage)
    {
        super.fail(errorMessage);
        dismissTaskLoading();
        if (!TextUtils.isEmpty(errorMessage))
        {
            taskActivity.showToast(errorMessage);
        }
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        dismissTaskLoading();
    }
    
    /**
     * 隐藏本任务显示的加载框，加载框恢复为可取消
     */
    private void dismissTaskLoading()
    {
        if (loadingShown)
        {
            loadingShown = false;
            ProgressDialog dialog = taskActivity.getProgressDialog();
            dialog.setOnKeyListener(null);
            dialog.setCancelable(true);
            taskActivity.hideLoading();
        }
    }
}
