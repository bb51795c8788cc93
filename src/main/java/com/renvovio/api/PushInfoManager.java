/*
 * Turns push messages into notifications and activity launches. handlerPushInfo dispatches on
 * whether a push arrived or was tapped. An arrival posts a notification whose tap target comes
 * from click, and the call types "1" and "100" also open the ringing screen at once. Notification
 * ids and PendingIntent request codes share the static notifyId, which cycles through five slots,
 * so a sixth notification replaces the first. The entry point is synchronized on the class, so the
 * counter advances once per message.
 */
package com.renvovio.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvovio.iviewssample.CallRingingActivity;
import com.renvovio.iviewssample.MainActivity;
import com.renvovio.iviewssample.R;
import com.renvovio.libpush.api.PushInfo;

public class PushInfoManager {
    /**
     * 推送通知到达和点击的类型
     */
    public static final int TYPE_PUSH_RECEIVED = 1; //通知到达代码
    public static final int TYPE_PUSH_CLICKED = 2;			//通知被点击代码
    public static final String EXTRA_TYPE = "TYPE_PUSH_CLICKED";	//通知类型
    public static final String EXTRA_NOTIFY_TIME = "notify_time";       //通知被点击时间戳
    public static final String EXTRA_NOTIFY_ID = "notify_id";       //通知id
    /**
     * Slot 0 to 4 for the next notification; it advances after each received push and wraps to 0
     * at 5.
     */
    private static int notifyId = 0;
    private static String TAG = "PushInfoManager>>";

    /*推送通知处理*/
    public synchronized static boolean handlerPushInfo(Context context, PushInfo message, int type) {
        if (null != context && null != message) {
            switch (type) {
                case TYPE_PUSH_RECEIVED:
                    handlerPushReceive(context, message);
                    break;
                case TYPE_PUSH_CLICKED:
                    // A tap builds its intent through click, so it gets the same target and extras
                    // as the notification's own tap intent.
                    Intent intent = new Intent();
                    click(intent, context, message);
                    context.startActivity(intent);
                    break;
            }
            Log.d(TAG, "handlerPushInfo: "+type);
            return true;
        } else {
            return false;
        }
    }

    /*推送通知接受处理*/
    private static void handlerPushReceive(Context context, PushInfo message) {
        // One intent serves both the notification and the direct launch. PendingIntent.getActivity
        // keeps a copy made while the class is still MainActivity. Only afterwards is the class
        // switched to CallRingingActivity for the direct start, which also carries the click
        // extras and the id of the notification just posted.
        Intent intent = new Intent();
        String type = message.getType();
        intent.putExtra("pushInfo", message);
        switch (type) {
            case "1":
            case "100":
                showNotification(message, context, intent);
                intent.setClass(context, CallRingingActivity.class);
                intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Log.d(TAG, "handlerPushReceive: startActivity CallRingingActivity");
                break;
            default:
                showNotification(message, context, intent);
                break;
        }
        // Advanced only after showNotification, so the id put into the intent matches the
        // notification just posted.
        notifyId++;
        if (notifyId >= 5) notifyId = 0;
    }

    private static void showNotification(PushInfo pushInfo, Context context, Intent intent) {
        Log.d(TAG, "showNotification: "+notifyId);
        click(intent, context, pushInfo);
        // The request code equals the notification id, so with FLAG_UPDATE_CURRENT a reused slot
        // replaces the extras of the older pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Android 8 and later need a channel. Type "1" gets its own call channel id, and every
        // other type, "100" included, shares the package-name channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            String CHANNEL_ID;
            if (pushInfo.getType().equals("1")) {
                CHANNEL_ID = context.getPackageName() + "_call";
                String CHANNEL_NAME = "PushServiceCall";
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            } else {
                CHANNEL_ID = context.getPackageName();
                String CHANNEL_NAME = "PushService";
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            }
            channel.shouldShowLights();//是否会闪光
            channel.shouldVibrate();
            channel.setBypassDnd(true);//是否绕过免打扰模式
            channel.enableVibration(true);//是否允许震动
            channel.setImportance(NotificationManager.IMPORTANCE_MAX);//重要级别
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//在锁屏界面上的使用状态
            channel.enableLights(true);//是否开启指示灯
            channel.setLightColor(Color.GREEN);//设置指示灯颜色
            channel.setShowBadge(true);//设置显示应用角标
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
            builder.setTicker(pushInfo.getAlert());
            builder.setContentTitle(pushInfo.getMessage());
            builder.setContentText(pushInfo.getAlert());
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
        } else {
            // Before Android 8, no channel is set and setOnlyAlertOnce is not applied.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(pushInfo.getAlert());
            builder.setContentTitle(pushInfo.getMessage());
            builder.setContentText(pushInfo.getAlert());
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        manager.notify(notifyId, notification);
    }

    /*推送被点击*/
    private static void click(Intent intent, Context context, PushInfo message) {
        intent.putExtra(PushInfoManager.EXTRA_TYPE, TYPE_PUSH_CLICKED);
        //设置当前时间为消息触发时间
        intent.putExtra(PushInfoManager.EXTRA_NOTIFY_TIME, System.currentTimeMillis());
        switch (message.getType()) {
            case "200":
                intent.setClass(context, MainActivity.class);
                break;
            case "20":
                intent.setClass(context, MainActivity.class);
                break;
            default:
                intent.setClass(context, MainActivity.class);
                break;
        }
        intent.putExtra("pushInfo", message);
        intent.putExtra("uid", message.getUid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
