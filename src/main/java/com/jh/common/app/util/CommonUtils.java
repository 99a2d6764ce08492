package com.jh.common.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jh.common.app.application.AppSystem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面、图片、电话号码等常用工具
 */
public class CommonUtils
{
    private static final String CHINA_PREFIX = "+86";
    
    /**
     * dip 转为像素
     */
    public static int dipTopx(float dipValue)
    {
        float scale = AppSystem.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    
    /**
     * 下载次数的显示文字
     */
    public static String getDownlaodSize(Long count)
    {
        if (count == null)
        {
            return "0次下载";
        }
        long value = count.longValue();
        DecimalFormat format = new DecimalFormat("#.#");
        if (value >= 100000000L)
        {
            return format.format(value / 100000000d) + "亿次下载";
        }
        if (value >= 10000L)
        {
            return format.format(value / 10000d) + "万次下载";
        }
        return value + "次下载";
    }
    
    /**
     * 文件大小（字节）的显示文字
     */
    public static String getFileSize(Long size)
    {
        if (size == null)
        {
            return "未知";
        }
        long bytes = size.longValue();
        DecimalFormat format = new DecimalFormat("#.##");
        if (bytes >= 1024L * 1024L * 1024L)
        {
            return format.format(bytes / (1024d * 1024d * 1024d)) + "G";
        }
        if (bytes >= 1024L * 1024L)
        {
            return format.format(bytes / (1024d * 1024d)) + "M";
        }
        if (bytes >= 1024L)
        {
            return format.format(bytes / 1024d) + "K";
        }
        return bytes + "B";
    }
    
    /**
     * 服务器返回的文本：空值转为空串，转义的换行还原
     */
    public static String getString(String text)
    {
        if (text == null || "null".equals(text))
        {
            return "";
        }
        return text.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\\t", "\t").trim();
    }
    
    /**
     * 超过长度的文字截断并加省略号
     */
    public static String getSubString(String text, int length)
    {
        if (text == null)
        {
            return "";
        }
        if (text.length() <= length)
        {
            return text;
        }
        return text.substring(0, length) + "...";
    }
    
    public static void hideSoftInputFromWindow(View view)
    {
        if (view == null)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    public static boolean isFileExists(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        return new File(path).exists();
    }
    
    public static void recycleBitmap(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    /**
     * 释放界面资源：递归解除图片、背景和监听，清空子控件
     */
    public static void releaseResources(View view)
    {
        if (view == null)
        {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null)
        {
            background.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ImageView)
        {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
        view.setOnTouchListener(null);
        view.setOnLongClickListener(null);
        view.setOnKeyListener(null);
        view.setOnFocusChangeListener(null);
        if (view instanceof AdapterView)
        {
            // AdapterView 不支持 setOnClickListener 和 removeAllViews
            AdapterView<?> adapterView = (AdapterView<?>) view;
            adapterView.setOnItemClickListener(null);
            adapterView.setOnItemLongClickListener(null);
            adapterView.setOnItemSelectedListener(null);
            for (int i = 0; i < adapterView.getChildCount(); i++)
            {
                releaseResources(adapterView.getChildAt(i));
            }
            return;
        }
        view.setOnClickListener(null);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                releaseResources(group.getChildAt(i));
            }
            group.removeAllViews();
        }
        if (view instanceof WebView)
        {
            WebView webView = (WebView) view;
            webView.stopLoading();
            webView.destroy();
        }
    }
    
    /**
     * 打开已安装的应用，找不到时抛出 ActivityNotFoundException
     */
    public static void startApplication(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
        {
            throw new ActivityNotFoundException(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * 圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    
    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight)
    {
        if (bitmap == null)
        {
            return null;
        }
        float scaleWidth = (float) newWidth / bitmap.getWidth();
        float scaleHeight = (float) newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    
    /**
     * 统一号码格式：去掉空格、横线、括号，去掉 +86 / 0086 / 86 国家码
     */
    public static String getContactPhoneNumber(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        String number = clearFormat(phone);
        if (number.startsWith(CHINA_PREFIX))
        {
            number = number.substring(3);
        }
        else if (number.startsWith("0086"))
        {
            number = number.substring(4);
        }
        else if (number.startsWith("86") && number.length() == 13 && number.charAt(2) == '1')
        {
            number = number.substring(2);
        }
        return number;
    }
    
    public static List<String> getContactPhoneNumbers(List<String> phones)
    {
        List<String> numbers = new ArrayList<String>();
        if (phones != null)
        {
            for (String phone : phones)
            {
                numbers.add(getContactPhoneNumber(phone));
            }
        }
        return numbers;
    }
    
    /**
     * 号码的另一种写法：带国家码的去掉，不带的加上 +86（通讯录中两种写法并存）
     */
    public static String getContactPhone(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        if (checkPhoneContainEightSix(phone))
        {
            return getContactPhoneNumber(phone);
        }
        return CHINA_PREFIX + clearFormat(phone);
    }
    
    /**
     * 加上 +86 国家码的号码
     */
    public static String getContactAddNSPhoneNumber(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        return CHINA_PREFIX + getContactPhoneNumber(phone);
    }
    
    /**
     * 号码是否带有 86 国家码
     */
    public static boolean checkPhoneContainEightSix(String phone)
    {
        if (phone == null)
        {
            return false;
        }
        String number = clearFormat(phone);
        return number.startsWith(CHINA_PREFIX) || number.startsWith("0086")
                || (number.startsWith("86") && number.length() == 13 && number.charAt(2) == '1');
    }
    
    public static String getDeviceNumber()
    {
        return AppSystem.getInstance().getDeviceNumber();
    }
    
    private static String clearFormat(String phone)
    {
        return phone.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").trim();
    }
}
