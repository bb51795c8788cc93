// Stand-in for the BLE library (cn.com.heaton.blelibrary 2.x API): data notified by the device.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotiftCallback<T> {
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);
}
