/*
 * Static helpers for the message center. They read the app's package name, check whether a service
 * class or an app's tasks are running, and serialize the registered-message list to the private
 * file "msg.out" and back. They also compare an installed app's version, launch an APK install,
 * download a URL to a file, and print a file to standard output. The methods share no state.
 * fileSave and readMsg must agree on the file name and the serialized list type.
 */
package com.jh.common.messagecenter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.common.cache.CacheException;
import com.jh.common.messagecenter.RegeditMessageInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * 返回当前程序包名
     */
    public static String getPackageInfo(Context context)
    {
        // Stays empty if the package lookup fails.
        String packageName = "";
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return packageName;
    }


    /**
     * 判断service是否正在运行
     * @param name service的类名
     * @return 是否正在运行
     */
    public static boolean isServiceRunning(Context mContext,String name) {

        ActivityManager am =(ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        // Checks at most 100 running services and compares the fully qualified class name exactly,
        // so a service beyond that count is reported as not running.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
        if(list.size()>0)
        {
            for(int i =0;i<list.size();i++)
            {
                if(list.get(i).service.getClassName().equals(name)) //判断服务是否启动
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 判断activity是否正在运行
     * @param pag_name 应用包名
     * @return 是否正在运行
     */

    public static boolean isActivityRunning(String pag_name,Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        // An app counts as running if its package is the top or base activity of any of up to 100
        // recent tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(pag_name)
                    || info.baseActivity.getPackageName().equals(pag_name)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    public static void fileSave(ArrayList<RegeditMessageInfo> sKey,Context mContext)
    {
        try {
            // Mode 0 is private, and opening the file replaces its previous contents entirely.
            OutputStream fos = mContext.openFileOutput("msg.out", 0);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(sKey);
            oos.close();
            return;
        }catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        } catch (CacheException e) {

            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<RegeditMessageInfo> readMsg(Context context)
    {
        // Stays null if the file is missing or cannot be deserialized, because every exception is
        // caught and printed.
        ArrayList<RegeditMessageInfo> msg = null;
        try{
            FileInputStream fis= context.openFileInput("msg.out");
            ObjectInputStream ois = new ObjectInputStream(fis);
            msg = (ArrayList<RegeditMessageInfo>)ois.readObject();
            ois.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Returns 0 when no non-system app has that package name, including when pagName is empty.
     * Returns 1 when the installed versionCode is at least ver, and 2 when it is older. Example:
     * ver 5 with installed version 3 gives 2.
     */
    public static int forEarchPackageInfo(Context context, String pagName, int ver)
    {
        int type = 1;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            //过滤系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            String packageName = packageInfo.packageName;
            int verCo = packageInfo.versionCode;

            if(!TextUtils.isEmpty(pagName) && pagName.equals(packageName))
            {
                if (ver > verCo)
                {
                    type = 2;
                }
                return type;

            }
        }
        return 0;
    }

    //安装app，打开指定的apk文件
    public static void opApp(Context mContext,String url)
    {
        // The file URI with the APK MIME type routes the intent to the package installer.
        Uri uri = Uri.fromFile(new File(url));
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(installIntent);
    }


    /**
     * Blocks on network I/O. Any failure is printed and swallowed, so the caller cannot tell
     * whether the file was written.
     */
    public static void saveFileFromUrl(String urlStr, String filename) {
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            InputStream in = conn.getInputStream();
            saveToFile(filename,in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the stream in 1 KB chunks and then closes the output, the buffer and the original
     * input. Any IOException is passed to the caller.
     */
    public static void saveToFile(String fileName, InputStream in) throws IOException {
        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;
        BufferedInputStream bis = new BufferedInputStream(in);
        FileOutputStream fos = new FileOutputStream(fileName);
        while ((size = bis.read(buf)) != -1) {
            fos.write(buf, 0, size);
        }
        fos.close();
        bis.close();
        in.close();
    }


    //把文件内容输出到标准输出，返回的流已关闭
    public static InputStream readFile(String fileName) {
        InputStream in;

        in = null;
        // A missing file returns null without reading anything.
        if (new File(fileName).exists()) {
            try {
                int byteread = 0;
                byte[] tempbytes = new byte[100];
                in = new FileInputStream(fileName);
                while ((byteread = in.read(tempbytes)) != -1) {
                    System.out.write(tempbytes, 0, byteread);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        }
        return in;
    }

}
