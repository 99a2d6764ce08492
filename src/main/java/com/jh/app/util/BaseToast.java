package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 全应用共用一个提示，新提示替换正在显示的提示
 */
public class BaseToast extends Toast
{
    
    private static BaseToast toast;
    
    /** 创建提示时的 application context */
    private static Context toastContext;
    
    private BaseToast(Context context)
    {
        super(context);
    }
    
    /**
     * 得到显示 text 的提示，时长为 Toast.LENGTH_SHORT
     */
    public static synchronized BaseToast getInstance(Context context,
        String text)
    {
        String shown = text == null ? "" : text;
        Context appContext = context.getApplicationContext();
        if (appContext == null)
        {
            appContext = context;
        }
        if (toast == null || toastContext != appContext)
        {
            // 借用系统提示的样式
            Toast standard = Toast.makeText(appContext, shown, Toast.LENGTH_SHORT);
            toast = new BaseToast(appContext);
            toast.setView(standard.getView());
            toastContext = appContext;
        }
        toast.setText(shown);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
    
    public static BaseToast getInstance(Context context, int resId)
    {
        return getInstance(context, context.getString(resId));
    }
}
