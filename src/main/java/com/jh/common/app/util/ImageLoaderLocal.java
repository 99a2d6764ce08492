package com.jh.common.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络或本地图片到ImageView：网络图片先下载到文件缓存，在后台线程解码后显示
 */
public class ImageLoaderLocal
{
    /** 需要以灰色显示的ImageView */
    public static Map<ImageView, Boolean> isGrays = new HashMap<ImageView, Boolean>();
    
    /** 等待同一地址图片的ImageView */
    public static Map<String, List<ImageView>> urltoImageViews = new HashMap<String, List<ImageView>>();
    
    private static final String CACHE_KEY_PREFIX = "ImageLoaderLocal:";
    
    private static final int MAX_SIZE = 480;
    
    private static ImageLoaderLocal instance = new ImageLoaderLocal();
    
    // 每个ImageView最后一次请求的地址，避免列表复用时显示旧图
    private Map<ImageView, String> requestUrls = new WeakHashMap<ImageView, String>();
    
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private ImageLoaderLocal()
    {
    }
    
    public static ImageLoaderLocal getInstance()
    {
        return instance;
    }
    
    /**
     * 加载图片，须在主线程调用
     * 
     * @param url 网络地址或本地路径
     * @param imageView 显示的控件
     * @param failResId 加载中和失败时显示的图片
     */
    public void loadDrawable(final String url, final ImageView imageView, final int failResId)
    {
        requestUrls.put(imageView, url);
        Bitmap cached = getCachedBitmap(url);
        if (cached != null)
        {
            showBitmap(imageView, cached);
            return;
        }
        showResource(imageView, failResId);
        if (isHttpUrl(url))
        {
            String localPath = FileCache.getInstance().getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE);
            if (new File(localPath).exists())
            {
                decode(url, localPath, imageView, failResId);
            }
            else
            {
                DownloadService.getInstance().executeDownloadTask(url, localPath, new DownloadListener()
                {
                    @Override
                    public void success(String srcUrl, String saveLocation)
                    {
                        decode(url, saveLocation, imageView, failResId);
                    }
                    
                    @Override
                    public void failed(String srcUrl, Exception e)
                    {
                        deliver(url, imageView, null, failResId);
                    }
                    
                    @Override
                    public void setDownloadedSize(float downloadedSize)
                    {
                    }
                    
                    @Override
                    public void setDownAllSize(float downAllSize)
                    {
                    }
                });
            }
        }
        else
        {
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            decode(url, path, imageView, failResId);
        }
    }
    
    // 后台解码，主线程显示
    private void decode(final String url, final String path, final ImageView imageView, final int failResId)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = decodeFile(path);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (bitmap != null)
                        {
                            CacheManager.getInstance().getMemoryCache()
                                    .saveData(CACHE_KEY_PREFIX + url, new SoftReference<Bitmap>(bitmap));
                        }
                        deliver(url, imageView, bitmap, failResId);
                    }
                });
            }
        });
    }
    
    // 把结果交给仍在等待这个地址的ImageView
    private void deliver(String url, ImageView imageView, Bitmap bitmap, int failResId)
    {
        Set<ImageView> targets = new LinkedHashSet<ImageView>();
        targets.add(imageView);
        List<ImageView> waiting = urltoImageViews.remove(url);
        if (waiting != null)
        {
            targets.addAll(waiting);
        }
        for (ImageView view : targets)
        {
            if (!url.equals(requestUrls.get(view)))
            {
                continue;
            }
            if (bitmap != null)
            {
                showBitmap(view, bitmap);
            }
            else
            {
                showResource(view, failResId);
            }
        }
    }
    
    private void showBitmap(ImageView view, Bitmap bitmap)
    {
        view.setImageBitmap(bitmap);
        applyGray(view);
    }
    
    private void showResource(ImageView view, int resId)
    {
        if (resId > 0)
        {
            view.setImageResource(resId);
        }
        applyGray(view);
    }
    
    private void applyGray(ImageView view)
    {
        Boolean gray = isGrays.get(view);
        if (gray != null && gray.booleanValue())
        {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        else
        {
            view.clearColorFilter();
        }
    }
    
    @SuppressWarnings("unchecked")
    private Bitmap getCachedBitmap(String url)
    {
        Object value = CacheManager.getInstance().getMemoryCache().getCacheMap().get(CACHE_KEY_PREFIX + url);
        if (value instanceof SoftReference)
        {
            Bitmap bitmap = ((SoftReference<Bitmap>) value).get();
            if (bitmap != null && !bitmap.isRecycled())
            {
                return bitmap;
            }
        }
        return null;
    }
    
    private boolean isHttpUrl(String url)
    {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
    
    // 按最大边长缩小解码，节省内存
    private Bitmap decodeFile(String path)
    {
        if (path == null || !new File(path).exists())
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE)
        {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
