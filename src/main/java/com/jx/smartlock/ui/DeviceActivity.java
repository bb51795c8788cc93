/*
 * Shows a live audio and video view of a device and relays its controls. bindView registers a
 * broadcast receiver, looks up the device by uid, prepares a GL renderer and requests a live
 * token. The replies then drive a chain of broadcasts: a successful token creates the AvClient and
 * AudioPlayer, and a successful client-create result sets isCreate and asks the device to start
 * streaming. onPause and onResume stop and restart the stream. The client, the player and isCreate
 * are shared between the main thread and short worker threads.
 */
package com.jx.smartlock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.smartlock.Manifest;
import com.jx.smartlock.R;
import com.jx.smartlock.util.SendDataHelp;
import com.renvovio.Lancensapp.JNIInterface;
import com.renvovio.api.AudioPlayer;
import com.renvovio.api.AvClient;
import com.renvovio.api.GLFrameRenderer;
import com.renvovio.api.JavaToC;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.api.vo.LiveTokenVo;
import com.renvovio.iviewssample.App;
import com.renvovio.libpush.utils.Utils;
import com.renvovio.widget.PlaybackView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设备详情
 */
public class DeviceActivity extends BaseActivity implements PlaybackView.PlaybackViewListener {
    private Date date;
    /**
     * Log tag. It includes the ">>" suffix and is an instance field, not a constant.
     */
    private String TAG = "DeviceActivity>>";
    /**
     * Set only by the client-create broadcast. Every send checks it, together with a non-null
     * client, so nothing is sent before the native client reports success.
     */
    private boolean isCreate = false;
    private DeviceInfo deviceInfo;
    private DisplayMetrics dm;
    private AudioPlayer mPlayer;
    private GLSurfaceView gsvLive;
    private String uid;
    private boolean isSpeak = false;
    private TextView tvTime;
    private LinearLayout ll_speak,ll_oneopen_lock;
    private GLFrameRenderer renderer;
    /**
     * Starts empty and is replaced only when a record-list reply carries a non-null list.
     */
    private List<PlaybackView.PlaybackVo> videos = new ArrayList<>();
    private AvClient client;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen wake the display and appear above the lock screen, for example when
        // opened for an incoming ring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setLayout(R.layout.activity_device);
    }

    /**
     * The six actions here must match the branches in mReceiver.onReceive; an action missing from
     * this filter is never delivered.
     */
    private IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvovio.wxdoorbell.api.ACTION_GET_LIVE_TOKEN_RESPONSE");
        filter.addAction("com.renvovio.iviewssample.ACTION_CLIENT_CREATE_RESULT");
        filter.addAction("com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_LIST_RESP");
        filter.addAction("com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_DATA_RESP");
        filter.addAction("com.renvovio.iviewssample.ACTION_UNLOCK_RESP");
        filter.addAction("com.renvovio.iviewssample.ACTION_UART_RESP");
        return filter;
    }

    @Override
    public void bindView() {
        setTitle("客厅门");
        setRightText("设置");
        ll_speak = (LinearLayout) findViewById(R.id.ll_speak);
        ll_speak.setOnClickListener(this);
        // Only broadcasters holding this app's C2D_MESSAGE permission can reach the receiver. The
        // registration is undone in onDestroy, so each bindView must pair with one onDestroy.
        registerReceiver(mReceiver, getFilter(), Manifest.permission.C2D_MESSAGE, null);
        ll_oneopen_lock = (LinearLayout) findViewById(R.id.ll_oneopen_lock);
        ll_oneopen_lock.setOnClickListener(this);

        date = new Date();
        uid = getIntent().getStringExtra("uid");
        // Returns null when no known device has this uid.
        deviceInfo = getDeviceByUid(uid);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        gsvLive = (GLSurfaceView) findViewById(R.id.gsv_live);
        renderer = new GLFrameRenderer(null, gsvLive, dm, 0);
        gsvLive.setEGLContextClientVersion(2);
        gsvLive.setRenderer(renderer);
        // Posting defers the size update until after layout, when getWidth and getHeight return
        // real values rather than 0. Frame fetching is enabled only after that.
        gsvLive.post(new Runnable() {
            @Override
            public void run() {
                renderer.updateWidthHeight(gsvLive.getWidth(), gsvLive.getHeight());
                renderer.setGetFrameAble(true);
            }
        });
        // This starts the asynchronous chain: the token reply arrives later as the first action in
        // getFilter.
        requestDeviceToken();
    }

    private void requestDeviceToken() {
        WXDoorbellAPI.getAPIInstance().getLiveToken(App.getUserToken(), uid);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Branches on the action string; each branch corresponds to one action added in
            // getFilter.
            if (action.equals("com.renvovio.wxdoorbell.api.ACTION_GET_LIVE_TOKEN_RESPONSE")) {
                String msg = intent.getStringExtra("message");
                // The client is created only for the message "success" with a non-null
                // LiveTokenVo; both failure paths show the same toast.
                if (msg.equals("success")) {
                    LiveTokenVo tokenVo = (LiveTokenVo) intent.getSerializableExtra("LiveTokenVo");
                    if (tokenVo != null) {
                        String token = tokenVo.getToken();
                        // createClient must run before any client-create result is handled,
                        // because requestAvStart returns early while client is null.
                        createClient(token);
                        updateViewByLiveToken(tokenVo);
                    } else {
                        App.showToast("获取token失败");
                    }
                } else {
                    App.showToast("获取token失败");
                }
            } else if (action.equals("com.renvovio.iviewssample.ACTION_CLIENT_CREATE_RESULT")) {
                // A missing extra defaults to -1 and counts as failure. Any index of 0 or more,
                // for example 0, marks the client as created and starts the stream.
                int index = intent.getIntExtra("index", -1);
                Log.d(TAG, "onReceive: index=" + index);
                if (index >= 0) {
                    isCreate = true;
                    requestAvStart();
                } else {
                    isCreate = false;
                    App.showToast("连接失败");
                }
            } else if (action.equals("com.renvovio.iviewssample.ACTION_UNLOCK_RESP")) {
                String result = intent.getStringExtra("result");
                Log.d("LiveActivity>>", "onReceive: " + result);
            } else if (action.equals("com.renvovio.iviewssample.ACTION_UART_RESP")) {
                byte[] data = intent.getByteArrayExtra("data");
                Toast.makeText(DeviceActivity.this, Utils.bytesToHexString(data), Toast.LENGTH_LONG).show();
            } else if (action.equals("com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_LIST_RESP")) {
                // A missing result defaults to 0, which counts as success. If the list is null,
                // the old list is kept, so the toast can report a stale count, such as 3 from an
                // earlier reply.
                int result = intent.getIntExtra("result", 0);
                if (result >= 0) {
                    ArrayList<PlaybackView.PlaybackVo> vos = (ArrayList<PlaybackView.PlaybackVo>) intent.getSerializableExtra("PlaybackVo");
                    if (vos != null) {
                        videos = vos;
                    }
                }
                App.showToast(String.format("获取到%s条录像", videos.size()));
            } else if (action.equals("com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_DATA_RESP")) {
                // Here a missing result defaults to -1. Only 1 reads the timestamp; every other
                // value shows the no-more-videos toast.
                int result = intent.getIntExtra("result", -1);
                if (result == 1) {
                    long timeStamp = intent.getLongExtra("timeStamp", -1);
                    if (timeStamp > 0) {
                    }
                } else {
                    App.showToast("没有更多视频了");
                }
            }
        }
    };

    /**
     * Linear search that returns the first device whose uid matches, or null. A null uid never
     * matches, because equals(null) is false.
     */
    private DeviceInfo getDeviceByUid(String uid) {
        DeviceInfo deviceInfo = null;
        for (int i = 0; i < App.devices.size(); i++) {
            if (App.devices.get(i).getUid().equals(uid)) {
                deviceInfo = App.devices.get(i);
                break;
            }
        }
        return deviceInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in bindView, then closes the client and stops the player
        // if they were ever created.
        unregisterReceiver(mReceiver);
        if (client != null) {
            client.closeClient();
        }
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
    }

    /**
     * initVideo runs on the calling thread, while the send runs on a new thread. The check sits
     * inside that thread, so it reads client and isCreate when the send actually happens.
     */
    private void requestAvStart() {
        JNIInterface.initVideo(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client == null || !isCreate) return;
                // Start request with a one-byte zero payload.
                client.send(JavaToC.APP_CTRL_AV_START_REQ, new byte[1], 0);
                System.out.println(" >>>APP_CTRL_AV_START_REQ");
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayer is set together with client in createClient, so it is non-null whenever this
        // condition holds.
        if (client != null && isCreate) {
            requestAvStart();
            mPlayer.rePlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the stream and any speaking. isSpeak is cleared, so the next tap on the speak row
        // starts speaking again.
        requestAvStop();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * The worker thread is created only if a client exists and checks isCreate before sending. The
     * speaker is stopped on the calling thread whether or not a client exists.
     */
    private void requestAvStop() {
        if (client != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isCreate) {
                        client.send(JavaToC.APP_CTRL_AV_STOP_REQ, new byte[1], 0);
                    }
                }
            }).start();
        }
        if (mPlayer != null) {
            mPlayer.stopSpeak();
            isSpeak = false;
        }
    }

    /**
     * Runs on its own thread and skips silently until the client exists and has been created; the
     * result is only printed.
     */
    private void requestPauseVideoRecord() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client == null || !isCreate) return;
                int result = client.requestPauseVideoRecord();
                System.out.println(TAG + " PAUSE_RESTART_VIDEO_RECORD  " + result);
            }
        }).start();
    }

    /**
     * Unlike the pause request, this runs on the calling thread. It builds the search window from
     * the start time and TimeAlgorithm's current maximum.
     */
    private void requestVideoData(long currentTimeInMicros) {
        if (client != null) {
            JNIInterface.initVideo(0);
            int result = client.getVideoRecordData(new PlaybackView.PlaybackVo(currentTimeInMicros, new PlaybackView.TimeAlgorithm(currentTimeInMicros).getCurrentMaxTimeInMillis(), 1024L, (byte) 1)); //设置开始搜索时间
            Log.d(TAG, "requestVideoData: " + result);
        }
    }


    /**
     * Each successful token reply replaces client and mPlayer. Speaking is stopped at once, so the
     * player starts in the state isSpeak assumes.
     */
    private void createClient(String token) {
        client = new AvClient(uid, token);
        mPlayer = new AudioPlayer(this, client);
        mPlayer.stopSpeak();
    }

    @Override
    public void onValueChanged(String time, long micros) {
        tvTime.setText(time);
    }

    @Override
    public void onVideoStart(String time, long micros) {
        tvTime.setText(time);
        requestVideoData(micros);

    }

    @Override
    public void onTouchDown(String time, long micros) {
        requestPauseVideoRecord();
    }

    private void updateViewByLiveToken(LiveTokenVo tokenVo) {

    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        startActivity(new Intent(DeviceActivity.this, DeviceSetActivity.class));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Toggles speaking and tracks it in isSpeak. Taps before the token reply creates the
            // player are ignored.
            case R.id.ll_speak:
                if (mPlayer != null) {
                    if (!isSpeak) {
                        mPlayer.startSpeak();
                        isSpeak = true;
                    } else {
                        mPlayer.stopSpeak();
                        isSpeak = false;
                    }
                }
                break;
            case R.id.ll_oneopen_lock:
                // Sends unlock code 0 over the AV client rather than Bluetooth. client is null
                // until the token reply arrives.
                SendDataHelp.getInstance().sendDataWifi(0,client);
                break;
        }
    }
}
