package com.telririx.bklib.activity;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Base of the app's Application: the app's root folder and the screen size, set before any
 * activity starts.
 */
public class BaseApplication extends Application {

    /**
     * The app's root folder, without a trailing slash.
     */
    public static String AppPath;
    public static int width;
    public static int height;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPath = getExternalFilesDir(null) != null ? getExternalFilesDir(null).getAbsolutePath()
                : getFilesDir().getAbsolutePath();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
