/*
 * Records a live stream into two raw side files and then muxes them into one MP4. start opens an
 * appending .h264 and .aac file beside the target path. cacheH264 writes video packets, but only
 * from the first I-frame on, while cachePCM (encoding PCM first) or cacheAAC append audio. stop
 * closes both streams and hands copies of the paths to a new thread, which builds the MP4 with
 * mp4parser, deletes the raw files and broadcasts ACTION_ON_VIDEO_ENCODE_COMPLETE. The stream
 * fields double as the recording-active flag, so calls must follow the order start, cache calls,
 * stop.
 */
package com.renvovio.api;

import android.content.Intent;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.renvovio.iviewssample.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp4Coder {

    /**
     * Action of the broadcast sent after muxing; receivers read the output path from the
     * EXTRA_PATH extra.
     */
    public static final String ACTION_ON_VIDEO_ENCODE_COMPLETE = "com.renvovio.cu80.Mp4Coder.ACTION_ON_VIDEO_ENCODE_COMPLETE";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    /**
     * The final MP4 path, which is path plus name exactly as given, with no extension added.
     */
    private String filePath ;
    private String h264Path ;
    private String aacPath ;
    /**
     * Non-null only between start and stop; start, stop and every cache method test this stream to
     * decide whether a recording is running.
     */
    private FileOutputStream h264Fos;
    private FileOutputStream aacFos ;
    private String TAG = "Mp4Coder>>";
    /**
     * Passed to the H.264 track. Each frame lasts frametick units of a clock ticking timescale
     * times per second, so 90000 and 3600 give 25 frames per second.
     */
    private long timescale;
    private int frametick;
    public static final byte H264_HEAD_SPS = 0x07;
    public static final byte H264_HEAD_PPS = 0x08;
    public static final byte H264_HEAD_IFRAME = 0x05;
    private byte[] iFrame = null;
    /**
     * Set by the first I-frame after start and cleared by stop; until then video packets are
     * dropped, so the raw stream begins at a decodable frame.
     */
    private boolean hasIFrameHead = false;

    public Mp4Coder(long timescale, int frametick) {
        this.timescale = timescale;
        this.frametick=frametick;
    }

    /**
     * Returns true whenever the stream is open and the packet has at least 5 bytes, even when the
     * packet is dropped because no I-frame has come yet.
     */
    public boolean cacheH264(byte[] mArrayData) {
        boolean result = false;
        if (null != mArrayData && mArrayData.length >= 5 && h264Fos != null) {
            result = true;
            if(checkIFrame(mArrayData) && !hasIFrameHead){
                Log.d(TAG, "cacheH264: ");
                hasIFrameHead = true;
            }
            try {
                // 收到第一个I帧之后才开始写入
                if (hasIFrameHead && h264Fos != null) {
                    h264Fos.write(mArrayData);
                }
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }

        }
        return result;
    }

    /*判断是否是I帧*/
    private boolean checkIFrame(byte[] arr) {
        if (null != arr && arr.length > 5) {
            String str = bytesToHexString(arr);
            String patternStr = "00000001[0-9a-f]{2}";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String naluHead = matcher.group();
                int naluByte = Integer.parseInt(naluHead.substring(naluHead.length() - 2, naluHead.length()), 16);
                int headByte = naluByte & 0xf;
                if (headByte == H264_HEAD_IFRAME) return true;
            }

        }
        return false;
    }

    /**
     * @param src 字节数组
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Copies only the first length bytes and encodes them with the app's shared encoder. Returns
     * true unless the write throws, even when the encoder returns null and nothing is written.
     */
    public boolean cachePCM(byte[] mArrayData, int length) {
        boolean result = false;
        if (null != mArrayData && length > 0  && aacFos != null) {
            byte[] aac = App.aacEncoder.Enc(Arrays.copyOf(mArrayData,length));
            try {
                if (aacFos != null && aac != null)
                    aacFos.write(aac);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * length serves only as a non-zero check; the whole array is written, so the array must hold
     * exactly the frame.
     */
    public boolean cacheAAC(byte[] bytes, int length) {
        boolean result = false;
        if (null != bytes && length > 0  && aacFos != null) {
            try {
                aacFos.write(bytes);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * path must end with a separator because name is appended directly. Both files open in append
     * mode, so data left by an unfinished recording with the same name stays at the front. Returns
     * false if a recording is already running or a file cannot be opened.
     */
    public boolean start(String path, String name) {
        boolean result = false;
        if (h264Fos == null) {
            filePath = path + name;
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            h264Path = path + name + ".h264";
            aacPath = path + name + ".aac";
            File fileh264 = new File(h264Path);
            File fileAac = new File(aacPath);
            try {
                h264Fos = new FileOutputStream(fileh264, true);
                aacFos = new FileOutputStream(fileAac, true);
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean stop() {
        boolean result = false;
        // Returns true only if a recording was running; the MP4 is still being built when this
        // returns.
        if (h264Fos != null) {
            result = true;
            try {
                h264Fos.flush();
                h264Fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                aacFos.flush();
                aacFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            h264Fos = null;
            aacFos = null;
            iFrame = null;
            hasIFrameHead = false;
            // Local copies keep the background job tied to this recording's files, even if start
            // runs again before muxing ends.
            final String h264Path = this.h264Path, aacPath = this.aacPath, filePath = this.filePath;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        encodeMP4(h264Path,aacPath,filePath);
                        // Sent whenever encodeMP4 returns normally, including when the raw video
                        // file was missing and no MP4 was written. Any exception skips the
                        // broadcast.
                        notifyEncodeComplete(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return result;
    }

    private void notifyEncodeComplete(String filePath) {
        Intent intent = new Intent(ACTION_ON_VIDEO_ENCODE_COMPLETE);
        intent.putExtra(EXTRA_PATH, filePath);
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * Requires only the raw video file; an audio track is added only if the .aac file exists. Any
     * existing file at filePath is overwritten. The raw files are deleted only after the write and
     * the closes succeed.
     */
    private void encodeMP4(String h264Path, String aacPath, String filePath) throws Exception {
        System.out.println(TAG+"record >>" +h264Path);
        File file = new File(h264Path);
        File aacFile = new File(aacPath);
        if(file.exists()) {
            System.out.println(TAG+" FILE EXIST");
            FileDataSourceImpl fileDataSource = new FileDataSourceImpl(file);
            FileDataSourceImpl audioDataSource = null;
            if(aacFile.exists()) {
                audioDataSource = new FileDataSourceImpl(aacPath);
            }
            H264TrackImpl h264Track = new H264TrackImpl(fileDataSource, "eng", timescale, frametick);
            Movie movie = new Movie();
            movie.addTrack(h264Track);
            if(audioDataSource != null) {
                movie.addTrack(new AACTrackImpl(audioDataSource));
            }
            Container mp4file = new DefaultMp4Builder().build(movie);

            FileChannel fc = new FileOutputStream(new File(filePath)).getChannel();
            try {
                mp4file.writeContainer(fc);
            } finally {
                fc.close();
            }
            fileDataSource.close();
            if (audioDataSource != null) {
                audioDataSource.close();
            }

            file.delete();
            aacFile.delete();
        }
    }
}
