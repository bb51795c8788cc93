/*
 * Runs one audio and video session with a remote device through the native IVIEWSAVAPIs library,
 * turning everything the device sends into app-wide broadcasts or decoded media. A constructor
 * opens the session with createClient and starts a decode thread. Each native callback enters
 * handlerData, which queues media packets in frames and parses control replies, mostly through
 * JavaToC.ctrlJava2c into the static out buffer, before broadcasting an ACTION_ constant. The
 * decode thread drains frames into the JNIInterface decoders, AudioPlayer and Mp4Coder. Request
 * methods encode arguments with ctrlJava2c and send them on avIndex. closeClient ends the thread
 * and releases the queue for good.
 */
package com.renvovio.api;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.renvovio.Lancensapp.JNIInterface;
import com.renvovio.api.vo.AlarmSettingInfo;
import com.renvovio.api.vo.FileVo;
import com.renvovio.api.vo.MediaVo;
import com.renvovio.api.vo.RecordSettingVo;
import com.renvovio.api.vo.ResolutionVo;
import com.renvovio.api.vo.SDCardVo;
import com.renvovio.iviewssample.App;
import com.renvovio.libpush.utils.Utils;
import com.renvovio.widget.PlaybackView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state lives in instance fields touched from the native callback, the decode thread and
 * callers. Queue access and send are serialized on this instance, while the flags and avIndex are
 * plain fields with no lock. avIndex stays -1 whenever no native session is open, and every
 * request method passes it to the native layer.
 */
public class AvClient {
    public static final String ACTION_PAUSE_RESTART_RECORD_DATA_RESP = "com.renvovio.iviewssample.ACTION_PAUSE_RESTART_RECORD_DATA_RESP";
    public static final String ACTION_GET_VIDEO_RECORD_DATA_RESP = "com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_DATA_RESP";
    /**
     * 本地连接
     */
    public static final int CONNECTION_TYPE_LAN = 0;
    /**
     * 打洞连接
     */
    public static final int CONNECTION_TYPE_P2P = 1;
    public static final int CONNECTION_TYPE_RELAY = 2;
    /**
     * 连接成功
     */
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_OFFLINE = -1;
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_DATA = "key_data";
    private static final int AV_DATA_TYPE_VIDEO_RECORD = 1;
    private static final int AV_DATA_TYPE_LAN_AV_DATA = 2;
    /**
     * 断开绑定的设备，发送这条广播
     */
    public static final String ACTION_DEVICE_DISCONNECT_RESP = "com.renvovio.iviewssample.ACTION_DEVICE_DISCONNECT_RESP";
    public static final String ACTION_LEARN_IR_RESPONSE = "com.renvovio.iviewssample.ACTION_LEARN_IR_RESPONSE";
    public static final String ACTION_SEND_IR_RESPONSE = "com.renvovio.iviewssample.ACTION_SEND_IR_RESPONSE";
    public static final String ACTION_REQUEST_UPDATE_RESP = "com.renvovio.iviewssample.ACTION_REQUEST_UPDATE_RESP";
    public static final String ACTION_GET_VIDEO_RECORD_LIST_RESP = "com.renvovio.iviewssample.ACTION_GET_VIDEO_RECORD_LIST_RESP";
    public static final String ACTION_GET_RECORD_SETTING_RESP = "com.renvovio.iviewssample.ACTION_GET_RECORD_SETTING_RESP";
    public static final String ACTION_SET_RECORD_SETTING_RESP = "com.renvovio.iviewssample.ACTION_SET_RECORD_SETTING_RESP";
    public static final String ACTION_GET_FIRMWARE_VERSION_RESP = "com.renvovio.iviewssample.ACTION_GET_FIRMWARE_VERSION_RESP";
    public static final String ACTION_UART_RESP = "com.renvovio.iviewssample.ACTION_UART_RESP";
    public static final String ACTION_AV_START_RESP = "com.renvovio.iviewssample.ACTION_AV_START_RESP";
    public static final String ACTION_AV_STOP_RESP = "com.renvovio.iviewssample.ACTION_AV_STOP_RESP";
    public static final String ACTION_AV_DISPLACED_RESP = "com.renvovio.iviewssample.ACTION_AV_DISPLACED_RESP";
    public static final String ACTION_SET_TIMEZONE_RESPONSE = "com.renvovio.iviewssample.ACTION_SET_TIMEZONE_RESPONSE";
    public static final String ACTION_P2P_RESPONSE = "com.renvovio.iviewssample.ACTION_P2P_RESPONSE";
    public static final String ACTION_DEVICE_OFFLINE = "com.renvovio.iviewssample.ACTION_DEVICE_OFFLINE";
    public static final String ACTION_USER_ONLINE = "com.renvovio.iviewssample.ACTION_USER_ONLINE";
    public static final String ACTION_GET_BATTERY_LEVEL_RESP = "com.renvovio.iviewssample.ACTION_GET_BATTERY_LEVEL_RESP";
    public static final String ACTION_UNLOCK_RESP = "com.renvovio.iviewssample.ACTION_UNLOCK_RESP";
    public static final String ACTION_DOWNLOAD_VIDEO_FILE_RESPONSE = "com.renvovio.iviewssample.api.ACTION_DOWNLOAD_VIDEO_FILE_RESPONSE";
    public static final String ACTION_GET_ALARM_SETTING_RESP = "com.renvovio.iviewssample.ACTION_GET_ALARM_SETTING_RESP";
    public static final String ACTION_SET_ALARM_SETTING_RESP = "com.renvovio.iviewssample.ACTION_SET_ALARM_SETTING_RESP";
    public static final String ACTION_NOTIFY_DEVICE_UPDATE_TIMEZONE_RESPONSE = "com.renvovio.iviewssample.api.ACTION_NOTIFY_DEVICE_UPDATE_TIMEZONE_RESPONSE";
    public static final String ACTION_CLIENT_CREATE_RESULT = "com.renvovio.iviewssample.ACTION_CLIENT_CREATE_RESULT";
    public static final String ACTION_CLIENT_SHUTDOWN = "com.renvovio.iviewssample.ACTION_CLIENT_SHUTDOWN";
    public static final String ACTION_UNABLE_LAN_CONNECTION = "com.renvovio.iviewssample.ACTION_UNABLE_LAN_CONNECTION";
    public static final String ACTION_ON_SET_RESOLUTION_RESPONSE = "com.renvovio.iviewssample.api.ACTION_ON_SET_RESOLUTION_RESPONSE";
    public static final String ACTION_ON_GET_RESOLUTION_RESPONSE = "com.renvovio.iviewssample.api.ACTION_ON_GET_RESOLUTION_RESPONSE";
    public static final String ACTION_ON_SD_CARD_INFO_RESPONSE = "com.renvovio.iviewssample.api.ACTION_ON_SD_CARD_INFO_RESPONSE";
    public static final String ACTION_ON_SD_CARD_FORMAT_RESPONSE = "com.renvovio.iviewssample.api.ACTION_ON_SD_CARD_FORMAT_RESPONSE";
    public static final String ACTION_ON_PLAY_AUDIO_RESPONSE = "com.renvovio.iviewssample.api.ACTION_ON_PLAY_AUDIO_RESPONSE";
    private static final int QUEUE_ADD = 0;
    private static final int QUEUE_GET = 1;
    private static final int QUEUE_CLEAR = 2;
    private static final int QUEUE_RELEASE = 3;
    public static final int P2P_TYPE_LOCAL = 0;
    public static final int P2P_TYPE_P2P = 1;
    public static final int P2P_TYPE_RELAY = 2;
    /**
     * Static, so one output buffer of 1920*1080 bytes is shared by every AvClient instance.
     * handlerData allocates it on first use, and ctrlJava2c writes parsed reply fields into it,
     * which the reply cases read back from fixed indexes such as out[0].
     */
    private static byte[] out;
    /**
     * Running byte count of every callback payload, control replies included; getFlow reads and
     * resets it.
     */
    public long flow;
    private FileOutputStream fos;
    private long lastUpdateFileTime;
    /**
     * An empty uid or token makes createClient refuse to start a session.
     */
    private String uid = "";
    private String token = "";
    /**
     * Native session index returned by IVIEWSAVAPIs.start; -1 means no session, and send refuses
     * to transmit in that state.
     */
    private int avIndex = -1;
    private boolean running = false;
    private String TAG = "AvClient>>";
    private boolean isCreate = false;
    private boolean isPause = false;
    private long offset = -1;
    private long lastPTS = 0;
    private long lastTime = 0;
    private long firstPTS = 0;
    private long firstTime = 0;
    private int frameRate = 12;
    private boolean isP2P = false;
    private int av_data_type = AV_DATA_TYPE_LAN_AV_DATA;
    private long currentTime = 0;
    private int status = STATUS_OFFLINE;
    /**
     * Only the uid constructor creates a coder. With the MediaVo constructor it stays null, so
     * startLocalRecord returns false and the decode thread skips caching. closeClient stops it and
     * drops it.
     */
    private Mp4Coder mp4Coder;
    public MediaVo mediaVo;
    /**
     * Forwards each native callback to handlerData, reordering the arguments to (type, data, len);
     * closeClient sets it to null.
     */
    private IVIEWSAVAPIs.AVAPISCallback callback = new IVIEWSAVAPIs.AVAPISCallback() {
        @Override
        public void callback(byte[] data, int len, int type) {
            handlerData(type, data, len);
        }
    };

