/*
 * Process-wide holder for the Ble library instance and the lock currently connected. initBle binds
 * Ble to the current MyApplication with the lock's service, write and notify UUIDs; getmBle runs
 * it lazily, and again whenever the application instance has changed, which also clears the stored
 * device. setBleDevice and getBleDevice share that device with senders such as SendDataHelp.
 */
package com.jx.smartlock.util;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;

import java.util.UUID;

/**
 * 蓝牙锁：Ble 初始化（锁的服务、写、通知 UUID）和当前连接的锁
 */
public class BleHelp {
    public static final UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static BleHelp instance;
    private MyApplication app;
    private Ble<BleDevice> mBle;
    private BleDevice bleDevice;

    public static synchronized BleHelp getInstance() {
        if (instance == null) {
            instance = new BleHelp();
        }
        return instance;
    }

    public void initBle() {
        if (app != MyApplication.getInstance()) {
            app = MyApplication.getInstance();
            // A device stored under an earlier application instance is dropped.
            bleDevice = null;
        }
        mBle = Ble.getInstance();
        mBle.init(app, UUID_SERVICE, UUID_WRITE, UUID_NOTIFY);
    }

    public Ble<BleDevice> getmBle() {
        // 可能未经 MainActivity 直接打开蓝牙页面：用时初始化
        if (mBle == null || app != MyApplication.getInstance()) {
            initBle();
        }
        return mBle;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }
}
