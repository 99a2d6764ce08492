/*
 * Shows short, long or top-placed toasts through the application context, so callers need no
 * Activity. showLongTopScreen uses its context argument only to read the display height.
 */
package com.jh.freesms.message.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.jh.freesms.activity.FreeSMSApplication;

/**
 * @说明：显示提示信息
 */
public class ToastUtil {

    /**
     * 显示短的Toast
     */
    public static void showShort(String showContent) {
        Toast.makeText(FreeSMSApplication.getInstance(), showContent,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长的Toast
     */
    public static void showLong(String showContent) {
        Toast.makeText(FreeSMSApplication.getInstance(), showContent,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长的Toast显示再屏幕最顶端
     * @param showContent
     * @param context
     */
    public static void showLongTopScreen(String showContent, Context context) {
        Toast toast = Toast.makeText(FreeSMSApplication.getInstance()
                , showContent, Toast.LENGTH_LONG);
        // context must be non-null, since it supplies the window service.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int height = wm.getDefaultDisplay().getHeight();
        System.out.println("height" + height);
        // Offset is a sixteenth of the screen height from the top: a 1920-pixel display gives 120.
        toast.setGravity(Gravity.TOP, 0, height / 16);
        toast.show();
    }
}
