/*
 * Walks a device through WiFi setup while the phone is joined to the device's own hotspot. It
 * first finds the device over LAN UDP to learn its uid, posts the chosen home WiFi credentials to
 * the device over HTTP, and switches the phone back to that WiFi. It then waits for the device
 * either to answer a second LAN search or to report itself online through the API, and finally
 * adds it to the user's account. Each step ends by posting a message to one Handler, which
 * advances the flow, arms or cancels the delayed timeouts and updates the progress dialog. UDP
 * replies, API response broadcasts and connectivity changes all feed that handler, and the flags
 * isConfigStart, isSearched and isBinding, with uid and targetWifi, make late or duplicate events
 * harmless.
 */
package com.renvovio.iviewssample.apconfig;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.api.LANUDP;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is its own listener for the next button, the WiFi-list checkbox, taps in the WiFi
 * list and the list dialog's dismissal.
 */
public class ConfigWiFiActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    private String TAG = "ConfigWiFiActivity>>";

    private TextView tvTitle;
    private Button btnNext;

    private EditText etDevName;
    private EditText etSSid;
    private EditText etPwd;
    private CheckBox cbWifi;

    private WiFiAdmin wiFiAdmin;

    private SharedPreferences sharedPreferences;

    /**
     * The device's HTTP endpoint is a system property, falling back to a built-in default address,
     * plus a fixed path. It is only reachable while the phone is on the device's hotspot.
     */
    private String postUrl = System.getProperty("doorbell.device", "http://192.168.1.1") + "/No_content";

    private ArrayList<String> wifis = new ArrayList<>();
    private WiFiAdapter wiFiAdapter;
    private AlertDialog wifiDialog;
    private String targetWifi = "";         //设备配网的目标WiFi的ssid，手机连接到该WiFi后开始扫描设备
    private boolean isConfigStart = false;   //配网开始标识，开始配网时为true，配网超时后为false
    private boolean isDestroy = false;       //防止重复注销广播接收器
    private boolean isSearched = false;     //异常判断标识，当发现目标设备时为true。
    /**
     * While true, bindDevice returns at once, so a second TAG_SEARCHED_DEVICE cannot send a second
     * add request. It is cleared when TAG_BIND_DEVICE_RESP arrives.
     */
    private boolean isBinding = false;      //添加设备的状态标识，
    /**
     * Holds the uid from the first ("searching") reply. The online check and the add-device call
     * both use it, and once it is set, further non-config replies are dropped.
     */
    private String uid = "";

    /**
     * The message codes run contiguously from -1 to 7, and removeAllMessage relies on that range.
     */
    private final int TAG_TIMEOUT = -1;
    private final int TAG_GET_UID = 1;
    private final int TAG_AP_CONFIG_RESPONSE = 2;
    private final int TAG_TARGET_CONNECTED = 3;
    private final int TAG_SEARCHED_DEVICE = 4;
    private final int TAG_LOCAL_SCAN_TIMEOUT = 5;
    private final int TAG_DELAY_CHECK_DEVICE_ONLINE = 6;
    private final int TAG_BIND_DEVICE_RESP = 7;

    //post请求响应后本地扫描设备的超时时间
    private int localScanTimeoutMs = 20 * 1000;

    //通过api检测设备在线的延时时间
    private int delayCheckMs = 5 * 1000;
    /**
     * Overall deadline of 120000 ms, armed in startConfig. A successful or failed post response
     * removes it, and TAG_LOCAL_SCAN_TIMEOUT later re-arms a failure.
     */
    private int timeoutMs = 2 * 60 * 1000;

    /**
     * All state changes of the flow happen here. The UDP callback, the receiver and the AsyncTask
     * only post messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TAG_GET_UID://获取到uid后发送配网请求
                    changeDialogContent(getString(R.string.tv_tip_ap_configuring));
                    // The first search stops before the post so that no further replies arrive
                    // from that phase.
                    LANUDP.stopSearch();
                    apConfig();
                    break;
                case TAG_AP_CONFIG_RESPONSE://收到post请求响应
                    int code = msg.arg1;
                    // Only 201 or 204 count as the device having taken the credentials. Any other
                    // status, including the 0 left by a network error, takes the failure branch.
                    if (code == HttpStatus.SC_CREATED || code == HttpStatus.SC_NO_CONTENT) {
                        //取消配网超时
                        handler.removeMessages(TAG_TIMEOUT);
                        //发送本地扫描超时
                        handler.sendEmptyMessageDelayed(TAG_LOCAL_SCAN_TIMEOUT, localScanTimeoutMs);
                        String tip = getString(R.string.tv_tip_device_connecting_net);
                        changeDialogContent(tip);
                        //延时后通过api检测设备在线
                        handler.sendEmptyMessageDelayed(TAG_DELAY_CHECK_DEVICE_ONLINE, delayCheckMs);
                        //切换手机WiFi到目标wifi
                        connectToTagWifi();
                    } else {
                        //post请求失败，设备未收到配网信息，直接配网失败
                        handler.removeMessages(TAG_TIMEOUT);
                        // The pending two-minute timeout is removed before failure is sent
                        // immediately. The user sees failure now, and only one TAG_TIMEOUT is
                        // queued.
                        handler.sendEmptyMessage(TAG_TIMEOUT);
                    }
                    break;
                case TAG_TARGET_CONNECTED://手机被切换到目标wifi
                    //搜索失败时停止后重新搜索一次
                    if (!isSearched) {
                        // A return of -1 from the search start is handled by stopping any running
                        // search and trying once more. The second result is not checked.
                        int ret = startScanUid();
                        if (ret == -1) {
                            LANUDP.stopSearch();
                            startScanUid();
                        }
                    }

                    break;
                case TAG_SEARCHED_DEVICE://发现目标设备成功，可以绑定设备了
                    // Both the second LAN search and the API online check can report the device,
                    // and only the first report is acted on. It also cancels the other path's
                    // pending messages.
                    if (!isSearched) {
                        isSearched = true;
                        handler.removeMessages(TAG_LOCAL_SCAN_TIMEOUT);
                        handler.removeMessages(TAG_DELAY_CHECK_DEVICE_ONLINE);
                        LANUDP.stopSearch();
                        String uid = (String) msg.obj;
                        // bindDevice uses the uid field stored in the first phase.
                        bindDevice();
                    }
                    break;
                case TAG_LOCAL_SCAN_TIMEOUT://post请求响应后本地扫描超时，延时后配网失败
                    LANUDP.stopSearch();
                    // Failure arrives a further 20 s later. For example, a response at t gives a
                    // local scan timeout at t+20 s and failure at t+40 s. Online checks keep
                    // running meanwhile, so the API path can still find the device.
                    handler.sendEmptyMessageDelayed(TAG_TIMEOUT, localScanTimeoutMs);
                    break;
                case TAG_DELAY_CHECK_DEVICE_ONLINE:
                    checkDeviceOnline();
                    break;
                case TAG_TIMEOUT://配网超时发送配网失败
                    //配网完成
                    isConfigStart = false;
                    cancelTimeout();
                    //配网失败
                    String tip = getString(R.string.tv_tip_config_failed);
                    showConfigSuccessfulDialog(tip);
                    break;
                case TAG_BIND_DEVICE_RESP://添加设备响应
                    isBinding = false;
                    handler.removeMessages(TAG_TIMEOUT);
                    cancelTimeout();
                    String respCode = (String) msg.obj;
                    // "success" and "added to myself" both count as a successful add. Every other
                    // code, including "added to other", is shown as a failure with the code
                    // appended.
                    if ("success".equals(respCode) || respCode.equals("added to myself")) {
                        respCode = getString(R.string.tv_tip_wifi_config_success);
                        // Announces the new device across the app through the "adddevicesuccess"
                        // action.
                        App.getInstance().sendBroadcast(new Intent("adddevicesuccess"));
                        Log.e("发送广播", "发送广播222");
                    } else if ("added to other".equals(respCode)) {
                        respCode = getString(R.string.tv_add_device_failed) + ":" + respCode;
                    } else {
                        respCode = getString(R.string.tv_add_device_failed) + ":" + respCode;
                    }
                    showConfigSuccessfulDialog(respCode);
                    break;
            }
        }
    };

    /**
     * Turns each UDP reply into a handler message. A status of "config" means the device is on the
     * home network; any other status yields the uid during the first phase.
     */
    private LANUDP.LANUDPCallback callback = new LANUDP.LANUDPCallback() {
        @Override
        public void callback(String addr, byte[] buf, int length) {

            String json = new String(buf);
            String[] uinfo = LANUDP.getUidByJson(json);
            // Replies are ignored when the JSON does not parse or no configuration is running.
            if (uinfo != null && isConfigStart) {
                String code = uinfo[1];
                String devStatus = uinfo[3];
                String devUid = uinfo[5];
                Log.d(TAG, "callback: uid=" + devUid + ">>status=" + devStatus);
                Message msg = Message.obtain();
                msg.obj = devUid;
                if (devStatus.equals("config")) {//status" : "config
                    msg.what = TAG_SEARCHED_DEVICE;
                } else {
                    //configWiFiActivity中可能会收到两次一样的广播,如果已经存储了uid就return
                    if (!TextUtils.isEmpty(uid)) {
                        return;
                    }
                    uid = devUid;
                    msg.what = TAG_GET_UID;
                }
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Handles the online-time and add-device responses from the API, and connectivity changes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message msg = Message.obtain();
            switch (action) {
                case "com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE":
                    String respCode = intent.getStringExtra("message");
                    if ("success".equals(respCode)) {
                        OnlineVo vo = (OnlineVo) intent.getSerializableExtra("OnlineVo");
                        if (vo != null) {
                            //vo.getUid(); 获取的uid是获取设备在线的uid,可能会有另外设备的。这里除了时间差还需要加一个TAG_SEARCHED_DEVICE回调中的uid判断。
                            long time = System.currentTimeMillis() / 1000;
                            // Both times are compared in seconds. For example, if now is 1000 and
                            // the reported timestamp is 970, the difference of 30 is under 60, so
                            // the device counts as freshly online.
                            long subTime = time - vo.getTimestamp();
                            if (Math.abs(subTime) < 60) {
                                msg.what = TAG_SEARCHED_DEVICE;
                                msg.obj = vo.getUid();
                                handler.sendMessage(msg);
                            } else {
                                // A stale timestamp schedules another check 2 s later.
                                // checkDeviceOnline stops these once the device is found or
                                // configuration ends.
                                handler.sendEmptyMessageDelayed(TAG_DELAY_CHECK_DEVICE_ONLINE, 2 * 1000);
                            }
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(TAG_DELAY_CHECK_DEVICE_ONLINE, 2 * 1000);
                    }
                    break;
                case "com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE":
                    respCode = intent.getStringExtra("message");
                    msg.what = TAG_BIND_DEVICE_RESP;
                    msg.obj = respCode;
                    handler.sendMessage(msg);
                    break;
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    String conWifi = WiFiAdmin.currentWifi(ConfigWiFiActivity.this);
                    // targetWifi stays empty until apConfig runs, so connectivity changes during
                    // the first phase are ignored. Removing the pending message before re-posting
                    // collapses a burst of changes into one TAG_TARGET_CONNECTED, 1 s after the
                    // last.
                    if (TextUtils.isEmpty(targetWifi) == false && conWifi.equals(targetWifi)) {
                        handler.removeMessages(TAG_TARGET_CONNECTED);
                        handler.sendEmptyMessageDelayed(TAG_TARGET_CONNECTED, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wi_fi);
        isDestroy = false;
        // From API 33, dynamically registered receivers must declare export, and this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, getFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, getFilter());
        }
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isDestroy keeps the receiver from being unregistered twice.
        if (!isDestroy) {
            unregisterReceiver(receiver);
        }
        isDestroy = true;
        LANUDP.stopSearch();
        // Pending delayed messages are cleared so that no timeout or check fires after the
        // activity is gone.
        removeAllMessage();
    }

    private void removeAllMessage() {
        // Loops over the codes -1 through 7, nine removals including the unused 0.
        for (int i = TAG_TIMEOUT; i < TAG_BIND_DEVICE_RESP + 1; i++) {
            handler.removeMessages(i);
        }
    }

    private void initView() {
        wiFiAdmin = new WiFiAdmin(this);
        sharedPreferences = this.getSharedPreferences("WiFi", Context.MODE_PRIVATE);
        // Nearby networks are listed excluding the current one, and the first of them prefills the
        // form.
        wifis = wiFiAdmin.getNearbyWiFiWithoutSelf(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnNext = (Button) findViewById(R.id.btn_next);

        etDevName = (EditText) findViewById(R.id.et_device_name);
        etSSid = (EditText) findViewById(R.id.et_wifi_name);
        etPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        cbWifi = (CheckBox) findViewById(R.id.cb_wifi);

        tvTitle.setText(R.string.tv_net_config);

        wiFiAdapter = new WiFiAdapter();
        if (wifis != null && wifis.size() > 0) {
            String ssid = wifis.get(0);
            etSSid.setText(ssid);
            // Passwords are stored under their SSID as the key, so a network used before refills
            // its password.
            etPwd.setText(sharedPreferences.getString(ssid, ""));
        }
    }

    private void initEvent() {
        btnNext.setOnClickListener(this);
        cbWifi.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                handlerNext();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cb_wifi:
                if (isChecked) {
                    // The list is refreshed on each check. The adapter reads the wifis field
                    // directly, so it shows the new list.
                    wifis = wiFiAdmin.getNearbyWiFiWithoutSelf(this);
                    showWiFiListDialog();
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.lv_wifi:
                if (wifiDialog != null) {
                    // Cancelling the dialog also fires onDismiss, which unchecks the box.
                    wifiDialog.cancel();
                }
                etSSid.setText(wifis.get(position));
                etPwd.setText(sharedPreferences.getString(wifis.get(position), ""));
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unchecking here lets the next check reopen the list.
        cbWifi.setChecked(false);
    }

    private void handlerNext() {
        String ssid = etSSid.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(ssid)) {
            App.showToast(getString(R.string.tv_tip_enter_wifi_name));
        } else if (!WiFiAdmin.currentWifi(this).contains("DingDing")) {
            String tip = String.format(getString(R.string.tv_tip_manual_connect_ap), "DingDing-XXXXXX");
            showConnectApFailedDialog(tip);
        } else {
            startConfig(ssid, pwd);

        }
    }

    private void startConfig(String wifiSSid, String wifiPwd) {
        //2分钟超时计时
        isConfigStart = true;
        // isConfigStart is set before the search begins, because the UDP callback drops replies
        // while it is false.
        handler.sendEmptyMessageDelayed(TAG_TIMEOUT, timeoutMs);
        //显示正在获取dialog
        showWaitDialog(getString(R.string.tv_tip_get_uid));
        //局域网搜索设备获取uid
        getUid();
    }

    private void getUid() {
        // First phase: the search runs with the "searching" status and its reply supplies the uid.
        LANUDP.startSearch("DOORBELL2", "searching", callback);
    }

    private void checkDeviceOnline() {
        // The check queries only while the device is unfound and configuration is running. The
        // reply comes back as a broadcast to the receiver.
        if (isSearched == false && isConfigStart) {
            //通过接口判断设备是否在线
            WXDoorbellAPI.getAPIInstance().getDeviceLastOnlineTime(uid, "21");
        }
    }

    private void bindDevice() {
        if (isBinding) {
            return;
        }
        isBinding = true;

        changeDialogContent(getString(R.string.tv_tip_binding_device));
        String devName = etDevName.getText().toString().trim();
        if (TextUtils.isEmpty(devName)) {
            // An empty name falls back to the field's hint text.
            devName = (String) etDevName.getHint();
        }

        WXDoorbellAPI.getAPIInstance().addDevice(App.getUserToken(), uid, devName, 1);
    }

    private void apConfig() {
        String wifiSSid = etSSid.getText().toString().trim();
        String wifiPwd = etPwd.getText().toString().trim();
        // isSearched is reset, and targetWifi is set here, which enables the connectivity branch
        // of the receiver.
        isSearched = false;
        targetWifi = wifiSSid;
        // Credentials are saved before the post, whatever its outcome. Empty values are skipped.
        saveWiFiPwd(wifiSSid, wifiPwd);
        AsyncTask<String, String, Integer> asyncTask = new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                HttpClient httpclient = new DefaultHttpClient();
                int status = 0;

                String wpUrl = strings[0];
                String wsSsid = strings[1];
                String wsPwd = strings[2];
                // For example, SSID "Home" and password "abc123" give the body
                // "__SL_P_ULD=Home_SSIDPASSWORD_abc123". The values are not URL-encoded.
                String content = "__SL_P_ULD=" + wsSsid + "_SSIDPASSWORD_" + wsPwd;
                HttpPost httpPost = new HttpPost(wpUrl);
                httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Access-Control-Allow-Origin", "*");
                httpPost.setHeader("Connection", "close");
                StringEntity se = null;
                try {
                    se = new StringEntity(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpPost.setEntity(se);

                try {
                    // The post waits three seconds after the first search was stopped.
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "doInBackground: start post");
                try {
                    HttpResponse response = httpclient.execute(httpPost);
                    StatusLine statusLine = response.getStatusLine();
                    // status stays 0 if execute throws, which the handler treats as failure.
                    status = statusLine.getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        Log.d(TAG, "doInBackground: " + entity.toString());
                    }
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                } catch (IOException e) {
                    Log.e(TAG, "doInBackground: error");
                    e.printStackTrace();
                } finally {
                    // The connection manager is shut down on both the success and the error paths.
                    httpclient.getConnectionManager().shutdown();
                }
                return status;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                Log.d(TAG, "onPostExecute: " + integer);
                Message msg = Message.obtain();
                msg.what = TAG_AP_CONFIG_RESPONSE;
                msg.arg1 = integer;
                // No message is sent once onDestroy has run.
                if (!isDestroy) {
                    handler.sendMessage(msg);
                }
                super.onPostExecute(integer);
            }
        };

        String[] params = new String[3];
        params[0] = postUrl;
        params[1] = wifiSSid;
        params[2] = wifiPwd;
        asyncTask.execute(params);
    }

    public void connectToTagWifi() {
        // The credentials are re-read from the fields, so editing them after the post would change
        // which network is joined.
        String wifiSSid = etSSid.getText().toString().trim();
        String wifiPwd = etPwd.getText().toString().trim();
        wiFiAdmin.connectToTargetWiFi(wifiSSid, wifiPwd);
    }


    private int startScanUid() {
        // Second phase: the search runs with the "config" status. It returns LANUDP's result, and
        // -1 triggers one retry in the handler.
        return LANUDP.startSearch("DOORBELL2", "config", callback);
    }

    private IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE");
        filter.addAction("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE");
        return filter;
    }

    private void saveWiFiPwd(String name, String pwd) {
        if (sharedPreferences != null) {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, pwd);
            // Besides the per-SSID entry, the latest pair is also kept under fixed keys.
            editor.putString("wifi_ssid", name);
            editor.putString("wifi_password", pwd);
            boolean isSuccess = editor.commit();
            Log.d(TAG, "saveWiFiPwd: " + isSuccess);
        }
    }

    /**
     * A bottom-anchored sheet, full screen width and half the height. For example, a 1080x2340
     * screen gives a 1080x1170 dialog.
     */
    private void showWiFiListDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_activity_config_wifi_wifi_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        wifiDialog = builder.create();
        ListView lvWiFi = (ListView) view.findViewById(R.id.lv_wifi);
        lvWiFi.setAdapter(wiFiAdapter);
        lvWiFi.setOnItemClickListener(this);
        wifiDialog.setOnDismissListener(this);
        wifiDialog.show();

        Window window = wifiDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);  //设置窗口显示
            WindowManager.LayoutParams lp = window.getAttributes();
            //获取屏幕宽高
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            //设置dialog宽度为屏幕宽度
            lp.width = displayMetrics.widthPixels;
            //设置dialog高度为屏幕高度的一半
            lp.height = displayMetrics.heightPixels / 2;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.Anim_bottom_dialog);  //设置窗口弹出动画

            // The content view is set after show(). The window exists only once the dialog has
            // been created.
            wifiDialog.setContentView(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down on the activity's background hides the soft keyboard of whichever view has
        // focus.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adapter over the wifis field, one SSID per row.
     */
    private class WiFiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifis.size();
        }

        @Override
        public Object getItem(int position) {
            return wifis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag, avoiding a findViewById on every
            // bind.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(ConfigWiFiActivity.this).inflate(R.layout.item_activity_ap_list_ap, null);
                holder.tvSSid = (TextView) view.findViewById(R.id.tv_ssid);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvSSid.setText(wifis.get(position));
            return view;
        }

        private class ViewHolder {
            private TextView tvSSid;
        }
    }
}
