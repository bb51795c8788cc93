/*
 * Stand-in for the BLE library (cn.com.heaton.blelibrary 2.x API): scans, connects and talks to peripherals
 * over android.bluetooth. init names the service whose write characteristic write() fills and whose notify
 * characteristic startNotify() listens to. Callbacks run on the main thread.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Ble<T extends BleDevice> {
    private static final String TAG = "Ble";
    private static final long SCAN_PERIOD = 10000;
    private static final long CONNECT_TIMEOUT = 10000;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static Ble sInstance;

    private Context mContext;
    private Handler mHandler;
    private BluetoothAdapter mAdapter;
    private UUID mServiceUuid;
    private UUID mWriteUuid;
    private UUID mNotifyUuid;
    private final Map<String, T> mDevices = new HashMap<>();
    private final Map<String, Connection> mConnections = new HashMap<>();
    private BluetoothLeScanner mScanner;
    private BleScanCallback<T> mScanCallback;
    private final Runnable mScanTimeout = () -> stopScan();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends BleDevice> Ble<T> getInstance() {
        if (sInstance == null) {
            sInstance = new Ble<>();
        }
        return sInstance;
    }

    /** Takes the app's Bluetooth adapter; a new context (a new app process) starts with no devices. */
    public synchronized boolean init(Context context, UUID service, UUID writeCharacteristic, UUID notifyCharacteristic) {
        mServiceUuid = service;
        mWriteUuid = writeCharacteristic;
        mNotifyUuid = notifyCharacteristic;
        if (mContext != context) {
            mContext = context;
            mHandler = new Handler(Looper.getMainLooper());
            mDevices.clear();
            mConnections.clear();
            mScanCallback = null;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = manager == null ? null : manager.getAdapter();
        }
        return mAdapter != null;
    }

    public boolean isSupportBle(Context context) {
        return mAdapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void startScan(BleScanCallback<T> callback) {
        stopScan();
        mScanner = isBleEnable() ? mAdapter.getBluetoothLeScanner() : null;
        if (mScanner == null) {
            callback.onStop();
            return;
        }
        mScanCallback = callback;
        mScanner.startScan(mLeScanCallback);
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
    }

    public void stopScan() {
        BleScanCallback<T> callback = mScanCallback;
        if (callback == null) {
            return;
        }
        mScanCallback = null;
        mHandler.removeCallbacks(mScanTimeout);
        if (isBleEnable()) {
            mScanner.stopScan(mLeScanCallback);
        }
        callback.onStop();
    }

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            BluetoothDevice remote = result.getDevice();
            ScanRecord record = result.getScanRecord();
            String name = remote.getName();
            if (name == null && record != null) {
                name = record.getDeviceName();
            }
            final T device = device(remote.getAddress(), name);
            final byte[] scanRecord = record == null ? null : record.getBytes();
            runOnMain(() -> {
                if (mScanCallback != null) {
                    mScanCallback.onLeScan(device, result.getRssi(), scanRecord);
                }
            });
        }
    };

    /** Connects to the device with this address; a device already connected or connecting keeps its link. */
    public void connect(String mac, BleConnectCallback<T> callback) {
        T device = device(mac, null);
        Connection connection;
        synchronized (this) {
            connection = mConnections.get(mac);
            if (connection == null && isBleEnable()) {
                connection = new Connection(device);
                mConnections.put(mac, connection);
            }
        }
        if (connection == null) {
            callback.onConnectException(device, -1);
            return;
        }
        boolean fresh = connection.callback == null;
        connection.callback = callback;
        if (!fresh) {
            if (device.isConnected()) {
                runOnMain(() -> callback.onConnectionChanged(device));
            }
            return;
        }
        BluetoothDevice remote = mAdapter.getRemoteDevice(mac);
        if (device.getBleName() == null) {
            device.setBleName(remote.getName());
        }
        device.setConnectionState(BleDevice.CONNECTING);
        callback.onConnectionChanged(device);
        mHandler.postDelayed(connection, CONNECT_TIMEOUT);
        connection.gatt = remote.connectGatt(mContext, false, connection);
    }

    /** Turns on notification of the notify characteristic, once the device's services are known. */
    public void startNotify(T device, BleNotiftCallback<T> callback) {
        Connection connection = connection(device.getBleAddress());
        if (connection == null) {
            return;
        }
        synchronized (connection) {
            connection.notifyCallback = callback;
            if (connection.servicesDiscovered) {
                enableNotify(connection.gatt);
            }
        }
    }

    /** Ends the link to this device; its callbacks hear no more of it. */
    public void disconnect(T device) {
        Connection connection = connection(device.getBleAddress());
        if (connection != null) {
            drop(connection, connection.gatt);
        }
    }

    public boolean write(T device, byte[] data) {
        Connection connection = connection(device.getBleAddress());
        if (connection == null || !device.isConnected() || connection.gatt == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = characteristic(connection.gatt, mWriteUuid);
        if (characteristic == null) {
            L.e(TAG, "write: no characteristic " + mWriteUuid);
            return false;
        }
        characteristic.setValue(data);
        return connection.gatt.writeCharacteristic(characteristic);
    }

    private synchronized T device(String address, String name) {
        T device = mDevices.get(address);
        if (device == null) {
            @SuppressWarnings("unchecked")
            T created = (T) new BleDevice(address, name);
            device = created;
            mDevices.put(address, device);
        } else if (name != null) {
            device.setBleName(name);
        }
        return device;
    }

    private synchronized Connection connection(String address) {
        return mConnections.get(address);
    }

    /** Ends a connection once: false if it had already ended. */
    private boolean drop(Connection connection, BluetoothGatt gatt) {
        synchronized (this) {
            if (mConnections.get(connection.device.getBleAddress()) != connection) {
                return false;
            }
            mConnections.remove(connection.device.getBleAddress());
        }
        mHandler.removeCallbacks(connection);
        if (gatt != null) {
            gatt.close();
        }
        connection.device.setConnectionState(BleDevice.DISCONNECTED);
        return true;
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt.getService(mServiceUuid);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void enableNotify(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = characteristic(gatt, mNotifyUuid);
        if (characteristic == null) {
            L.e(TAG, "startNotify: no characteristic " + mNotifyUuid);
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /** One link: the GATT events of a device, and its connect timeout (run). */
    private class Connection extends BluetoothGattCallback implements Runnable {
        final T device;
        volatile BleConnectCallback<T> callback;
        BleNotiftCallback<T> notifyCallback;
        volatile BluetoothGatt gatt;
        boolean servicesDiscovered;

        Connection(T device) {
            this.device = device;
        }

        @Override
        public void run() {
            if (drop(this, gatt)) {
                callback.onConnectTimeOut(device);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (drop(this, gatt)) {
                    runOnMain(() -> {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            callback.onConnectException(device, status);
                        }
                        callback.onConnectionChanged(device);
                    });
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.removeCallbacks(this);
                this.gatt = gatt;
                device.setConnectionState(BleDevice.CONNECTED);
                gatt.discoverServices();
                runOnMain(() -> callback.onConnectionChanged(device));
            }
        }

        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            servicesDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            if (servicesDiscovered && notifyCallback != null) {
                enableNotify(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final BleNotiftCallback<T> notify;
            synchronized (this) {
                notify = notifyCallback;
            }
            if (notify != null) {
                runOnMain(() -> notify.onChanged(device, characteristic));
            }
        }
    }
}
