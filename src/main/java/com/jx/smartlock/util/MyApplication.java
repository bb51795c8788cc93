/*
 * Application subclass that publishes itself as a static instance and tracks open activities,
 * which BaseActivity adds and removes.
 */
package com.jx.smartlock.util;

import android.app.Activity;

import com.renvovio.iviewssample.App;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends App {
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        // Set before super.onCreate so code run by the parent's onCreate can already call
        // getInstance.
        instance = this;
        super.onCreate();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用: 关闭所有打开的页面
     */
    public void extiApp() {
        // Looping over a copy keeps the iteration safe even if the list changes while activities
        // are finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
