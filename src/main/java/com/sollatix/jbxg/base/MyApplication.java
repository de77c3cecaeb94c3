/*
 * Sets up networking for the whole process when the application starts: it picks the server base
 * URL, builds one Retrofit APIService shared through a static field, and initialises xUtils.
 */
package com.sollatix.jbxg.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sollatix.jbxg.service.APIService;
import com.sollatix.jbxg.tools.StrUtils;

import org.xutils.x;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 全局Application: 初始化网络请求(retrofit)和xUtils
 */
public class MyApplication extends Application {

    public static APIService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        //服务器地址可由系统属性 jbxg.server 指定
        String server = System.getProperty("jbxg.server");
        // A missing or empty property keeps the default StrUtils.StrUrl; the override must happen
        // before the Retrofit builder reads that URL.
        if (server != null && !server.equals("")) {
            StrUtils.StrUrl = server;
        }

        // Every Retrofit callback is posted to this main-looper handler, so response code can
        // update views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StrUtils.StrUrl)
                //接口返回字符串
                .addConverterFactory(ScalarsConverterFactory.create())
                //回调在主线程执行
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        apiService = retrofit.create(APIService.class);

        //xUtils初始化
        x.Ext.init(this);
    }
}
