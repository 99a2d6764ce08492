package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用的全局信息：上下文、应用标识、目录
 */
public class AppSystem
{
    /** manifest 中 application 的 meta-data 名称 */
    private static final String META_APP_ID = "JH_APP_ID";
    
    private static final String META_APP_PACKAGE_ID = "JH_APP_PACKAGE_ID";
    
    private static final String META_APP_SOURCE = "JH_APP_SOURCE";
    
    private static AppSystem instance = new AppSystem();
    
    private Context context;
    
    private AppSystem()
    {
    }
    
    public static AppSystem getInstance()
    {
        return instance;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    /**
     * 应用id，统一为小写（消息中心按小写的id分发）
     */
    public String getAppId()
    {
        String appId = getMetaData(META_APP_ID);
        return appId == null ? "" : appId.toLowerCase();
    }
    
    /**
     * 应用包id
     */
    public String getAppPackageId()
    {
        String packageId = getMetaData(META_APP_PACKAGE_ID);
        return packageId == null ? "" : packageId;
    }
    
    /**
     * 应用来源（发布渠道），如 360
     */
    public String getAppSource()
    {
        String source = getMetaData(META_APP_SOURCE);
        return source == null ? "" : source;
    }
    
    /**
     * 当前安装的版本号
     */
    public String getVersionCode()
    {
        try
        {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
    }
    
    public String getPackageName()
    {
        return context.getPackageName();
    }
    
    /**
     * 应用的根目录：有SD卡时在SD卡上，否则在应用私有目录
     */
    public String getAppDirPath()
    {
        File dir;
        if (hasSdcard())
        {
            dir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        }
        else
        {
            dir = context.getFilesDir();
        }
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    
    /**
     * 下载目录，以分隔符结尾
     */
    public String getDownloadPath()
    {
        return makeDir("download") + File.separator;
    }
    
    /**
     * 语音文件目录
     */
    public String getAudioPath()
    {
        return makeDir("audio");
    }
    
    /**
     * 设备号：IMEI，取不到时用 ANDROID_ID
     */
    public String getDeviceNumber()
    {
        String deviceId = null;
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                deviceId = tm.getDeviceId();
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId == null ? "" : deviceId;
    }
    
    public boolean hasSdcard()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * 读取 assets 下的xml文件中名为 noteId 的节点的文本
     * 
     * @param file assets 中的文件名
     * @param noteId 节点名
     * @return 节点文本，没有时返回 null
     */
    public String readXMLFromAssets(String file, String noteId)
    {
        InputStream in = null;
        try
        {
            in = context.getAssets().open(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG && noteId.equals(parser.getName()))
                {
                    String text = parser.nextText();
                    return text == null ? null : text.trim();
                }
                event = parser.next();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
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
        return null;
    }
    
    private String makeDir(String name)
    {
        File dir = new File(getAppDirPath(), name);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    
    // 数字样式的值会被解析成数字，这里统一转成字符串
    private String getMetaData(String name)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null)
            {
                return String.valueOf(metaData.get(name));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
