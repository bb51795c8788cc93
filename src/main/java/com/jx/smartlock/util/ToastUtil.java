/*
 * Shows toasts through App.showToast, resolving string resource ids through the application
 * instance first.
 */
package com.jx.smartlock.util;

import com.renvovio.iviewssample.App;

public class ToastUtil {

    public static void showMessage(String message) {
        App.showToast(message);
    }

    public static void showMessage(int resId) {
        App.showToast(MyApplication.getInstance().getString(resId));
    }
}
