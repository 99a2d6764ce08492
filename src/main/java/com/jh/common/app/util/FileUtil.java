package com.jh.common.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.net.JHIOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具：资源图片读取、压缩解压、移动文件
 */
public class FileUtil
{
    private static final int BUFFER_SIZE = 8192;
    
    /**
     * 以省内存的方式读取资源图片
     */
    @SuppressWarnings("deprecation")
    public static Bitmap readBitMap(Context context, int resId)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try
        {
            return BitmapFactory.decodeStream(is, null, opt);
        }
        finally
        {
            closeQuietly(is);
        }
    }
    
    /**
     * 解压zip文件到指定目录
     * 
     * @param zipFile zip文件路径
     * @param directory 解压目录
     */
    public static void unzip(String zipFile, String directory)
    {
        File dir = new File(directory);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        ZipInputStream zis = null;
        try
        {
            String dirPath = dir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((entry = zis.getNextEntry()) != null)
            {
                File target = new File(dir, entry.getName());
                // 不允许解压到目录之外
                if (!target.getCanonicalPath().startsWith(dirPath))
                {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists())
                {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try
                {
                    int len;
                    while ((len = zis.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, len);
                    }
                }
                finally
                {
                    closeQuietly(out);
                }
                zis.closeEntry();
            }
        }
        catch (IOException e)
        {
            throw new JHIOException(e);
        }
        finally
        {
            closeQuietly(zis);
        }
    }
    
    /**
     * 把多个文件压缩到一个zip文件中
     * 
     * @param zipFile 生成的zip文件路径
     * @param files 要压缩的文件
     */
    public static void zipFiles(String zipFile, File[] files)
    {
        File target = new File(zipFile);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
        ZipOutputStream zos = null;
        try
        {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
            byte[] buffer = new byte[BUFFER_SIZE];
            if (files != null)
            {
                for (File file : files)
                {
                    if (file == null || !file.isFile())
                    {
                        continue;
                    }
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new BufferedInputStream(new FileInputStream(file));
                    try
                    {
                        int len;
                        while ((len = in.read(buffer)) != -1)
                        {
                            zos.write(buffer, 0, len);
                        }
                    }
                    finally
                    {
                        closeQuietly(in);
                    }
                    zos.closeEntry();
                }
            }
            zos.finish();
        }
        catch (IOException e)
        {
            throw new JHIOException(e);
        }
        finally
        {
            closeQuietly(zos);
        }
    }
    
    /**
     * 移动文件；源是目录时把其中的文件移到目标目录，然后删除源目录
     * 
     * @param from 源文件或目录
     * @param to 目标文件或目录
     */
    public static void moveFile(String from, String to)
    {
        File source = new File(from);
        if (!source.exists())
        {
            return;
        }
        File target = new File(to);
        if (source.isDirectory())
        {
            if (!target.exists())
            {
                target.mkdirs();
            }
            File[] children = source.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    moveFile(child.getAbsolutePath(), new File(target, child.getName()).getAbsolutePath());
                }
            }
            source.delete();
            return;
        }
        if (target.isDirectory())
        {
            target = new File(target, source.getName());
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
        if (target.exists())
        {
            target.delete();
        }
        if (!source.renameTo(target))
        {
            // 不同分区时复制后删除
            copy(source, target);
            source.delete();
        }
    }
    
    private static void copy(File source, File target)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
        catch (IOException e)
        {
            throw new JHIOException(e);
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
    
    private static void closeQuietly(java.io.Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
