/*
 * Stand-in for the Wi-Fi doorbells that the SDK's sessions (ShadowIVIEWSAVAPIs) reach; a registry by UID.
 * A device takes a session only with the live token the cloud stand-in issued for its UID, and answers from
 * its own thread after start has returned: 0 (session up), -5 (device offline) or -2 (token refused).
 * AV start (20) streams stubs/test/doorbell.h264, one access unit a tick at 15 fps, looped (2 = with IDR,
 * 3 = P), and a 400 Hz mu-law tone (4), each behind an 8-byte big-endian 90 kHz PTS, until AV stop (21).
 * Talk audio (5) is decoded into talk; serial pass-through (124) goes to the lock (uart), which answers
 * (125) A5, command, 1, result (0 done, 1 bad frame), XOR of the bytes before. Recordings (each holds
 * that H.264) are listed (116), played (118 -> 119: type, 8-byte time stamp in ms, frame; an empty 119
 * when nothing is left; 120 pauses and resumes) and downloaded in 1 KB blocks (126 -> 127). Settings,
 * version, battery, SD card and play-audio requests get their answers, in ShadowJavaToC's format.
 */
package com.renvovio.standin;

import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.AvClient;
import com.renvovio.api.IVIEWSAVAPIs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorbellDevice {
    private static final int FPS = 15;
    private static final int SAMPLES = 8000 / FPS;
    private static final byte[] EMPTY = new byte[0];
    private static final Map<String, DoorbellDevice> devices = new ConcurrentHashMap<>();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextSession = new AtomicInteger();
    private static final List<byte[]> FRAMES = readFrames("stubs/test/doorbell.h264");
    private static final byte[] VIDEO = concat(FRAMES.toArray(new byte[0][]));

    public final String uid;
    public volatile boolean online = true;
    public volatile int connectionType = AvClient.CONNECTION_TYPE_P2P;
    /** Request types received, in order. */
    public final List<Integer> requests = Collections.synchronizedList(new ArrayList<>());
    /** The talk audio it played: 16-bit little-endian PCM, 8000 Hz. */
    public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
    /** Bytes passed through to the lock. */
    public final ByteArrayOutputStream uart = new ByteArrayOutputStream();
    private final List<long[]> recordings = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService thread;
    private byte[] alarm = ByteBuffer.allocate(19).put(new byte[]{50, 50, 10}).putLong(0).putLong(86399).array();
    private byte[] recordSetting = ByteBuffer.allocate(9).put((byte) 2).putLong(30).array();
    private byte[] resolution = {1, 0};
    private int sdFree = 6000;

    private DoorbellDevice(String uid) {
        this.uid = uid;
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "doorbell " + uid);
            t.setDaemon(true);
            return t;
        });
    }

    public static DoorbellDevice add(String uid) {
        DoorbellDevice device = new DoorbellDevice(uid);
        devices.put(uid, device);
        return device;
    }

    /** Puts a recording on its SD card, starting at this time (ms). */
    public void addRecording(long start, byte type) {
        recordings.add(new long[]{start, start + FRAMES.size() * 1000L / FPS, VIDEO.length, type});
    }

    public int openSessions() {
        return (int) sessions.values().stream().filter(s -> s.device() == this).count();
    }

    /** It drops off the network: each session gets 27 and ends. */
    public void goOffline() {
        online = false;
        thread.execute(() -> sessions.values().stream().filter(s -> s.device() == this).forEach(s -> {
            s.answer(27, EMPTY);
            stop(s.id);
        }));
    }

    /** Another user came online on it: each session gets 10002. */
    public void userOnline(String username) {
        byte[] json = ("{\"username\":\"" + username + "\"}").getBytes();
        thread.execute(() -> sessions.values().stream().filter(s -> s.device() == this).forEach(s -> s.answer(10002, json)));
    }

    static int start(String uid, String token, IVIEWSAVAPIs.AVAPISCallback callback) {
        DoorbellDevice device = devices.get(uid);
        if (device == null) {
            return IVIEWSAVAPIs.ERROR_CONNECT;
        }
        Session s = device.new Session(nextSession.getAndIncrement(), callback);
        sessions.put(s.id, s);
        device.thread.schedule(() -> {
            if (sessions.get(s.id) != s) return;
            int result = !device.online ? IVIEWSAVAPIs.ERROR_DEVICE_OFFLINE
                    : StandIns.CLOUD.isLiveTokenValid(uid, token) ? IVIEWSAVAPIs.SUCCESS : IVIEWSAVAPIs.ERROR_CONNECT;
            if (result != IVIEWSAVAPIs.SUCCESS) sessions.remove(s.id);
            callback.callback(null, 0, result);
        }, 100, TimeUnit.MILLISECONDS);
        return s.id;
    }

    static int send(int id, int type, byte[] data, int length) {
        Session s = sessions.get(id);
        if (s == null) {
            return IVIEWSAVAPIs.ERROR_DISCONNECT;
        }
        byte[] copy = Arrays.copyOf(data, length);
        s.device().thread.execute(() -> s.device().receive(s, type, copy));
        return IVIEWSAVAPIs.SUCCESS;
    }

    static int stop(int id) {
        Session s = sessions.remove(id);
        if (s == null) {
            return IVIEWSAVAPIs.ERROR_DISCONNECT;
        }
        s.device().thread.execute(() -> s.stream(null, null));
        return IVIEWSAVAPIs.SUCCESS;
    }

    static int getType(int id) {
        Session s = sessions.get(id);
        return s == null ? IVIEWSAVAPIs.ERROR_DISCONNECT : s.device().connectionType;
    }

    private void receive(Session s, int type, byte[] d) {
        requests.add(type);
        ByteBuffer in = ByteBuffer.wrap(d);
        long[] r;
        switch (type) {
            case 5:
                for (byte u : d) {
                    short v = ShadowJNIInterface.linear(u);
                    talk.write(v);
                    talk.write(v >> 8);
                }
                break;
            case 20:
                if (s.live == null) s.stream(thread.scheduleAtFixedRate(s::live, 0, 1000 / FPS, TimeUnit.MILLISECONDS), s.playback);
                s.answer(22, EMPTY);
                break;
            case 21:
                s.stream(null, s.playback);
                s.answer(23, EMPTY);
                break;
            case 102:
                s.answer(103, alarm);
                break;
            case 104:
                alarm = d;
                s.answer(105, new byte[1]);
                break;
            case 106:
                s.answer(107, recordSetting);
                break;
            case 108:
                recordSetting[0] = d[0];
                s.answer(109, new byte[]{d[0]});
                break;
            case 136:
                recordSetting = d;
                s.answer(137, new byte[]{d[0]});
                break;
            case 110:
                s.answer(111, ByteBuffer.allocate(64).put("V2.1.0".getBytes()).position(32).put("V2.2.0".getBytes()).array());
                break;
            case 114:
                s.answer(115, new byte[]{80});
                break;
            case 116:
                long from = in.getLong(), to = in.getLong();
                ByteBuffer list = ByteBuffer.allocate(25 * Math.max(0, in.getInt()));
                for (long[] rec : recordings) {
                    if (rec[0] >= from && rec[0] <= to && list.hasRemaining()) list.putLong(rec[0]).putLong(rec[1]).putLong(rec[2]).put((byte) rec[3]);
                }
                s.answer(117, Arrays.copyOf(list.array(), list.position()));
                break;
            case 118:
                r = recordingAt(in.getLong());
                if (r == null) {
                    s.answer(119, EMPTY);
                } else {
                    s.playing = r;
                    s.playFrame = 0;
                    s.paused = false;
                    s.stream(s.live, thread.scheduleAtFixedRate(s::play, 0, 1000 / FPS, TimeUnit.MILLISECONDS));
                }
                break;
            case 120:
                s.paused = !s.paused;
                s.answer(121, new byte[1]);
                break;
            case 124:
                uart.write(d, 0, d.length);
                s.answer(125, lockAnswer(d));
                break;
            case 126:
                r = recordingAt(in.getLong());
                for (int off = 0; r != null && off < VIDEO.length; off += 1024) {
                    s.answer(127, concat(ByteBuffer.allocate(36).put((byte) 0).put((byte) r[3]).putShort((short) 0)
                            .putLong(r[0]).putLong(r[1]).putLong(VIDEO.length).putInt(off).putInt(off / 1024).array(),
                            Arrays.copyOfRange(VIDEO, off, Math.min(off + 1024, VIDEO.length))));
                }
                if (r == null) s.answer(127, EMPTY);
                break;
            case 134:
                resolution = d;
                s.answer(135, EMPTY);
                break;
            case 138:
                s.answer(139, resolution);
                break;
            case 140:
                s.answer(141, ByteBuffer.allocate(12).putInt(7600).putInt(sdFree).putInt(0).array());
                break;
            case 142:
                sdFree = 7600;
                s.answer(143, new byte[1]);
                break;
            case 144:
                s.answer(145, EMPTY);
                break;
        }
    }

    /** The first recording that ends after this time. */
    private long[] recordingAt(long time) {
        long[] found = null;
        for (long[] r : recordings) {
            if (r[1] > time && (found == null || r[0] < found[0])) found = r;
        }
        return found;
    }

    private static byte[] lockAnswer(byte[] f) {
        byte sum = 0;
        for (byte b : f) sum ^= b;
        boolean valid = f.length >= 4 && f[0] == (byte) 0xA5 && f.length == f[2] + 4 && sum == 0;
        byte[] a = {(byte) 0xA5, f.length > 1 ? f[1] : 0, 1, (byte) (valid ? 0 : 1), 0};
        for (int i = 0; i < 4; i++) a[4] ^= a[i];
        return a;
    }

    private static byte[] tone(int frame) {
        byte[] g711 = new byte[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            g711[i] = ShadowJNIInterface.ulaw((int) (8000 * Math.sin(2 * Math.PI * 400 * (frame * SAMPLES + i) / 8000)));
        }
        return g711;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** Access units of an Annex B file, every NAL unit behind a 4-byte start code. */
    private static List<byte[]> readFrames(String path) {
        try {
            byte[] file = Files.readAllBytes(Paths.get(path));
            List<byte[]> frames = new ArrayList<>();
            ByteArrayOutputStream au = new ByteArrayOutputStream();
            for (int[] nal : ShadowJNIInterface.nalUnits(file, file.length)) {
                au.write(new byte[]{0, 0, 0, 1}, 0, 4);
                au.write(file, nal[0], nal[1] - nal[0]);
                int type = file[nal[0]] & 0x1F;
                if (type == 1 || type == 5) {
                    frames.add(au.toByteArray());
                    au.reset();
                }
            }
            return frames;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private class Session {
        final int id;
        final IVIEWSAVAPIs.AVAPISCallback callback;
        ScheduledFuture<?> live, playback;
        long[] playing;
        int liveFrame, playFrame;
        boolean paused;

        Session(int id, IVIEWSAVAPIs.AVAPISCallback callback) {
            this.id = id;
            this.callback = callback;
        }

        DoorbellDevice device() {
            return DoorbellDevice.this;
        }

        /** Replaces the running live and playback streams. */
        void stream(ScheduledFuture<?> newLive, ScheduledFuture<?> newPlayback) {
            if (live != null && live != newLive) live.cancel(false);
            if (playback != null && playback != newPlayback) playback.cancel(false);
            live = newLive;
            playback = newPlayback;
        }

        void answer(int type, byte[] data) {
            if (sessions.get(id) == this) callback.callback(data, data.length, type);
        }

        void live() {
            int n = liveFrame++;
            byte[] pts = ByteBuffer.allocate(8).putLong(n * 90000L / FPS).array();
            byte[] frame = FRAMES.get(n % FRAMES.size());
            answer((frame[4] & 0x1F) == 1 ? 3 : 2, concat(pts, frame));
            answer(4, concat(pts, tone(n)));
        }

        void play() {
            if (paused) return;
            int n = playFrame++;
            if (n == FRAMES.size()) {
                answer(119, EMPTY);
                stream(live, null);
                return;
            }
            byte[] frame = FRAMES.get(n);
            byte[] head = ByteBuffer.allocate(9).put((byte) ((frame[4] & 0x1F) == 1 ? 3 : 2)).putLong(playing[0] + n * 1000L / FPS).array();
            answer(119, concat(head, frame));
            head[0] = 4;
            answer(119, concat(head, tone(n)));
        }
    }
}