    /**
     * FIFO of packets waiting for the decode thread, each a map holding KEY_TYPE (the packet type)
     * and KEY_DATA (the bytes). Only addOrGetData touches it, under this instance's lock.
     * QUEUE_RELEASE sets it to null, which turns every later queue call into a no-op returning
     * null.
     */
    private LinkedList<HashMap<String, Object>> frames = new LinkedList<HashMap<String, Object>>();

    /**
     * Keeps mediaVo for download bookkeeping and takes its uid when present. running must be true
     * before createClient, which otherwise returns without starting a session. No Mp4Coder is
     * created here, so local recording is unavailable for clients built this way. The decode
     * thread starts whether or not the session opened.
     */
    public AvClient(MediaVo mediaVo, String token) {
        this.mediaVo = mediaVo;
        if (mediaVo != null) {
            uid = mediaVo.getUid();
        }
        this.token = token;
        running = true;
        createClient();
        new Thread(decodeThread).start();
    }
    /**
     * Same start-up as the MediaVo constructor, but it also builds an Mp4Coder with arguments 15
     * and 1, which startLocalRecord needs. mediaVo stays null until setMediaVo is called, and
     * until then handleFileResp drops download chunks.
     */
    public AvClient(String uid, String token) {
        running = true;
        this.uid = uid;
        this.token = token;
        mp4Coder = new Mp4Coder(15l, 1);
        createClient();
        new Thread(decodeThread).start();
    }
    /**
     * Returns this for chaining; handleFileResp needs a MediaVo before it can write downloaded
     * chunks.
     */
    public AvClient setMediaVo(MediaVo mediaVo) {
        this.mediaVo = mediaVo;
        return this;
    }
    /**
     * 关闭链接
     */
    public int disconnect() {
        // Returns the native stop code. avIndex goes back to -1 only when that code is 0, so a
        // failed stop leaves the index in place for a retry. The decode thread keeps running.
        return clientStop();
    }
    public String getUid() {
        return uid;
    }
    private void release() {
        clientStop();
        notifyClientShutdown();
    }
    private void notifyClientShutdown() {
        Intent intent = new Intent(ACTION_CLIENT_SHUTDOWN);
        App.getInstance().sendBroadcast(intent);
    }
    //暂停数据接收
    public void pause() {
        // Stops the native session but leaves running true, so the decode thread and queue survive
        // and closeClient is still needed to end them.
        clientStop();
        isPause = true;
        isCreate = false;
        Log.d(TAG, "pause: ");
    }

    public long getFlow() {
        // Returns the bytes received since the previous call and resets the counter. For example,
        // after callbacks of 1000, 1200 and 800 bytes it returns 3000, and an immediate second
        // call returns 0.
        long f = flow;
        flow = 0;
        return f;
    }
    //暂停接收，不断开
    public void reStart() {
        // Clears isPause and nothing else. No new session is opened, so after pause the device
        // stays stopped, because createClient runs only from the constructors.
        isPause = false;
    }

