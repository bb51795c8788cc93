/*
 * Plays incoming PCM audio on its own thread and, when asked, records the microphone, encodes each
 * packet through JNIInterface.encodeG711Audio and sends it through an AvClient. Incoming chunks go
 * into one static, bounded queue that all instances share through addOrGetPcm. The playback loop
 * drains that queue and writes 320 zero bytes whenever it is empty. The constructor sets the audio
 * mode and creates the recorder and echo canceler (initAEC) before it builds the AudioTrack and
 * starts the thread. stopPlay ends both loops, and the playback thread then releases the canceler,
 * the track and the recorder itself.
 */
package com.renvovio.api;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renvovio.Lancensapp.JNIInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class AudioPlayer extends Thread {
    private String TAG = "AudioPlayer>>";
    private volatile boolean isPause;
    /**
     * Static queue created by the first constructor; before that, addOrGetPcm ignores every call
     * and returns null.
     */
    private static LinkedList<byte[]> pcms = null;
    /**
     * Upper bound on queued chunks: adding the 51st chunk drops the oldest one and returns it.
     */
    private static int max = 50;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_GET = 2;
    public static final int TYPE_CLEAR = 3;
    private volatile boolean isPlay;
    private AudioTrack mAudioTrack;
    private static byte[] buf;
    private int trackMin;
    private AudioManager audioManager;

    /**
     * initAEC must run before the AudioTrack is built, because the session-sharing branch reads
     * audioRecord's session id. sampleRateInHz is already 8000 here, since field initializers run
     * before the constructor body.
     */
    public AudioPlayer(Activity activity, AvClient avChat) {
        if (pcms == null) {
            pcms = new LinkedList<>();
        }
        client = avChat;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        } else {
            Log.e(TAG, "audioManager:null ");
        }
        initAEC();
        trackMin = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        Log.e(TAG, "AudioPlayer:min=  " + trackMin);
         // On API 16 and up with a working canceler, the track joins the recorder's audio session,
         // so playback and capture share the session the canceler was created on.
         if (chkNewDev() && canceler != null) {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                        AudioFormat
                        .CHANNEL_CONFIGURATION_MONO, AudioFormat
                        .ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM, audioRecord
                        .getAudioSessionId());
        } else {
             mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                    AudioFormat
                    .CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        }
        // isPlay is set before start() so the loop in run does not exit on its first check.
        isPlay = true;
        start();
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (isPlay) {
            // While paused, the thread sleeps 2 s per pass instead of spinning, so rePlay can take
            // up to about 2 seconds to have an effect.
            if (!isPause) {
                byte[] pcm = addOrGetPcm(TYPE_GET, null);
                if (pcm != null) {
                    // pause() stops the track, so it has to be played again before the next write.
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        mAudioTrack.play();
                    }
                    mAudioTrack.play();
                    mAudioTrack.write(pcm, 0, pcm.length);
                } else {
                    // The empty-queue filler is 320 zero bytes, which at 8000 Hz, 16-bit mono is
                    // 160 samples, or 20 ms of silence. It keeps the stream track fed; a null
                    // chunk added with TYPE_ADD also ends up here.
                    if (buf == null) {
                        buf = new byte[320];
                    }
                    mAudioTrack.write(buf, 0, buf.length);
                }
            } else {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on the playback thread once isPlay turns false, so resources are freed only after
        // the last write returns.
        release();
        Log.e(TAG, "audioPlayer: over");
    }

    /**
     * All access goes through one lock on the class object, which serializes the producer and the
     * playback thread. TYPE_ADD returns the evicted oldest chunk, or null if the size is 50 or
     * less. TYPE_GET returns the head, or null when the queue is empty. TYPE_CLEAR and any other
     * type return null.
     */
    public static byte[] addOrGetPcm(int type, byte[] tem) {
        byte[] tmp = null;
        synchronized (AudioPlayer.class) {
            if (pcms != null) {
                switch (type) {
                    case TYPE_ADD:
                        pcms.add(tem);
                        if (pcms.size() > max) {
                            tmp = pcms.removeFirst();
                        }
                        break;
                    case TYPE_GET:
                        if (pcms.size() > 0) {
                            tmp = pcms.removeFirst();
                        }
                        break;
                    case TYPE_CLEAR:
                        pcms.clear();
                        break;
                    default:
                        break;
                }
            }
        }
        return tmp;
    }

    /**
     * The playback thread may still finish a 2 s sleep or a write before it sees the flag and
     * releases. isRecord stops the record loop on its next pass.
     */
    public void stopPlay() {
        isPause = true;
        isPlay = false;
        isRecord = false;
    }

    /**
     * Queued chunks are dropped so that playback after rePlay does not start with stale audio.
     */
    public void pause() {
        isPause = true;
        try {
            mAudioTrack.stop();
        } catch (Exception e) {
            Log.e(TAG, "pause: mAudioTarack.stop() ERROR");
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        addOrGetPcm(TYPE_CLEAR, null);
    }

    public void rePlay() {
        isPause = false;

        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        addOrGetPcm(TYPE_CLEAR, null);
    }

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * setPlay(false) ends the playback loop like stopPlay, but leaves isPause and any recording
     * untouched.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    private AcousticEchoCanceler canceler;

    /**
     * 检测设备是否支持回声消除
     */
    public static boolean isDeviceSupport() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * 设置回声消除器
     *
     * @return 设置是否成功
     */
    public boolean initAEC() {
        // Each call builds a new AudioRecord: VOICE_COMMUNICATION on API 16 and up, MIC below. It
        // then creates the canceler on that recorder's session. It returns true only when a
        // canceler exists and reports itself enabled.
        boolean flag;
        int min = AudioRecord.getMinBufferSize(sampleRateInHz,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        System.out.println(TAG + "min=" + min);
        if (chkNewDev()) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, min);
        } else {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, min);
        }
        int audioSession = audioRecord.getAudioSessionId();
        Log.d(TAG, "initAEC: " + audioSession + ">>isDeviceSupport " + isDeviceSupport());
        canceler = AcousticEchoCanceler.create(audioSession);
        if (canceler != null) {
            Log.d(TAG, "initAEC: " + canceler);
            canceler.setEnabled(true);
        } else {
            Log.e(TAG, "initAEC: error");
        }
        if (canceler != null && canceler.getEnabled()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 设置回声消除功能是否启用
     *
     * @param enabled 启用 or 禁用
     */
    public boolean setAECEnabled(boolean enabled) {
        boolean enabled2;
        if (canceler == null) {
            enabled2 = false;
        } else {
            canceler.setEnabled(enabled);
            enabled2 = canceler.getEnabled();
        }
        return enabled2;
    }

    /**
     * Each resource is released in its own guarded step, so one failure does not skip the others.
     * The shared queue is cleared last.
     */
    public void release() {
        if (canceler != null) {
            try {
                canceler.setEnabled(false);
                canceler.release();
            } catch (Exception e) {
                Log.e(TAG, "release: canceler error ");
            }
        }
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                Log.e(TAG, "release: mAudioTarack error");
            }
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        addOrGetPcm(TYPE_CLEAR, null);
    }

    private FileOutputStream fos;

    /**
     * If the stream cannot be opened, fos stays null and write then does nothing.
     */
    private void createFile(String userNumId) {
        String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + userNumId + ".mp3";
        Log.e(TAG, "createFile: " + tempPath);
        File f = new File(tempPath);
        try {
            fos = new FileOutputStream(f);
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

    /**
     * True on API 16 (JELLY_BEAN) and later.
     */
    public static boolean chkNewDev() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns 1 when it launches a record thread and -1 while an earlier recording is still
     * running; the runnable checks the same flag again before it records.
     */
    public int startSpeak() {
        Log.d(TAG, "startSpeak: "+isSpeakOver);
        int temSpeakId = -1;
        if (isSpeakOver) {
            temSpeakId = 1;
            Thread thread = new Thread(recordThread);
            thread.start();
        }
        return temSpeakId;
    }
    private AvClient client;

    public void stopSpeak() {
        isRecord = false;
    }

    private int sampleRateInHz = 8000;
    private AudioRecord audioRecord;
    private int min;
    /**
     * Guards against two record threads reading the same AudioRecord at once.
     */
    private boolean isSpeakOver = true;
    private volatile boolean isRecord;
    private Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            if (isSpeakOver && audioRecord != null) {
                isSpeakOver = false;
                try {
                    // On failure the flag is reset, so a later startSpeak can try again.
                    audioRecord.startRecording();
                } catch (Exception e) {
                    Log.e(TAG, "run: audioRecord.startRecording() ");
                    isSpeakOver = true;
                    return;
                }
                // Reads of 320 bytes are 160 samples, or 20 ms at 8000 Hz, 16-bit mono.
                min = 320;
                isRecord = true;
                int readSize;
                byte[] temData = new byte[min];
                while (isRecord) {
                    readSize = audioRecord.read(temData, 0, min);
                    if (readSize > 0) {
                        byte[] bytes = new byte[min];
                        int mSize = JNIInterface.encodeG711Audio(bytes, temData, readSize);
                        if (client != null && mSize > 0) {
                            // Only the mSize encoded bytes are sent, not the full array.
                            client.send(JavaToC.APP_CTRL_SEND_TYPE_AUDIO, bytes, mSize);
                        }
                    }
                }
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                    Log.e(TAG, "recordThread: audioRecord stop");
                }
                // Set only after stop(), so a new startSpeak cannot start recording on a recorder
                // that is still running.
                isSpeakOver = true;
            } else {
                Log.d(TAG, "run: " + isSpeakOver + ">>" + (audioRecord != null));
            }
        }
    };
}
