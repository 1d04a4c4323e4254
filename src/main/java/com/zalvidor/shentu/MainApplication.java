/*
 * Keeps a process-wide handle to the application and tracks an activity that was most recently
 * created or resumed, so code without a Context can reach app storage, the device ID and a live
 * Activity. The static instance is set in onCreate, so getInstance returns null until the
 * application has been created. The lifecycle callbacks that keep currentActivity up to date are
 * registered at that same point.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static MainApplication instance = null;
    private Activity currentActivity = null;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /// 可写目录
    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /// 设备特征码 (IMEI 对应用不再开放, 使用 ANDROID_ID)
    public String getIMEI() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as on resume, so an activity is available before its first resume.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so a destroyed activity is
        // not handed out and a newer tracked one is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
