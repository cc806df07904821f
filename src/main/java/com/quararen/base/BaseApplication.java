/*
 * Runs one-time app startup: stores the package name, the application and its context in
 * AppHelper's static fields, then starts SMS, location, push, map and image-loading services.
 */
package com.quararen.base;

import android.app.Application;

import cn.smssdk.SMSSDK;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application的基类 <BR/>
 */
public class BaseApplication extends Application {

    private GeoCoder m_geoSearch = null; // 地址、坐标逆解析实例

    @Override
    public void onCreate() {
        // 应用初始化
        super.onCreate();
        doInit();
    }

    /**
     * The AppHelper fields are set before anything else, because BaseActivity reads PackageName
     * for id lookups and MyContext for toasts.
     */
    private void doInit() {
        AppHelper.PackageName = getPackageName();
        AppHelper.MyApplication = this;
        AppHelper.MyContext = getApplicationContext();
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        AppHelper.baiduMapHelper.startBaiduLocation(this);// 开启定位
        AppHelper.startGetServerIpThread(this);// 获取服务器IP
        AppHelper.startCheckAppIsBackgroundThread(this);// 检测程序是否在后台运行

        // 初始化百度地图SDK、引入个推
        SDKInitializer.initialize(this);
        PushManager.getInstance().initialize(this.getApplicationContext());

        //配置UniversalImageLoader(单例)
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
    }
}
