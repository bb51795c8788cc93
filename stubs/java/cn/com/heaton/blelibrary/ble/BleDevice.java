// Stand-in for the BLE library (cn.com.heaton.blelibrary 2.x API): a remote device; Ble keeps one object per address.
package cn.com.heaton.blelibrary.ble;

public class BleDevice {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String mBleAddress;
    private String mBleName;
    private volatile int mConnectionState = DISCONNECTED;

    protected BleDevice(String address, String name) {
        mBleAddress = address;
        mBleName = name;
    }

    public String getBleName() {
        return mBleName;
    }

    void setBleName(String name) {
        mBleName = name;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    void setConnectionState(int state) {
        mConnectionState = state;
    }

    public boolean isConnected() {
        return mConnectionState == CONNECTED;
    }
}
