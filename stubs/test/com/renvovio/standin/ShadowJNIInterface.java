/*
 * Stand-in for the doorbell SDK's native media library behind com.renvovio.Lancensapp.JNIInterface
 * (NetLib/ServerInterface). G.711 is mu-law, encoded and decoded for real (16-bit little-endian PCM).
 * No H.264 decoder exists here: decodeVideoMore reads the frame size from the SPS and, for each slice,
 * makes a mid-grey I420 frame of that size that getFrameMore hands out once per channel.
 */
package com.renvovio.standin;

import com.renvovio.Lancensapp.JNIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = JNIInterface.class, isInAndroidSdk = false)
public class ShadowJNIInterface {
    /** Per channel: width, height, whether a decoded frame waits. */
    private static final Map<Integer, int[]> channels = new HashMap<>();

    /**
     * Robolectric runs this empty body in place of the real class's static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int initVideo(int videoSrc) {
        channels.remove(videoSrc);
        return 0;
    }

    /**
     * No pixels are decoded: an SPS (NAL type 7) only sets the channel's size, and a later slice
     * (type 1 or 5) marks a frame ready and returns its I420 size, 460800 bytes for 640x480.
     */
    @Implementation
    protected static synchronized int decodeVideoMore(byte[] buffer, int nLen, int nID) {
        int[] state = channels.computeIfAbsent(nID, k -> new int[3]);
        int decoded = 0;
        for (int[] nal : nalUnits(buffer, nLen)) {
            int type = buffer[nal[0]] & 0x1F;
            if (type == 7) {
                int[] size = spsSize(Arrays.copyOfRange(buffer, nal[0] + 1, nal[1]));
                state[0] = size[0];
                state[1] = size[1];
            } else if ((type == 1 || type == 5) && state[0] > 0) {
                state[2] = 1;
                decoded = state[0] * state[1] * 3 / 2;
            }
        }
        return decoded;
    }

    @Implementation
    protected static synchronized int getFrameMore(byte[] outYuv, int[] parameters, int nID) {
        int[] state = channels.get(nID);
        if (state == null || state[2] == 0 || outYuv.length < state[0] * state[1] * 3 / 2) {
            return 0;
        }
        state[2] = 0;
        parameters[0] = state[0];
        parameters[1] = state[1];
        int size = state[0] * state[1] * 3 / 2;
        Arrays.fill(outYuv, 0, size, (byte) 0x80);
        return size;
    }

    @Implementation
    protected static int encodeG711Audio(byte[] outBuf, byte[] inBuf, int ndatalen) {
        int n = Math.min(ndatalen / 2, outBuf.length);
        for (int i = 0; i < n; i++) {
            outBuf[i] = ulaw((short) ((inBuf[2 * i] & 0xFF) | (inBuf[2 * i + 1] << 8)));
        }
        return n;
    }

    @Implementation
    protected static int decodeG711Audio(byte[] inBuf, byte[] outBuf, int nDatalen) {
        int n = Math.min(nDatalen, outBuf.length / 2);
        for (int i = 0; i < n; i++) {
            short s = linear(inBuf[i]);
            outBuf[2 * i] = (byte) s;
            outBuf[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }

    static byte ulaw(int pcm) {
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) pcm = -pcm;
        pcm = Math.min(pcm, 32635) + 0x84;
        int exp = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) exp--;
        return (byte) ~(sign | (exp << 4) | ((pcm >> (exp + 3)) & 0x0F));
    }

    static short linear(byte u) {
        int v = ~u & 0xFF;
        int t = (((v & 0x0F) << 3) + 0x84) << ((v & 0x70) >> 4);
        return (short) ((v & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    /** [from, to) of each NAL unit (header byte included) between Annex B start codes. */
    static List<int[]> nalUnits(byte[] b, int len) {
        List<int[]> nals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < len; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                if (start >= 0) nals.add(new int[]{start, i > 0 && b[i - 1] == 0 ? i - 1 : i});
                start = i + 3;
                i += 2;
            }
        }
        if (start >= 0 && start < len) nals.add(new int[]{start, len});
        return nals;
    }

    /** Width and height from a sequence parameter set (without its NAL header byte). */
    private static int[] spsSize(byte[] sps) {
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        for (int i = 0; i < sps.length; i++) {
            if (i >= 2 && sps[i] == 3 && sps[i - 1] == 0 && sps[i - 2] == 0) continue; // emulation prevention
            rbsp.write(sps[i]);
        }
        Bits r = new Bits(rbsp.toByteArray());
        int profile = r.u(8);
        r.u(16);
        r.ue();
        if (profile >= 100) {
            if (r.ue() == 3) r.u(1);
            r.ue();
            r.ue();
            r.u(1);
            // Unlike a full SPS parser, this stops at scaling matrices and gives size 0x0, so
            // later slices on that channel decode nothing.
            if (r.u(1) == 1) return new int[2]; // scaling matrices: not read here
        }
        r.ue();
        int pocType = r.ue();
        if (pocType == 0) {
            r.ue();
        } else if (pocType == 1) {
            r.u(1);
            r.ue();
            r.ue();
            for (int n = r.ue(); n > 0; n--) r.ue();
        }
        r.ue();
        r.u(1);
        int w = r.ue() + 1, h = r.ue() + 1, frameMbsOnly = r.u(1);
        if (frameMbsOnly == 0) r.u(1);
        r.u(1);
        int cropX = 0, cropY = 0;
        if (r.u(1) == 1) {
            cropX = r.ue() + r.ue();
            cropY = r.ue() + r.ue();
        }
        // Crop offsets always use 4:2:0 units, whatever chroma format was read: 68 map units,
        // frame-only, bottom offset 4 give 1088 - 8 = 1080.
        return new int[]{w * 16 - 2 * cropX, (2 - frameMbsOnly) * (h * 16 - 2 * cropY)};
    }

    private static class Bits {
        private final byte[] b;
        private int pos;

        Bits(byte[] b) {
            this.b = b;
        }

        int u(int n) {
            int v = 0;
            for (; n > 0; n--, pos++) v = (v << 1) | ((b[pos >> 3] >> (7 - (pos & 7))) & 1);
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) zeros++;
            return (1 << zeros) - 1 + u(zeros);
        }
    }
}
