// Stand-in for the outside SDK's application base class: keeps the application context.
package com.ihs.app.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application base class. The instance is stored in attachBaseContext, so classes loaded while
 * the application is created can already reach the context.
 */
public class AppContext extends Application {
    public static boolean debugMode;

    private static AppContext instance;
    private static PackageInfo info;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }

    /**
     * The package info of this app, read once.
     */
    public static synchronized PackageInfo getInfo() {
        if (info == null) {
            try {
                info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = new PackageInfo();
            }
        }
        return info;
    }
}
