/*
 * Sets up process-wide state when the app starts. It stores itself as a static instance and
 * relaxes the VM policy. It gives the image loader memory and disk caching as default display
 * options, then initialises EntityUtil and MtcApi.
 */
package com.zendeza.app.customer;

import android.app.Application;
import android.os.StrictMode;

import com.justalk.cloud.lemon.MtcApi;
import com.makeapp.android.jpa.EntityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DoctorApplication extends Application {
    public static String token;
    private static DoctorApplication instance;

    public static DoctorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run in onCreate.
        instance = this;
        // 拍照、裁剪和安装包都以 file:// 地址交给其他应用
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // These options apply to every displayImage call that passes no options of its own, such
        // as MainUtils.showImage.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        EntityUtil.init(this);
        MtcApi.init(this);
    }

    // 账号和密码由登录页存进偏好设置，这里不再另存
    public void setUserName(String userName) {
    }

    public void setPassword(String password) {
    }
}
