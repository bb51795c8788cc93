/*
 * Puts a device onto the phone's Wi-Fi network. It sends the SSID and password with SmartConfig
 * while LANUDP searches the LAN for a device that reports code DOORBELL2 in "config" state. The
 * LANUDP callback passes the found uid to the handler, which stops both processes, sets the
 * result, and asks WXDoorbellAPI to add the device to the account. The activity closes only when
 * the add-device broadcast reports success. A timeout message stops configuration after
 * SCAN_RUNTIME. The isConfigStart flag makes the one button toggle between start and stop.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.integrity_project.smartconfiglib.SmartConfig;
import com.integrity_project.smartconfiglib.SmartConfigListener;
import com.renvovio.api.LANUDP;
import com.renvovio.api.Utils;
import com.renvovio.api.WXDoorbellAPI;

public class WiFiConfigActivity extends Activity {
    private String TAG = "WiFiConfigActivity>>";
    private TextView tvWiFiName;
    private EditText etWiFiPwd;
    private Button btnConfig;
    private ProgressBar pbLoading;
    /**
     * What-codes for the two messages the handler handles: a uid was found, or the scan ran out of
     * time.
     */
    private static final int TAG_SEARCHED_DEVICE = 0;
    private static final int TAG_TIMEOUT = -1;
    /**
     * Time allowed for one configuration attempt, in milliseconds (60 seconds).
     */
    private int SCAN_RUNTIME = 60000;
    /**
     * Created as a field, so it is bound to the thread that builds the activity, which is the UI
     * thread; both stop work and the API call run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TAG_SEARCHED_DEVICE://搜索到设备
                    String uid = (String) msg.obj;
                    // Cancels the scan timeout so it cannot fire after the device has been found.
                    handler.removeMessages(TAG_TIMEOUT);
                    stopConfig();//停止搜索
                    Intent i = new Intent();//新增设备UID数据
                    i.putExtra("uid",uid);
                    Log.e("添加的UID",uid);
                    // The result is set now, but the activity finishes only when mReceiver gets a
                    // successful add reply, so on failure the user stays here.
                    setResult(Activity.RESULT_OK,i);
                    // The reply comes back as the add-device broadcast handled by mReceiver.
                    WXDoorbellAPI.getAPIInstance().addDevice(App.getUserToken(), uid, "DoorBell", 1);
                    App.showToast("设备配置完成,正添加到账户，请稍后...");
                    break;
                case TAG_TIMEOUT://超时
                    stopConfig();
                    break;
            }
        }
    };

    private SmartConfig smartConfig;
    private SmartConfigListener smartConfigListener;

    private LANUDP.LANUDPCallback callback = new LANUDP.LANUDPCallback() {

        @Override
        public void callback(String ip, byte[] data, int len) {
            System.out.println(TAG + "callback ip =" + new String(ip) + ">>data=" + new String(data) + ">>len=" + len);
            // A null result means the packet could not be parsed and is ignored; otherwise slots
            // 1, 3 and 5 hold code, status and uid.
            String[] ret = LANUDP.getUidByJson(new String(data));
            if (ret == null) {
                return;
            }
            String code = ret[1];
            String status = ret[3];
            String uid = ret[5];
            // Packets with any other code are ignored, and so are devices that report "searching";
            // only a "config" status produces a uid.
            if (code.equals("DOORBELL2")) {
                Intent i = new Intent();

                //搜索状态，不处理
                if (status.equals("searching")) {

                } else if (status.equals("config")) {//设备配置状态，第一次配网
                    // The uid is handed to the handler instead of being acted on here, so stopping
                    // the search and calling the API happen on the handler's thread.
                    Message msg = Message.obtain();
                    msg.what = TAG_SEARCHED_DEVICE;
                    msg.obj = uid;
                    handler.sendMessage(msg);
                }

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_config);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver,getFilter(),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,getFilter());
        }
        initView();
    }

    @Override
    protected void onResume() {
        // The Wi-Fi name is refreshed on every resume, so it matches the network the phone is on
        // when startConfig reads it.
        super.onResume();
        //获取wifi名称
        tvWiFiName.setText(Utils.getWifiName(WiFiConfigActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Stops any running search and transmission when the screen is destroyed.
        stopConfig();
    }

    private void initView() {
        tvWiFiName = (TextView) findViewById(R.id.tv_wifi_name);
        etWiFiPwd = (EditText) findViewById(R.id.et_wifi_password);
        btnConfig = (Button) findViewById(R.id.btn_config);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //开始配置逻辑
                if (!isConfigStart) {//停止状态
                    // The same button starts or cancels, depending on isConfigStart.
                    startConfig();
                } else {
                    stopConfig();
                }
            }
        });
    }


    //配网状态标志
    private boolean isConfigStart = false;

    /**
     * Steps: mark running, schedule the timeout, build the SmartConfig payload, start
     * transmitting, then start the LAN search. If SmartConfig throws, the method stops, shows a
     * toast and never starts the search.
     */
    private void startConfig() {
        isConfigStart = true;
        btnConfig.setText("取消");
        pbLoading.setVisibility(View.VISIBLE);
        // The timeout is scheduled before transmitting, so the stopConfig in the failure path
        // removes it again.
        handler.sendEmptyMessageDelayed(TAG_TIMEOUT, SCAN_RUNTIME);
        // The password and the SSID are trimmed; the SSID comes from the text filled in by
        // onResume.
        String passwordKey = etWiFiPwd.getText().toString().trim();
        String SSID = tvWiFiName.getText().toString().trim();
        String gateway = Utils.getGateway(WiFiConfigActivity.this);//路由网关地址

        byte[] encryptionKey = null;//加密key

        // To be sent in the SmartConfig UDP packet, this value communicates to the device the name by which SmartConfig is called
        String deviceName = "IViews";
        byte[] freeData;//deviceName + swap packet size
        // deviceName is a non-empty constant, so this branch always runs: "IViews" has length 6,
        // so freeData has 8 bytes, namely 3, 6 and then the six character codes.
        if (!TextUtils.isEmpty(deviceName)) {
            // need to generate an additional two bytes to communiate the deviceName string length and swap packet size
            freeData = new byte[deviceName.length() + 2];
            freeData[0] = 3;
            freeData[1] = (byte) deviceName.length();//device name length
            for (int i = 0; i < deviceName.length(); i++) {
                // Each char is cast to byte, keeping only its low 8 bits, which preserves ASCII
                // names.
                freeData[i + 2] = (byte) deviceName.charAt(i);
            }
        } else {
            // just need a single byte for the swap packet size
            freeData = new byte[1];
            freeData[0] = 3;
        }
        // Cleared first, so if the constructor throws, the field is null and stopConfig skips
        // stopTransmitting.
        smartConfig = null;

        // Listener events are received but ignored.
        smartConfigListener = new SmartConfigListener() {
            @Override
            public void onSmartConfigEvent(SmtCfgEvent smtCfgEvent, Exception e) {
            }
        };
        try {
            smartConfig = new SmartConfig(smartConfigListener, freeData, passwordKey,
                    encryptionKey, gateway, SSID, (byte) 0, "");
            // To stop the SmartLink process, invoke the stopTransmitting method.
            smartConfig.transmitSettings();

        } catch (Exception e) {
            e.printStackTrace();
            stopConfig();
            App.showToast(getString(R.string.tv_tip_config_failed));
            return;
        }
        // The return code is only logged; device hits arrive through callback.
        int ret = LANUDP.startSearch("DOORBELL2", "config", callback);
        Log.d("WiFiConfigActivity>>", "startConfig: ret=" + ret);
    }

    private void stopConfig() {
        // Resets the flag and the UI, removes the timeout, stops the search, then stops
        // transmission if a SmartConfig exists. It is reached from the button, the timeout, a
        // found device, a start failure and onDestroy.
        isConfigStart = false;
        btnConfig.setText("开始");
        pbLoading.setVisibility(View.INVISIBLE);
        handler.removeMessages(TAG_TIMEOUT);
        int ret = LANUDP.stopSearch();
        System.out.println(TAG + "onClick btn_last stopSearch RET=" + ret);

        //停止SmartConfig发送
        if (smartConfig == null) {
            return;
        }
        // Exceptions from stopTransmitting are printed but not thrown on.
        try {
            smartConfig.stopTransmitting();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d("SmartConfig>>", "stopSmartConfig: ");
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE")){//添加设备
                String message = intent.getStringExtra("message");
                // On success the activity closes, returning the RESULT_OK and uid set when the
                // device was found; any other message only shows a toast.
                if (message.equals("success")){
                    App.showToast("设备添加成功");
                    finish();
                }else {
                    App.showToast("设备添加失败"+message);
                }
            }
        }
    };

    /**
     * 广播接收过滤器
     */
    private IntentFilter getFilter(){
        // Subscribes only to the add-device reply.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE");//添加设备
        return filter;
    }
}
