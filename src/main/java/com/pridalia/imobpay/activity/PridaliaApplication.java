/*
 * Keeps a static handle to the running Application object, set in onCreate, so other code can
 * reach it without a Context. It also offers a way to end the process and logs low-memory
 * callbacks.
 */
package com.pridalia.imobpay.activity;

import android.app.Application;

import com.pridalia.iacquier.sdk.utils.LogUtil;

public class PridaliaApplication extends Application {
    private static PridaliaApplication     instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * @MethodName: getInstance
     * @Description: 获取QtpayApplication实例，为空时新建
     */
    public static PridaliaApplication getInstance() {
        // Before onCreate has run, instance is null and a bare object is built here, one that
        // Android neither started nor attached to a Context.
        if (null == instance) {
            instance = new PridaliaApplication();
        }
        return instance;

    }

    /**
     * @MethodName: exit
     * @Description: 关闭程序
     */
    public void exit() {
        // Ends the whole process with status 0 at once, without finishing activities one by one.
        System.exit(0);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.printInfo("HelloApplicationonLowMemory()");
      
    }
}
