/*
 * Application class that keeps process-wide state: the singleton instance, a main-thread Handler,
 * the shared device list and the AAC encoder. It routes every push callback to PushInfoManager. It
 * also wraps the "doorbell_user" preferences file that holds the logged-in user: saveLocalUserVo
 * writes it, getUserToken reads the token, and bindPush sends the push token to the server for
 * that user. The static helpers depend on onCreate having run first, because instance and handler
 * are set there.
 */
package com.renvovio.iviewssample;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvovio.aac.AACEncoder;
import com.renvovio.api.PushInfoManager;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.api.vo.UserLoginResponseVo;
import com.renvovio.libpush.PushManager;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    private static final String SP_USER = "doorbell_user";
    private static App instance;
    private static Handler handler;
    public static List<DeviceInfo> devices = new ArrayList<>();
    public static AACEncoder aacEncoder;

    @Override
    public void onCreate() {
        super.onCreate();
        // showToast and userPreferences dereference instance and handler, so these must be set
        // before any static helper is called.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        aacEncoder = new AACEncoder();
        // Registered at startup so that pushes arriving before any screen opens are still handled.
        PushManager.setOnPushListener((context, info, type) -> PushInfoManager.handlerPushInfo(context, info, type));
    }

    public static App getInstance() {
        return instance;
    }

    public static void showToast(final String msg) {
        // Toasts must be shown on the main thread; calls from other threads are posted to the
        // main-looper handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static SharedPreferences userPreferences() {
        return instance.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录用户，null 退出登录
     */
    public static void saveLocalUserVo(UserLoginResponseVo vo) {
        SharedPreferences.Editor editor = userPreferences().edit();
        // Null clears every key, which is how logout is done; afterwards getUserToken returns "".
        if (vo == null) {
            editor.clear();
        } else {
            editor.putLong("id", vo.getId());
            editor.putString("token", vo.getToken());
            editor.putString("refresh_key", vo.getRefreshKey());
            editor.putLong("time", vo.getTime());
        }
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new values at once.
        editor.apply();
    }

    public static String getUserToken() {
        // Returns an empty string, not null, when no user is saved.
        return userPreferences().getString("token", "");
    }

    /**
     * 把推送token绑定到当前用户
     */
    public static void bindPush() {
        String token = PushManager.getToken(instance);
        // The same push token is passed for both arguments of both the call and notify bindings.
        // getUserToken must already hold the login token, so this runs after saveLocalUserVo.
        WXDoorbellAPI.getAPIInstance().bindCallPushToken(getUserToken(), token, token);
        WXDoorbellAPI.getAPIInstance().bindNotifyPushToken(getUserToken(), token, token);
    }
}
