// Stand-in for the BLE library (cn.com.heaton.blelibrary 2.x API): connection events, on the main thread.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onConnectException(T device, int errorCode) {
    }

    public void onConnectTimeOut(T device) {
    }
}
