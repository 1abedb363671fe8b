/*
 * Application entry point that publishes itself as a static instance, then sets up the xUtils
 * library, the push service, the crash handler and the image loader, in that order, when the
 * process starts.
 */
package com.elrotix.smartlock;

import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.fenmeria.pushlibrary.push.PushFactory;

import org.xutils.x;

public class LockApplication extends MultiDexApplication {
    public static LockApplication instance;

    public static LockApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        // Set first so getInstance already returns this object while the later setup steps run.
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);
        PushFactory.getPush(this);
        // Installed after push setup, so the handler saved by init is whatever default was in
        // place at that point.
        CaugetException.getInstanceMyCrashHandler().init(this);
        initImageLoad();
        initDataModel();
    }
    private void initImageLoad() {
        // Loader setup: three download threads at priority NORM_PRIORITY - 2, which is 3, and a
        // memory cache of 4 * 1024 * 1024 = 4194304 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).
                threadPoolSize(3).
                threadPriority(Thread.NORM_PRIORITY - 2).
                memoryCacheSize(4 * 1024 * 1024).
                imageDownloader(new BaseImageDownloader(this, 10000, 30000)). // connectTimeout (10 s), readTimeout (30 s)
                writeDebugLogs().
                build();
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                displayer(new FadeInBitmapDisplayer(100)).
                considerExifParams(true).
                displayer(new FadeInBitmapDisplayer(100)).
                displayer(new RoundedBitmapDisplayer(1)).
                build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化本地数据
     */
    private void initDataModel() {

    }

    public void onTerminate() {
        super.onTerminate();
    }
}
