/*
 * Builds lock command frames and sends them either over BLE to the device stored in BleHelp or
 * through an AvClient as type 124. Only the set-time command carries data; any other command goes
 * out with an empty payload.
 */
package com.jx.smartlock.util;

import cn.com.heaton.blelibrary.ble.BleDevice;

import com.renvovio.api.AvClient;

import java.util.Calendar;

/**
 * 门锁指令：蓝牙锁直接写入，Wi-Fi 门铃经串口透传（124）转给门锁。
 * 帧：0xA5，指令，数据长度 n，n 字节数据，校验（前面所有字节异或）。
 * 指令：0 开锁；1 设置时间（数据：年后两位 月 日 时 分 秒，各 1 字节）；2 密码输入显示设置（切换）；4 恢复出厂。
 */
public class SendDataHelp {
    private static final byte HEADER = (byte) 0xA5;
    private static final int CMD_SET_TIME = 1;
    private static final int TYPE_UART = 124;
    private static SendDataHelp instance;

    public static synchronized SendDataHelp getInstance() {
        if (instance == null) {
            instance = new SendDataHelp();
        }
        return instance;
    }

    /**
     * Only "ble" is handled; any other type, or no stored device, returns false without sending,
     * otherwise the result is what Ble.write returns.
     */
    public boolean sendData(int cmd, String type) {
        if ("ble".equals(type)) {
            BleDevice device = BleHelp.getInstance().getBleDevice();
            return device != null && BleHelp.getInstance().getmBle().write(device, frame(cmd));
        }
        return false;
    }

    public void sendDataWifi(int cmd, final AvClient client) {
        if (client == null) {
            return;
        }
        final byte[] data = frame(cmd);
        // Sending on a new thread keeps the caller from blocking on the client.
        new Thread(() -> client.send(TYPE_UART, data, data.length)).start();
    }

    private static byte[] frame(int cmd) {
        // Example: cmd 0 gives A5 00 00 A5, the checksum being A5 ^ 00 ^ 00.
        byte[] payload = new byte[0];
        if (cmd == CMD_SET_TIME) {
            Calendar c = Calendar.getInstance();
            // Calendar months run 0 to 11, so +1 gives 1 to 12, and the year keeps only its last
            // two digits.
            payload = new byte[]{(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                    (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        }
        byte[] frame = new byte[payload.length + 4];
        frame[0] = HEADER;
        frame[1] = (byte) cmd;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            // The last byte starts at 0, so XOR-ing every earlier byte into it leaves the checksum
            // there.
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }
}
