/*
 * Stand-in for the vendor push library, a plain local push service: registering makes a random token and
 * keeps it; a push arrives through onMessageArrived (the service's entry point) as JSON
 * {"type","alert","message","uid"}; a tapped notification comes back through checkNotificationClick.
 */
package com.renvovio.libpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.renvovio.libpush.api.PushInfo;
import com.renvovio.libpush.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class PushManager {
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_CLICKED = 2;
    private static final String TAG = "PushManager";
    private static final String PREFS = "push";
    private static final String KEY_TOKEN = "token";
    private static final String EXTRA_PUSH_INFO = "pushInfo";
    private static OnPushListener listener;

    public interface OnPushListener {
        void onPush(Context context, PushInfo info, int type);
    }

    public static void setOnPushListener(OnPushListener onPushListener) {
        listener = onPushListener;
    }

    public static String getPushPlatform() {
        return "LOCAL";
    }

    /** The phone maker's push platform, e.g. HUAWEI. */
    public static String getPlatform() {
        return Build.BRAND.toUpperCase(Locale.ROOT);
    }

    public static synchronized void registerPush(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getString(KEY_TOKEN, null) == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            preferences.edit().putString(KEY_TOKEN, Utils.bytesToHexString(bytes)).apply();
        }
    }

    public static String getToken(Context context) {
        registerPush(context);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    public static void onMessageArrived(Context context, String json) {
        PushInfo info;
        try {
            JSONObject object = new JSONObject(json);
            info = new PushInfo(object.optString("type"), object.optString("alert"),
                    object.optString("message"), object.optString("uid"));
        } catch (JSONException e) {
            Log.e(TAG, "onMessageArrived: " + e.getMessage());
            return;
        }
        if (listener != null) {
            listener.onPush(context, info, TYPE_RECEIVED);
        }
    }

    /** Hands the push of a tapped notification (extra "pushInfo") to the listener, once. */
    public static void checkNotificationClick(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !(intent.getSerializableExtra(EXTRA_PUSH_INFO) instanceof PushInfo)) {
            return;
        }
        PushInfo info = (PushInfo) intent.getSerializableExtra(EXTRA_PUSH_INFO);
        intent.removeExtra(EXTRA_PUSH_INFO);
        if (listener != null) {
            listener.onPush(activity, info, TYPE_CLICKED);
        }
    }
}
