package com.jh.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jh.net.JHFileNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageFactory
{
    
    /**
     * 按采样率读取图片文件，读出的图片不小于 width x height；
     * 传入 context 时也不小于屏幕大小，避免图片被缩得过小
     * @param path 图片文件路径
     * @param width 需要的宽度
     * @param height 需要的高度
     * @param context 可以为 null
     * @return 图片，文件不是图片时为 null
     * @throws JHFileNotFoundException 文件不存在
     */
    public static Bitmap getFileBitmap(String path, int width, int height,
        Context context)
    {
        if (TextUtils.isEmpty(path) || !new File(path).isFile())
        {
            throw new JHFileNotFoundException();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }
        // 按长边、短边比较，与图片横竖无关
        int targetLong = Math.max(width, height);
        int targetShort = Math.min(width, height);
        if (context != null)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            targetLong = Math.max(targetLong,
                Math.max(dm.widthPixels, dm.heightPixels));
            targetShort = Math.max(targetShort,
                Math.min(dm.widthPixels, dm.heightPixels));
        }
        int srcLong = Math.max(options.outWidth, options.outHeight);
        int srcShort = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        if (targetShort > 0)
        {
            while (srcLong / (sampleSize * 2) >= targetLong
                && srcShort / (sampleSize * 2) >= targetShort)
            {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * 图片转为 PNG 字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
    
    /**
     * 由 content:// 地址查出图片文件路径，文件路径原样返回
     * @return 文件路径，查不到时为 null
     */
    public static String GetImagePath(String uri, Context context)
    {
        if (uri == null || !uri.toLowerCase().startsWith("content://"))
        {
            return uri;
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
            projection, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return path;
    }
    
    /**
     * 读出文件的全部字节
     * @return 文件内容，文件不存在或读取失败时为 null
     */
    public static byte[] file2Byte(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        File file = new File(path);
        if (!file.isFile())
        {
            return null;
        }
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 读取图片文件原图
     * @return 图片，路径为空、文件不存在或不是图片时为 null
     */
    public static Bitmap getBitmapByPath(String path)
    {
        if (TextUtils.isEmpty(path) || !new File(path).isFile())
        {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
