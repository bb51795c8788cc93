/*
 * Stand-in for the doorbell SDK's native packing library behind com.renvovio.api.JavaToC. One format,
 * big-endian, shared with DoorbellDevice. Requests (ctrlJava2c packs args/data into datas, returns the length):
 *   104 alarm: motion, voice, delay (1 byte each), start, end (8 each)     108 record mode: mode (1)
 *   136 record mode with time: mode (1), time (8)                          116 record list: start, end (8 each), max count (4)
 *   118 record data, 126 download: start, end, size (8 each)
 * Answers (ctrlJava2c unpacks data into datas/args, returns 0, or -101 if too short):
 *   101/105/109/137: result (1) -> datas[0]      103: as 104 -> datas[0..2], args[0..1]      107: as 136 -> datas[0], args[0]
 *   111: version, new version (32 each, read by the caller)               141: total, free, status (4 each) -> args[0..2]
 *   117: per recording start, end, size (8 each), type (1) -> args[3i..3i+2], datas[i]; returns the count
 *   127: flag, type, 2 spare, start, end, total (8 each), offset, block number (4 each) = 36, then the block
 */
package com.renvovio.standin;

import com.renvovio.api.JavaToC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = JavaToC.class, isInAndroidSdk = false)
public class ShadowJavaToC {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long bytes2Long(byte[] data) {
        return ByteBuffer.wrap(data).getLong();
    }

    @Implementation
    protected static int ctrlJava2c(int type, byte[] datas, long[] args, byte[] data, int length) {
        ByteBuffer out = ByteBuffer.wrap(datas);
        switch (type) {
            case 104:
                return out.put(data, 0, 3).putLong(args[0]).putLong(args[1]).position();
            case 108:
                return out.put(data[0]).position();
            case 136:
                return out.put((byte) args[0]).putLong(args[1]).position();
            case 116:
                return out.putLong(args[0]).putLong(args[1]).putInt(length).position();
            case 118:
            case 126:
                return out.putLong(args[0]).putLong(args[1]).putLong(args[2]).position();
        }
        int need = type == 103 ? 19 : type == 107 ? 9 : type == 111 ? 64 : type == 141 ? 12 : type == 127 ? 36 : 1;
        if (type != 117 && length < need) {
            return JavaToC.APP_CTRL_DATA_ANALYSIS_FAILED;
        }
        ByteBuffer in = ByteBuffer.wrap(data, 0, length);
        switch (type) {
            case 101:
            case 105:
            case 109:
            case 137:
                datas[0] = data[0];
                return 0;
            case 103:
                in.get(datas, 0, 3);
                args[0] = in.getLong();
                args[1] = in.getLong();
                return 0;
            case 107:
                datas[0] = in.get();
                args[0] = in.getLong();
                return 0;
            case 111:
                return 0;
            case 141:
                for (int i = 0; i < 3; i++) args[i] = in.getInt();
                return 0;
            case 117:
                int count = Math.min(length / 25, args.length / 3);
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < 3; j++) args[3 * i + j] = in.getLong();
                    datas[i] = in.get();
                }
                return count;
            case 127:
                datas[0] = in.get();
                datas[1] = in.get();
                in.getShort();
                for (int i = 0; i < 3; i++) args[i] = in.getLong();
                args[3] = in.getInt();
                args[4] = in.getInt();
                return 0;
        }
        return JavaToC.APP_CTRL_DATA_ANALYSIS_FAILED;
    }
}
