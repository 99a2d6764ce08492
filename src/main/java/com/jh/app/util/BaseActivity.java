package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Activity 基类：执行后台任务，显示加载框和提示
 */
public class BaseActivity extends Activity
{
    
    /** 加载框 */
    private ProgressDialog progressDialog;
    
    /**
     * 初始化界面，onCreate 不调用，子类按需重写
     */
    public void init()
    {
    }
    
    /**
     * 执行任务
     */
    public void excuteTask(BaseTask task)
    {
        if (task.getContext() == null)
        {
            task.setContext(this);
        }
        new BaseExcutor(task).execute();
    }
    
    /**
     * 得到加载框，没有时创建
     */
    public ProgressDialog getProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }
    
    /**
     * 显示加载框，提示文字不变
     */
    public void showLoading()
    {
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                ProgressDialog dialog = getProgressDialog();
                if (!isFinishing() && !dialog.isShowing())
                {
                    dialog.show();
                }
            }
        });
    }
    
    /**
     * 显示加载框
     */
    public void showLoading(final String message)
    {
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                getProgressDialog().setMessage(message);
                showLoading();
            }
        });
    }
    
    public void showLoading(int resId)
    {
        showLoading(getString(resId));
    }
    
    /**
     * 隐藏加载框
     */
    public void hideLoading()
    {
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
    
    /**
     * 显示提示，可在任意线程调用
     */
    public void showToast(final String text)
    {
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                BaseToast.getInstance(BaseActivity.this, text).show();
            }
        });
    }
    
    public void showToast(int resId)
    {
        showToast(getString(resId));
    }
    
    @Override
    protected void onDestroy()
    {
        // 界面关闭时关掉加载框，避免窗口泄漏
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
