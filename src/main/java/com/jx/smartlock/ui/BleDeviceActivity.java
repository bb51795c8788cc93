/*
 * Talks to a device over Bluetooth LE. bindView reads the target MAC from the launching Intent and
 * starts a connection through the shared BleHelp singleton. When connectCallback reports a
 * connected device, the device is stored in BleHelp and notifications are enabled;
 * bleNotiftCallback only logs them. The unlock row sends code 0 through SendDataHelp, and
 * onDestroy disconnects whatever device BleHelp holds.
 */
package com.jx.smartlock.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ble.L;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;

import com.jx.smartlock.R;
import com.jx.smartlock.util.BleHelp;
import com.jx.smartlock.util.SendDataHelp;
import com.jx.smartlock.util.ToastUtil;
import com.renvovio.libpush.utils.Utils;

import java.util.UUID;

public class BleDeviceActivity extends BaseActivity {
    private LinearLayout ll_oneopen_lock;
    /**
     * Stays empty unless an Intent is present; if the Intent lacks a macid extra, getStringExtra
     * returns null and that null is used for the connect call.
     */
    private String macid = "";
    private static final String TAG = "BleDeviceActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_bledevice);
    }

    @Override
    public void bindView() {
        if (getIntent() != null) {
            macid = getIntent().getStringExtra("macid");
        }
        setTitle("客厅门");
        setRightText("设置");
        ll_oneopen_lock = (LinearLayout) findViewById(R.id.ll_oneopen_lock);
        ll_oneopen_lock.setOnClickListener(this);
        // The callback fields are set at construction, before onCreate, so connectCallback already
        // exists when the connection starts here.
        BleHelp.getInstance().getmBle().connect(macid, connectCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the device last stored by onConnectionChanged. If no connection ever
        // succeeded, BleHelp may hold none, hence the null check.
        BleDevice device = BleHelp.getInstance().getBleDevice();
        if (device != null) {
            BleHelp.getInstance().getmBle().disconnect(device);
        }
    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        startActivity(new Intent(BleDeviceActivity.this, DeviceSetActivity.class));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_oneopen_lock:
                // Sends code 0 tagged "ble" through SendDataHelp; DeviceActivity sends the same
                // code over its Wi-Fi client instead.
                SendDataHelp.getInstance().sendData(0,"ble");
                break;
        }
    }


    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(final BleDevice device) {
            Log.e(TAG, "onConnectionChanged: " + device.getConnectionState());
            Log.e(TAG, "onConnectionChanged: current thread:" + Thread.currentThread().getName());
            // Only a connected state stores the device and subscribes to notifications. Disconnect
            // events are logged but leave the stored device in BleHelp unchanged.
            if (device.isConnected()) {
                BleHelp.getInstance().setBleDevice(device);
                BleHelp.getInstance().getmBle().startNotify(device, bleNotiftCallback);
            }
            L.e(TAG, "onConnectionChanged: " + device.isConnected());
        }

        @Override
        public void onConnectException(BleDevice device, int errorCode) {
            // Errors and timeouts are shown as toasts after the base handling; no retry is
            // attempted here.
            super.onConnectException(device, errorCode);
            ToastUtil.showMessage("连接异常，异常状态码:" + errorCode);
        }

        @Override
        public void onConnectTimeOut(BleDevice device) {
            super.onConnectTimeOut(device);
            ToastUtil.showMessage("连接超时:" + device.getBleName());
        }
    };


    /**
     * Notifications are only logged, as the characteristic UUID, the device address and the value
     * as hex; nothing is parsed or shown.
     */
    private BleNotiftCallback<BleDevice> bleNotiftCallback = new BleNotiftCallback<BleDevice>() {
        @Override
        public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            L.e(TAG, "onChanged==uuid:" + uuid.toString());
            L.e(TAG, "onChanged==address:" + device.getBleAddress());
            L.e(TAG, "onChanged==data:" + Utils.bytesToHexString(characteristic.getValue()));
        }
    };

}