    /**
     * Consumer loop for frames. Each pass removes one packet and dispatches on its type. When the
     * queue is empty, it waits on this Runnable's monitor until addOrGetData calls notifyAll. It
     * exits once running is false, which closeClient sets before releasing the queue, so the final
     * wake-up ends the loop.
     */
    private Runnable decodeThread = new Runnable() {
        @Override
        public void run() {
            // One PCM buffer is reused for every audio packet. Decoded output is copied to an
            // exact-size array before it leaves the thread, since the next packet overwrites this
            // buffer.
            byte[] pcm = new byte[3000];
            while (running) {
                HashMap<String, Object> map = addOrGetData(null, QUEUE_GET, 0);
                if (map != null) {
                    int type = (int)map.get(KEY_TYPE);
                    byte[] data = (byte[])map.get(KEY_DATA);
                    if (data != null) {
                        // Read once into a local, so a concurrent closeClient that nulls mp4Coder
                        // cannot change the value between the null check and the call.
                        Mp4Coder coder = mp4Coder;
                        switch (type) {
                            case JavaToC.APP_CTRL_GET_VIDEO_IFRAME_RESP:
                            case JavaToC.APP_CTRL_GET_VIDEO_PFRAME_RESP:
                                // Video packets arrive with their 8-byte header already stripped
                                // by handlerData. A non-positive decoder result is only logged,
                                // and the frame is still cached for recording.
                                int i = JNIInterface.decodeVideoMore(data, data.length, 0);
                                if (coder != null) {
                                    coder.cacheH264(data);
                                }
                                if (i <= 0) {
                                    Log.e(TAG, "decode frame error ");
                                }
                                break;
                            case JavaToC.APP_CTRL_GET_AUDIO_RESP:
                                // ret is the number of PCM bytes produced, and only positive
                                // results are recorded and queued for playback. For example, ret
                                // 320 sends a 320-byte copy of pcm.
                                int ret = JNIInterface.decodeG711Audio(data, pcm, data.length);
                                if (ret > 0) {
                                    if (coder != null) {
                                        coder.cachePCM(pcm, ret);
                                    }
                                    byte[] bytes = Arrays.copyOf(pcm, ret);
                                    AudioPlayer.addOrGetPcm(1, bytes);
                                }
                                break;
                            // Playback packets are queued whole, without the 8-byte strip, because
                            // handlerRecordPlayback reads their own type byte and timestamp.
                            case JavaToC.APP_CTRL_GET_VIDEO_RECORD_DATA_RESP://历史视频数据包
                                handlerRecordPlayback(data, data.length);
                                break;
                        }
                    }
                } else {
                    // 队列为空时等待新数据
                    try {
                        // After QUEUE_RELEASE the field is null and no wait happens. running is
                        // already false by then, so the loop ends on its next check.
                        if (decodeThread != null) {
                            synchronized (decodeThread) {
                                decodeThread.wait();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "run: over");
        }
    };

    /**
     * Entry point for every native callback. Media packets are only copied and queued, so decoding
     * runs on the decode thread. Control replies are parsed here and broadcast at once through
     * App.getInstance(). Nothing is done once running is false, so callbacks arriving after
     * closeClient are dropped.
     */
    private void handlerData(int type, byte[] data, int size) {
        if (!running) {
            return;
        }
        // Sized once. Being static, it outlives closeClient and is reused by later clients.
        if (out == null) {
            out = new byte[1920 * 1080];
        }
        // Counted before dispatch, so control replies and errors add to flow as well as media.
        flow += size;
        Intent intent = new Intent();
        switch (type) {
            case JavaToC.APP_CTRL_GET_VIDEO_IFRAME_RESP:
            case JavaToC.APP_CTRL_GET_VIDEO_PFRAME_RESP://视频数据 服务端主动发送的
                // The first 8 bytes of a live media packet are a header and are dropped. For
                // example, size 1008 queues a 1000-byte payload, data[8..1007]. Packets of 8 bytes
                // or fewer are logged and discarded.
                if (data != null && data.length > 8) {
                    byte[] h264 = Arrays.copyOfRange(data, 8, size);
                    addOrGetData(h264, QUEUE_ADD, type);
                } else {
                    Log.e(TAG, " GET_VIDEO error  " + size);
                }
                break;
            // Disconnect reported by the library itself. Only the flags change, and a disconnect
            // broadcast carries the uid. avIndex is left as it is, unlike the
            // APP_CTRL_DEVICE_OFFLINE case, which also stops the session.
            case IVIEWSAVAPIs.ERROR_DISCONNECT://设备断开以后的回调
                Log.d(TAG, "handlerData: ERROR_DISCONNECT");
                isCreate = false;
                status = STATUS_OFFLINE;
                intent.setAction(ACTION_DEVICE_DISCONNECT_RESP);
                intent.putExtra("uid", uid);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_GET_AUDIO_RESP://音频数据
                if (data != null && data.length > 8) {
                    byte[] audio = Arrays.copyOfRange(data, 8, size);
                    addOrGetData(audio, QUEUE_ADD, type);
                }
                break;
            case IVIEWSAVAPIs.ERROR_DEVICE_OFFLINE:
            case IVIEWSAVAPIs.ERROR_CONNECT://设备离线
                status = STATUS_OFFLINE;
                isCreate = false;
                // Reset before it is added to the intent. Receivers of ACTION_CLIENT_CREATE_RESULT
                // therefore see index -1 for a failed connection and the session's real index on
                // SUCCESS.
                avIndex = -1;
                intent.setAction(ACTION_CLIENT_CREATE_RESULT);
                intent.putExtra("uid", uid);
                intent.putExtra("index", avIndex);
                App.getInstance().sendBroadcast(intent);
                Log.d(TAG, "handlerData: ERROR_DEVICE_OFFLINE" + type);
                break;
            case IVIEWSAVAPIs.SUCCESS://成功
                intent.setAction(ACTION_CLIENT_CREATE_RESULT);
                intent.putExtra("uid", uid);
                intent.putExtra("index", avIndex);
                App.getInstance().sendBroadcast(intent);
                Log.d(TAG, "handlerData: SUCCESS  " + type);
                break;
            case JavaToC.APP_CTRL_DEVICE_OFFLINE://设备断开
                Log.d(TAG, "handlerData: APP_CTRL_DEVICE_OFFLINE");
                // The session is stopped before the flags change, so avIndex returns to -1 when
                // the stop code is 0.
                clientStop();
                isCreate = false;
                status = STATUS_OFFLINE;
                intent.setAction(ACTION_DEVICE_DISCONNECT_RESP);
                intent.putExtra("uid", uid);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_LAN_GET_AV_DATA_RESP:
                Log.d(TAG, "handlerData:APP_CTRL_LAN_GET_AV_DATA_RESP ");
                break;
            case JavaToC.APP_CTRL_USER_ONLINE_RESP: //设备上线信息
                Log.d(TAG, "handlerData: APP_CTRL_USER_ONLINE_RESP");
                intent.setAction(ACTION_USER_ONLINE);
                String user = getUser(data);
                intent.putExtra("username", user);
                intent.putExtra("uid", uid);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_P2P_RESP: //打洞请求返回
                // Video decoding is reinitialized on every P2P reply. The broadcast carries
                // data[0] as index only when the payload is non-empty, so receivers must handle a
                // missing extra.
                JNIInterface.initVideo(0);
                isP2P = true;
                intent.setAction(ACTION_P2P_RESPONSE);
                if (size > 0) {
                    int p2pIndex = data[0];
                    intent.putExtra("index", p2pIndex);
                    Log.d(TAG, "APP_CTRL_P2P_RESP: " + p2pIndex);
                } else {
                    Log.d(TAG, "APP_CTRL_P2P_RESP: ");
                }
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_AV_START_RESP://请求视频返回
                intent.setAction(ACTION_AV_START_RESP);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_AV_STOP_RESP://停止AV请求返回
                intent.setAction(ACTION_AV_STOP_RESP);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_AV_DISPLACED://AV被其他终端登录，被顶掉
                intent.setAction(ACTION_AV_DISPLACED_RESP);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_UART_RESP: //透传返回
                Log.d(TAG, "handlerData: " + Utils.bytesToHexString(data));
                intent.setAction(ACTION_UART_RESP);
                intent.putExtra("data", data);
                intent.putExtra("length", size);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_GET_FIRMWARE_VERSION_RESP://设备版本信息
                int ret = JavaToC.ctrlJava2c(type, out, new long[1], data, size);
                // data must hold at least 64 bytes. Bytes 0 to 31 become version and bytes 32 to
                // 63 become newVersion. Each is turned into a String, and trim() strips
                // surrounding whitespace and control characters such as zero padding.
                if (data == null || data.length < 64) {
                    Log.e(TAG, "VERSION_RESP error " + size);
                    break;
                }
                byte[] version = new byte[32];
                byte[] newVersion = new byte[32];
                System.arraycopy(data, 0, version, 0, 32);
                System.arraycopy(data, 32, newVersion, 0, 32);
                intent.setAction(ACTION_GET_FIRMWARE_VERSION_RESP);
                intent.putExtra("version", new String(version).trim());
                intent.putExtra("newVersion", new String(newVersion).trim());
                Log.d(TAG, "VERSION_RESP: " + new String(version).trim() + ">>" + new String(newVersion).trim());
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_UPDATE_FIRMWARE_RESP://版本升级相关
                int result = -1;
                if (data != null) {
                    // result stays -1 when no payload arrives; otherwise the device's first byte
                    // is broadcast unchanged.
                    result = data[0];//升级是否成功
                }
                intent.setAction(ACTION_REQUEST_UPDATE_RESP);
                intent.putExtra("result", result);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_GET_VIDEO_RECORD_LIST_RESP://视频列表返回
                intent.setAction(ACTION_GET_VIDEO_RECORD_LIST_RESP);
                List<PlaybackView.PlaybackVo> videos = new ArrayList<>();
                if (size > 0 && data != null) {
                    // Room for 150 entries of three longs each. ctrlJava2c returns the entry count
                    // and puts a per-entry byte in out[i]. For ret1 = 2, entry 0 uses list[0..2]
                    // and out[0], and entry 1 uses list[3..5] and out[1]. A negative ret1 adds no
                    // entries but is still broadcast as result.
                    long[] list = new long[3 * 150];
                    int ret1 = JavaToC.ctrlJava2c(type, out, list, data, size);
                    for (int i = 0; i < ret1; i++) {
                        PlaybackView.PlaybackVo vo = new PlaybackView.PlaybackVo(list[i * 3], list[i * 3 + 1], list[i * 3 + 2], out[i]);
                        videos.add(vo);
                    }
                    intent.putExtra("result", ret1);
                    intent.putExtra("PlaybackVo", (Serializable) videos);
                    Log.d(TAG, "VIDEO_RECORD_LIST_RESP: >>" + ret1);
                } else {
                    intent.putExtra("result", 0);
                    Log.d(TAG, "VIDEO_RECORD_LIST_RESP: " + 0);
                }
                App.getInstance().sendBroadcast(intent);
                break;
            // Queued whole for handlerRecordPlayback, which needs the leading type byte and
            // timestamp that the live-media cases strip.
            case JavaToC.APP_CTRL_GET_VIDEO_RECORD_DATA_RESP:
                addOrGetData(data, QUEUE_ADD, type);
                break;
            case JavaToC.APP_CTRL_PAUSE_VIDEO_RECORD_DATA_RESP: //暂停/开始历史视频流返回
                if (data != null) {
                    intent.setAction(ACTION_PAUSE_RESTART_RECORD_DATA_RESP);
                    intent.putExtra("result", data[0]);
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_GET_RECORD_SETTING_RESP://SD卡录制模式获取返回
                long[] rt = new long[1];
                // A return of 0 means success, and out[0] and rt[0] then hold the two
                // RecordSettingVo fields. Nothing is broadcast for any other return.
                ret = JavaToC.ctrlJava2c(type, out, rt, data, size);
                System.out.println(TAG + "handlerData APP_CTRL_GET_RECORD_SETTING_RESP ret=" + ret + ">>SIZE=" + size + ">>mode=" + Utils.bytesToHexString(data));
                if (ret == 0) {
                    intent.setAction(ACTION_GET_RECORD_SETTING_RESP);
                    intent.putExtra("RecordSettingVo", new RecordSettingVo(out[0], (int) rt[0]));
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_SET_RECORD_SETTING_RESP://SD卡录制模式设置返回
                ret = JavaToC.ctrlJava2c(type, out, new long[1], data, size);
                if (ret == 0) {
                    byte mode = out[0];
                    intent.setAction(ACTION_SET_RECORD_SETTING_RESP);
                    intent.putExtra("result", mode);
                    intent.putExtra("uid", uid);
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_LEARN_IR_RESP://红外码学习返回
                long[] len = new long[1];
                byte[] o = new byte[2];
                // o receives two bytes and len[0] the IR code length. The return value i is
                // broadcast as result whatever it is.
                int i = JavaToC.ctrlJava2c(type, o, len, data, size);
                intent.setAction(ACTION_LEARN_IR_RESPONSE);
                int length = (int) len[0];
                Log.d(TAG, "APP_CTRL_LEARN_IR_RESP: " + i + ">>" + length + ">>" + size + ">>\n" + (Utils.bytesToHexString(data)));
                intent.putExtra("result", i);
                intent.putExtra("length", length);
                // The raw IR code is attached only when the packet is exactly a 6-byte header plus
                // the reported length. For example, length 100 needs size 106 and copies
                // data[6..105]. Otherwise receivers get result and length without data.
                if (size == length + 6 && (length > 0)) {//防止用于不完成数据
                    byte[] IRData = new byte[length];
                    System.arraycopy(data, 6, IRData, 0, IRData.length);
                    intent.putExtra("data", IRData);
                }
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_SEND_IR_RESP://红外码发送返回
                Log.d(TAG, "APP_CTRL_SEND_IR_RESP: ");
                intent.setAction(ACTION_SEND_IR_RESPONSE);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_GET_BATTERY_LEVEL_RESP://电池电量信息
                Log.d(TAG, "BATTERY : " + (data != null && data.length > 0 ? data[0] : null));
                intent.setAction(ACTION_GET_BATTERY_LEVEL_RESP);
                // The raw payload is forwarded as is; only the log reads data[0].
                intent.putExtra("battery", data);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_UNLOCK_RESP://门锁开启回调
                // An empty long array is passed because this reply fills only out. Success is ret
                // 0, with the lock result in out[0].
                ret = JavaToC.ctrlJava2c(type, out, new long[0], data, size);
                if (ret == 0) {
                    byte result1 = out[0];
                    intent.setAction(ACTION_UNLOCK_RESP);
                    intent.putExtra("result", result1);
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_DOWNLOAD_VIDEO_FILE_RESP:
                intent.setAction(ACTION_DOWNLOAD_VIDEO_FILE_RESPONSE);
                // Each download chunk carries a 36-byte header, which ctrlJava2c decodes into
                // out_f and t (start time, end time, total size, offset, block number). Bytes from
                // 36 to size are file data; for example, size 4132 gives a 4096-byte chunk. Valid
                // chunks go to handleFileResp, which broadcasts on its own throttled schedule.
                if (size > 36) {
                    byte[] out_f = new byte[2];
                    long[] t = new long[5];
                    JavaToC.ctrlJava2c(type, out_f, t, data, size);
                    byte[] file = Arrays.copyOfRange(data, 36, size);
                    long statTime = t[0];
                    long endTime = t[1];
                    int total = (int)t[2];
                    int offset = (int)t[3];
                    int blockNum = (int)t[4];
                    FileVo fileVo = new FileVo(out_f[0], statTime, endTime, total, offset, blockNum, out_f[1], file);
                    handleFileResp(fileVo);
                } else {
                    // Short packets still broadcast a FileVo of zeros with a one-byte chunk, so
                    // listeners of this action always receive a FileVo extra.
                    intent.putExtra("FileVo", new FileVo((byte)0,  0,  0,  0,  0,  0,  (byte)0,  new byte[1]));
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_GET_ALARM_SETTING_RESP:
                long[] time = new long[2];
                ret = JavaToC.ctrlJava2c(type, out, time, data, size);
                System.out.println(TAG + "APP_CTRL_GET_ALARM_SETTING_RESP ret=" + ret);
                if (ret == 0) {
                    // Reply layout: out holds motion, voice and delay at indexes 0, 1 and 2, and
                    // time holds start and end. This mirrors the layout setAlarmSetting sends.
                    byte motion = out[0];
                    byte voice = out[1];
                    long startTime = time[0];
                    long endTime = time[1];
                    byte delay = out[2];
                    intent.setAction(ACTION_GET_ALARM_SETTING_RESP);
                    intent.putExtra("alarmSetting", new AlarmSettingInfo(motion, voice, startTime, endTime, delay));
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_SET_ALARM_SETTING_RESP:
                ret = JavaToC.ctrlJava2c(type, out, new long[1], data, size);
                Log.d(TAG, "SET_ALARM_SETTING_RESP: " + size);
                if (ret == 0) {
                    byte retSetAlarm = out[0];
                    intent.setAction(ACTION_SET_ALARM_SETTING_RESP);
                    intent.putExtra("result", retSetAlarm);
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_SET_TIMEZONE_RESP:
                intent.setAction(ACTION_NOTIFY_DEVICE_UPDATE_TIMEZONE_RESPONSE);
                intent.putExtra("uid", uid);
                App.getInstance().sendBroadcast(intent);
                break;

            case JavaToC.APP_CTRL_GET_RESOLUTION_RESP:
                // Only an exact 2-byte reply is accepted, holding resolution then the reserved
                // byte, the same pair requestSetResolution sends.
                if (size == 2) {
                    intent.setAction(ACTION_ON_GET_RESOLUTION_RESPONSE);
                    intent.putExtra("ResolutionVo", new ResolutionVo(data[0], data[1]));
                    App.getInstance().sendBroadcast(intent);
                }
                break;
            case JavaToC.APP_CTRL_SET_RESOLUTION_RESP:
                intent.setAction(ACTION_ON_SET_RESOLUTION_RESPONSE);
                App.getInstance().sendBroadcast(intent);
                break;
            // Broadcasts the same action as APP_CTRL_SET_RECORD_SETTING_RESP, so receivers cannot
            // tell which of the two requests the mode answers.
            case JavaToC.APP_CTRL_SET_RECODE_WITH_TIME_RESP: //SD卡录制模式设置返回
                ret = JavaToC.ctrlJava2c(type, out, new long[1], data, size);
                if (ret == 0) {
                    byte mode = out[0];
                    intent.setAction(ACTION_SET_RECORD_SETTING_RESP);
                    intent.putExtra("result", mode);
                    intent.putExtra("uid", uid);
                    App.getInstance().sendBroadcast(intent);
                }
                Log.d(TAG, "handlerData:APP_CTRL_SET_RECODE_WITH_TIME_RESP " + size);
                break;
            case JavaToC.APP_CTRL_GET_SD_CARD_INFO_RESP:
                long[] sd = new long[3];
                // sd starts zeroed, and a null payload is passed with length 0. The SDCardVo is
                // built from whatever ctrlJava2c leaves in its three slots and is broadcast along
                // with the raw data.
                JavaToC.ctrlJava2c(type, new byte[1], sd, data, data != null ? data.length : 0);
                SDCardVo s = new SDCardVo((int) sd[0], (int) sd[1], (int) sd[2]);
                intent.setAction(ACTION_ON_SD_CARD_INFO_RESPONSE);
                intent.putExtra("data", data);
                intent.putExtra("SDCardVo", s);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_FORMAT_SD_CARD_RESP:
                intent.setAction(ACTION_ON_SD_CARD_FORMAT_RESPONSE);
                intent.putExtra("data", data);
                App.getInstance().sendBroadcast(intent);
                break;
            case JavaToC.APP_CTRL_PLAY_AUDIO_RESP:
                intent.setAction(ACTION_ON_PLAY_AUDIO_RESPONSE);
                App.getInstance().sendBroadcast(intent);
                break;
            default:
                // Unknown types are only logged, so a new device reply needs a case here before it
                // can reach any receiver.
                System.out.println(TAG + "avRecvData type=" + type + ">>len=" + size);
                break;
        }
    }

    /**
     * Appends one download chunk to mediaVo's cache file and, once the file reaches the announced
     * total size, renames it to the final path. Chunks are dropped when mediaVo is null or the
     * chunk is empty. Chunks are appended in arrival order. An offset that differs from the
     * current file length is logged, but the chunk is still appended.
     */
    private void handleFileResp(FileVo fileVo) {
        if (mediaVo != null) {
            File folder = new File(MediaVo.folder());
            File file = new File(mediaVo.getCache());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // A directory at the cache path is removed so the append can create a file;
            // File.delete succeeds only if that directory is empty.
            if (file.isDirectory()) {
                file.delete();
            }
            if (fileVo.getCurrent() != null && fileVo.getCurrent().length > 0) {
                Intent intent = new Intent(ACTION_DOWNLOAD_VIDEO_FILE_RESPONSE);
                long l = System.currentTimeMillis();
                if (file.length() != fileVo.getOffset()) {
                    Log.e(TAG, "handleFileResp: " + (file.exists()) + ">>" + file.length() + ">>" + fileVo.getOffset() + ">>" + fileVo.getBlockNum() + ">>" + fileVo.getTotalSize() + ">>" + fileVo.getCurrent().length + ">>" + fileVo.getStartTime() + ">>" + mediaVo.getCache());
                }
                // Append mode keeps earlier chunks, and the stream closes after each chunk. Write
                // errors are only printed, which leaves the length check below to decide
                // completion.
                try (FileOutputStream fos = new FileOutputStream(file, true)) {
                    fos.write(fileVo.getCurrent());
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file1 = new File(mediaVo.getCache());
                // The FileVo offset is rewritten to the real on-disk length, so receivers see the
                // bytes actually stored rather than the device's offset.
                fileVo.setOffset((int)file1.length());
                intent.putExtra("FileVo", fileVo);
                if (mediaVo != null) {
                    mediaVo.setMaxSize(fileVo.getTotalSize());
                    mediaVo.setSize(file1.length());
                }
                // Progress broadcasts are limited to one per second. The first chunk always goes
                // out because lastUpdateFileTime starts at 0. After that, chunks 400 ms and 1100
                // ms after the last broadcast give one broadcast, at 1100 ms.
                if ((l - lastUpdateFileTime) >= 1000) {
                    lastUpdateFileTime = l;
                    App.getInstance().sendBroadcast(intent);
                }
                // Completion is judged by file length alone. With total 3000 and 1000-byte chunks,
                // the third append makes the lengths equal and triggers the rename. This broadcast
                // is unconditional, so it can follow a progress broadcast for the same chunk.
                if (file1.length() == fileVo.getTotalSize()) {
                    String path = mediaVo.getPath();
                    // The flag picks the container extension by replacing .mp4 in the media path;
                    // any other flag keeps the path as given.
                    if (fileVo.getFlag() == FileVo.FLAG_MKV) {
                        path = path.replace(".mp4", ".mkv");
                    } else if (fileVo.getFlag() == FileVo.FLAG_MOV) {
                        path = path.replace(".mp4", ".mov");
                    } else if (fileVo.getFlag() == FileVo.FLAG_AVI) {
                        path = path.replace(".mp4", ".avi");
                    }
                    File newFile = new File(path);
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    // Any existing file at the target is deleted first, and the completion
                    // broadcast goes out whether or not renameTo returns true.
                    file1.renameTo(newFile);
                    App.getInstance().sendBroadcast(intent);
                    System.out.println(TAG + "handleFileResp >>" + "OVER");
                }
            } else {
                Log.e(TAG, "handleFileResp: " + (fileVo.getCurrent() != null ? fileVo.getCurrent().length : null));
            }
        }
    }

    /**
     * Parses one playback packet on the decode thread. data[0] is the inner type, data[1..8] is a
     * timestamp converted by bytes2Long, and the rest is media; for example, size 509 gives a
     * 500-byte payload. Each video frame is decoded, cached for recording and broadcast with
     * result 1 and the timestamp. Audio is decoded and queued for playback without a broadcast.
     * Packets of 9 bytes or fewer broadcast result 0.
     */
    private void handlerRecordPlayback(byte[] data, int size) {
        Intent iRecord = new Intent(ACTION_GET_VIDEO_RECORD_DATA_RESP);
        byte[] pcm = new byte[1500];
        Mp4Coder coder = mp4Coder;
        //历史视频数据包
        if (size > 9 && data != null) {
            byte[] t = Arrays.copyOfRange(data, 1, 9);
            byte[] h264 = Arrays.copyOfRange(data, 9, size);
            long timeStamp = JavaToC.bytes2Long(t);
            switch (data[0]) {
                case JavaToC.APP_CTRL_GET_VIDEO_IFRAME_RESP:
                case JavaToC.APP_CTRL_GET_VIDEO_PFRAME_RESP:
                    iRecord.putExtra("result", 1);
                    iRecord.putExtra("timeStamp", timeStamp);
                    int i = JNIInterface.decodeVideoMore(h264, h264.length, 0);
                    if (i <= 0) {
                        Log.e(TAG, "GET_VIDEO_RECORD decodeVideoMore: " + h264.length + ">>" + size);
                    }
                    if (coder != null) {
                        coder.cacheH264(h264);
                    }
                    App.getInstance().sendBroadcast(iRecord);
                    break;
                case JavaToC.APP_CTRL_GET_AUDIO_RESP:
                    // The payload array, despite its name, carries audio here, and size - 9 equals
                    // its length. As in the live path, glen bytes of pcm are copied out before
                    // queueing.
                    int glen = JNIInterface.decodeG711Audio(h264,
                            pcm, size - 9);
                    if (glen > 0) {
                        if (coder != null) {
                            coder.cachePCM(pcm, glen);
                        }
                        byte[] bytes = Arrays.copyOf(pcm, glen);
                        AudioPlayer.addOrGetPcm(1, bytes);
                    }
                    break;
            }
        } else {
            iRecord.putExtra("result", 0);
            App.getInstance().sendBroadcast(iRecord);
        }
    }

    /**
     * Reads the username field from a JSON payload decoded with the platform default charset. Null
     * data or malformed JSON gives an empty string instead of an exception.
     */
    private String getUser(byte[] data) {
        String user = "";
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject(new String(data));
                user = jsonObject.getString("username");
            } else {
                Log.e(TAG, "getUser: data=null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
    /**
     * 帧队列操作：添加、取出、清空或释放，并唤醒解码线程
     */
    private HashMap<String, Object>addOrGetData(byte[] data, int queue_type, int type) {
        // Every queue operation runs under this instance's monitor, the same one send holds across
        // the native call, so a slow send delays queueing. QUEUE_GET returns the head, or null
        // when the queue is empty. QUEUE_ADD returns the new map, and CLEAR and RELEASE return
        // null. Every operation except a successful GET notifies the decode thread, which then
        // rechecks the queue.
        HashMap<String, Object> map = null;
        synchronized (this) {
            if (frames != null) {
                switch (queue_type) {
                    case QUEUE_ADD:
                        map = new HashMap<>();
                        map.put(KEY_TYPE, type);
                        map.put(KEY_DATA, data);
                        frames.addLast(map);
                        break;
                    case QUEUE_GET:
                        if (!frames.isEmpty()) {
                            map = frames.removeFirst();
                            return map;
                        }
                        break;
                    case QUEUE_CLEAR:
                        frames.clear();
                        break;
                    case QUEUE_RELEASE:
                        // Clears and drops the queue, wakes the waiting decode thread and sets
                        // decodeThread to null. The notify at the end is then skipped, and the
                        // loop's wait branch stops waiting.
                        frames.clear();
                        frames = null;
                        if (decodeThread != null) {
                            synchronized (decodeThread) {
                                decodeThread.notifyAll();
                                decodeThread = null;
                            }
                        }
                        break;
                }
                if (decodeThread != null) {
                    synchronized (decodeThread) {
                        if (decodeThread != null) {
                            decodeThread.notifyAll();
                        }
                    }
                }
            }
            return map;
        }
    }
    private boolean isSameDay(long currentTime, long compareTime) {
        boolean isSameDay = true;
        PlaybackView.TimeAlgorithm value = new PlaybackView.TimeAlgorithm(currentTime);
        PlaybackView.TimeAlgorithm compare = new PlaybackView.TimeAlgorithm(compareTime);
        if (value.getCurrentMaxTimeInMillis() / 1000 < compare.getTimeInMillis() / 1000) {
            isSameDay = false;
        } else if (value.getCurrentMinTimeInMillis() > compare.getTimeInMillis()) {
            isSameDay = false;
        }
        return isSameDay;
    }
    private void synchronizeVideo(byte[] data) {
        if (data != null) {
            byte[] ptsV = new byte[8];
            System.arraycopy(data, 0, ptsV, 0, 8);
            long lv = JavaToC.bytes2Long(ptsV);
            long currentTime = System.currentTimeMillis();
            if (offset == -1) {
                firstPTS = lv;
                firstTime = currentTime;
                offset = lv / 90 - currentTime;
            }
            if ((lv - lastPTS) < (lastTime - currentTime)) {
                offset = lv / 90 - currentTime;
                Log.d(TAG, "synchronizeVideo: " + offset + ">>" + lv);
            }
            long sleep = (lv / 90) - offset - currentTime;
            if (sleep > 0) {
                if (sleep > (1000 / frameRate)) {
                    sleep = 0;
                }
                if (sleep == 0) {
                    offset = lv / 90 - currentTime;
                }
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            lastPTS = lv;
            lastTime = currentTime;
        }
    }

    public void closeClient() {
        // Tears the client down for good, and the order matters. The session stops first. running
        // goes false before the queue release wakes the decode thread, so the thread exits.
        // stopLocalRecord runs before mp4Coder is dropped, so an open recording is stopped through
        // the coder. After this, every queue call and callback is ignored.
        Log.d(TAG, "closeClient: start ");
        clientStop();
        isCreate = false;
        running = false;
        isPause = false;
        stopLocalRecord();
        if (mp4Coder != null) {
            mp4Coder = null;
        }
        addOrGetData(null, QUEUE_RELEASE, 0);
        callback = null;
    }

    private int clientStop() {
        // Passes the current index even when it is -1. Only a 0 result marks the session closed,
        // and the caller gets the native code either way.
        int stop = IVIEWSAVAPIs.stop(avIndex);
        if (stop == 0) {
            avIndex = -1;
        }
        return stop;
    }
    private boolean createClient() {
        // Returns false without calling the library when uid or token is empty, and returns true
        // without starting anything when running is false. Otherwise a non-negative start result
        // becomes avIndex. isP2P is reset to false until an APP_CTRL_P2P_RESP reply sets it.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return false;
        }
        if (running) {
            isP2P = false;
            int ret = IVIEWSAVAPIs.start(uid, token, callback);
            Log.d(TAG, "createClient: ret=" + ret + ">>" + running);
            if (ret >= 0) {
                isCreate = true;
                avIndex = ret;
            } else {
                isCreate = false;
                avIndex = -1;
            }
            return isCreate;
        }
        return true;
    }
    public int send(int cmd, byte[] data, int len) {
        // Returns -1 without sending while no session exists; otherwise it returns the native send
        // result. It holds this instance's monitor, which addOrGetData shares, so sends are
        // serialized with each other and with queue operations.
        synchronized (this) {
            if (avIndex < 0) {
                return -1;
            }
            synchronized (this) {
                Log.e("发送", "答复的付付付付付付");
                return IVIEWSAVAPIs.send(avIndex, cmd, data, len);
            }
        }
    }

    //以下是业务层的实现

    /**
     * 请求暂停历史视频流
     * @return
     */
    public synchronized int requestPauseVideoRecord() {
        // Unlike send, this calls the native layer directly under the instance lock, so with no
        // session it passes avIndex -1 instead of returning early. The one-byte buffer is sent
        // with length 0, an empty body.
        byte[] data = new byte[1];
        return IVIEWSAVAPIs.send(avIndex, JavaToC.APP_CTRL_PAUSE_VIDEO_RECORD_DATA_REQ, data, 0);
    }

    public int requestSetResolution(ResolutionVo resolutionVo) {
        // The two-byte body, resolution then reserved, is the same layout handlerData expects back
        // for APP_CTRL_GET_RESOLUTION_RESP.
        byte[] data = new byte[]{resolutionVo.getResolution(), resolutionVo.getReserved()};
        return send(JavaToC.APP_CTRL_SET_RESOLUTION_REQ, data, data.length);
    }

    public int requestDownload(PlaybackView.PlaybackVo vo) {
        // ctrlJava2c encodes start time, end time and size into the 50-byte buffer and returns the
        // encoded length. A negative length skips sending and returns -1, as does a null vo.
        // Replies arrive as APP_CTRL_DOWNLOAD_VIDEO_FILE_RESP chunks, which handleFileResp writes
        // to disk.
        int ret = -1;
        if (vo != null) {
            currentTime = vo.getStartTime();
            byte[] data = new byte[50];
            System.out.println(TAG + "requestDownload>>");
            int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_DOWNLOAD_VIDEO_FILE_REQ, data, new long[]{vo.getStartTime(), vo.getEndTime(), vo.getSize()}, new byte[]{(byte)0}, 0);
            System.out.println(TAG + ">>requestDownload JavaToC  " + len);
            if (len >= 0) {
                ret = send(JavaToC.APP_CTRL_DOWNLOAD_VIDEO_FILE_REQ, data, len);
            }
        }
        return ret;
    }

    public int setRecordMode(byte mode) {
        // The mode byte is the single input, and the encoded body goes into a 10-byte buffer. The
        // reply is APP_CTRL_SET_RECORD_SETTING_RESP, carrying the applied mode.
        byte[] data = new byte[10];
        byte[] in = new byte[]{mode};
        int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_SET_RECORD_SETTING_REQ, data, new long[1], in, 1);
        int ret = send(JavaToC.APP_CTRL_SET_RECORD_SETTING_REQ, data, len);
        System.out.println(TAG + "setRecordMode >>LEN=" + len + ">>ret=" + ret);
        return ret;
    }
    public int setRecordModeWithTime(RecordSettingVo vo) {
        // Unlike setRecordMode, mode and time travel as longs with an empty byte input. The reply
        // also broadcasts ACTION_SET_RECORD_SETTING_RESP.
        byte[] data = new byte[10];
        long[] parms = new long[]{vo.getMode(), vo.getTime()};
        int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_SET_RECODE_WITH_TIME_REQ, data, parms, new byte[1], 0);
        int ret = send(JavaToC.APP_CTRL_SET_RECODE_WITH_TIME_REQ, data, len);
        System.out.println(TAG + "setRecordMode >>LEN=" + len + ">>ret=" + ret);
        return ret;
    }
    public int setAlarmSetting(AlarmSettingInfo alarmSettingInfo) {
        // Packs motion, voice and delay as three input bytes, and start and end as two longs, in
        // the same positions the APP_CTRL_GET_ALARM_SETTING_RESP case reads back. Null settings
        // return -1 without sending.
        if (alarmSettingInfo == null) {
            return -1;
        }
        byte[] in = new byte[3];
        long[] time = new long[2];
        byte[] data = new byte[50];
        in[0] = alarmSettingInfo.getMotionSen();
        in[1] = alarmSettingInfo.getVoiceSen();
        in[2] = alarmSettingInfo.getDelay();
        time[0] = alarmSettingInfo.getStartTime();
        time[1] = alarmSettingInfo.getEndTime();
        int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_SET_ALARM_SETTING_REQ, data, time, in, 3);
        return send(JavaToC.APP_CTRL_SET_ALARM_SETTING_REQ, data, len);
    }

    /**
     * 请求录像列表
     */
    public int getVideoRecordList(long startTime, long endTime, int num) {
        // num is passed in ctrlJava2c's input-length slot alongside a one-byte array, while the
        // time range goes in the long array. The reply is parsed by the
        // APP_CTRL_GET_VIDEO_RECORD_LIST_RESP case into PlaybackVo entries.
        currentTime = startTime;
        byte[] data = new byte[50];
        int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_GET_VIDEO_RECORD_LIST_REQ, data,
                new long[]{startTime, endTime}, new byte[1], num);
        int ret = send(JavaToC.APP_CTRL_GET_VIDEO_RECORD_LIST_REQ, data, len);
        return ret;
    }


    public int getVideoRecordData(PlaybackView.PlaybackVo vo) {
        // Encodes the recording's start, end and size the same way requestDownload does. The
        // stream comes back as APP_CTRL_GET_VIDEO_RECORD_DATA_RESP packets, which go through the
        // queue to handlerRecordPlayback. A null vo returns -1.
        if (vo == null) {
            return -1;
        }
        currentTime = vo.getStartTime();
        byte[] data = new byte[50];
        int len = JavaToC.ctrlJava2c(JavaToC.APP_CTRL_GET_VIDEO_RECORD_DATA_REQ, data,
                new long[]{vo.getStartTime(), vo.getEndTime(), vo.getSize()},
                new byte[]{(byte)0}, 0);
        int ret = send(JavaToC.APP_CTRL_GET_VIDEO_RECORD_DATA_REQ, data, len);
        return ret;
    }

    public int getConnectionType() {
        // Asks the native layer about the current avIndex, which is -1 when no session is open.
        return IVIEWSAVAPIs.getType(avIndex);
    }

    private byte[] test() {
        byte[] t = new byte[255];
        for (int i = 0; i < 255; i++) {
            t[i] = (byte)i;
        }
        return t;
    }

    private void createFile(String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name + ".h264";
        Log.e(TAG, "createFile: " + path);
        File file = new File(path);
        try {
            fos =  new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void write(byte[] data) {
        try {
            if (fos != null) {
                fos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeFile() {
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public boolean isP2P() {
        // True only after an APP_CTRL_P2P_RESP reply in the current session; createClient resets
        // it.
        return isP2P;
    }

    public boolean startLocalRecord() {
        // Needs both an Mp4Coder, which only the uid constructor creates, and an open session. The
        // file goes in MediaVo.folder() under a name built from uid with an .mp4 extension. The
        // decode thread passes frames to the coder whenever the coder exists.
        return mp4Coder != null && avIndex >= 0 ? mp4Coder.start(MediaVo.folder(), MediaVo.formatFileName(uid, ".mp4")) : false;
    }

    public boolean stopLocalRecord() {
        // Returns false when no coder exists; closeClient calls this before dropping the coder.
        if (mp4Coder != null) {
            return mp4Coder.stop();
        }
        return false;
    }
}
