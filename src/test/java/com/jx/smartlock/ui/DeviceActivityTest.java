/*
 * Runs DeviceActivity against DoorbellDevice objects that record what the app sends (request
 * codes, talk audio, UART bytes). The tests check live video and sound, talking, unlocking,
 * pausing and resuming, and the failure toasts. Video is observed by pulling decoded frames
 * through JNIInterface.getFrameMore into a 320x240 YUV buffer, and sound by a listener on every
 * AudioTrack write that open registers and close removes. The app works on background threads, so
 * checks poll with Wait.until, and stopped compares a counter across a short pause to show that
 * work has ended.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.jx.smartlock.R;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.Lancensapp.JNIInterface;
import com.renvovio.api.AvClientTest;
import com.renvovio.api.GLFrameRenderer;
import com.renvovio.api.vo.UserLoginResponseVo;
import com.renvovio.iviewssample.App;
import com.renvovio.standin.DoorbellDevice;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.IntSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    /**
     * One 4:2:0 frame of 320x240 takes 76800 luma bytes plus half as much chroma, 115200 bytes in
     * all.
     */
    private final byte[] yuv = new byte[320 * 240 * 3 / 2];
    /**
     * getFrameMore fills this with the decoded frame's width and height.
     */
    private final int[] size = new int[2];
    private final AtomicInteger writes = new AtomicInteger(), sound = new AtomicInteger();
    /**
     * writes counts every AudioTrack write, while sound counts only those whose first byte is
     * non-zero, so silence written as zeros is not taken as sound.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> {
        writes.incrementAndGet();
        if (data[0] != 0) sound.incrementAndGet();
    };

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    private ActivityController<DeviceActivity> open(DoorbellDevice device) {
        ShadowAudioTrack.addAudioDataListener(player);
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("uid", device.uid)).setup();
        // Returns once the doorbell has received request 20 or the app has shown a toast; the
        // toast is how the failure paths end.
        Wait.until(() -> device.requests.contains(20) || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @After
    public void close() {
        ShadowAudioTrack.removeAudioDataListener(player);
    }

    /** Waits for work in flight, then tells whether the count stays put. */
    private static boolean stopped(IntSupplier count) throws InterruptedException {
        Thread.sleep(200);
        int before = count.getAsInt();
        Thread.sleep(300);
        return before == count.getAsInt();
    }

    /**
     * A 300 Hz sine at an 8000 Hz sample rate with peak 8000, one 16-bit sample per index; the
     * microphone source produces it and the talk test compares against it.
     */
    private static short tone(int i) {
        return (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 8000));
    }

    @Test
    public void liveScreenShowsTheDoorbellsVideoAndPlaysItsSound() throws Exception {
        ActivityController<DeviceActivity> screen = open(AvClientTest.doorbell("live_user", "LIVEUID0000000000001"));
        // The test treats a positive return as a frame having been copied into yuv.
        Wait.until(() -> JNIInterface.getFrameMore(yuv, size, 0) > 0);
        assertArrayEquals(new int[]{320, 240}, size);
        Wait.until(() -> sound.get() > 0);
        screen.pause().stop().destroy();
    }

    @Test
    public void liveScreenReportsAnOfflineDoorbellAndARefusedToken() throws Exception {
        DoorbellDevice device = AvClientTest.doorbell("offline_user", "OFFLINEUID0000000001");
        // With the doorbell offline, the screen must report the failed connection as a toast.
        device.online = false;
        open(device).pause().stop().destroy();
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        App.saveLocalUserVo(new UserLoginResponseVo(1, "expired", "", 0));
        open(DoorbellDevice.add("TOKENUID000000000001")).pause().stop().destroy();
        assertEquals("获取token失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkSendsTheMicrophoneToTheDoorbellUntilTappedAgain() throws Exception {
        AtomicInteger read = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int length, boolean blocking) {
                // Writes each sample little-endian, low byte first, and continues the tone across
                // calls through the shared counter.
                for (int i = 0; i < length; i += 2) {
                    short v = tone(read.getAndIncrement());
                    buf[offset + i] = (byte) v;
                    buf[offset + i + 1] = (byte) (v >> 8);
                }
                // Blocks as long as real capture would: length bytes are length/2 samples at 8000
                // per second, i.e. 62500 ns per byte, so 320 bytes take 20 ms.
                LockSupport.parkNanos(length * 62500L);
                return length;
            }
        });
        DoorbellDevice device = AvClientTest.doorbell("talk_user", "TALKUID0000000000001");
        ActivityController<DeviceActivity> screen = open(device);
        screen.get().findViewById(R.id.ll_speak).performClick();
        // 3200 bytes are 1600 samples, 0.2 s of talk.
        Wait.until(() -> device.talk.size() >= 3200);
        byte[] pcm = device.talk.toByteArray();
        for (int i = 0; i < 1600; i++) {
            // Reassembles each little-endian sample, masking the low byte so it is not
            // sign-extended, and allows a difference of up to 300 from the tone.
            assertEquals(tone(i), (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)), 300);
        }
        screen.get().findViewById(R.id.ll_speak).performClick();
        assertTrue(stopped(device.talk::size));
        // Fetched by reflection so the recorder's state can still be checked once the screen is
        // destroyed.
        AudioRecord mic = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "mPlayer"), "audioRecord");
        screen.pause().stop().destroy();
        Wait.until(() -> mic.getState() == AudioRecord.STATE_UNINITIALIZED); // leaving lets the microphone go
    }

    @Test
    public void openLockGoesThroughTheDoorbellAndShowsTheLocksAnswer() throws Exception {
        DoorbellDevice device = AvClientTest.doorbell("unlock_user", "UNLOCKUID00000000001");
        ActivityController<DeviceActivity> screen = open(device);
        screen.get().findViewById(R.id.ll_oneopen_lock).performClick();
        Wait.until(() -> "a5000100a4".equals(ShadowToast.getTextOfLatestToast()));
        // The unlock command must reach the doorbell's UART as sent, and the toast shows the
        // lock's reply A5 00 01 00 A4 as hex.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0, 0, (byte) 0xA5}, device.uart.toByteArray());
        screen.pause().stop().destroy();
    }

    @Test
    public void leavingForSettingsStopsStreamAndPlayerComingBackStartsThemClosingEndsTheSession() throws Exception {
        DoorbellDevice device = AvClientTest.doorbell("leave_user", "LEAVEUID000000000001");
        ActivityController<DeviceActivity> screen = open(device);
        screen.get().findViewById(R.id.tv_base_right).performClick();
        assertEquals(DeviceSetActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // Sound must have started before pausing, or the stopped check below would pass without
        // proving anything.
        Wait.until(() -> sound.get() > 0);
        screen.pause();
        Wait.until(() -> device.requests.contains(21));
        assertTrue(stopped(writes::get));
        // Drains any frame decoded before the pause, so the read 300 ms later shows whether
        // decoding carried on.
        JNIInterface.getFrameMore(yuv, size, 0);
        Thread.sleep(300);
        assertEquals(0, JNIInterface.getFrameMore(yuv, size, 0));
        // Reset so that only sound played after resuming counts.
        sound.set(0);
        screen.resume();
        Wait.until(() -> JNIInterface.getFrameMore(yuv, size, 0) > 0);
        Wait.until(() -> sound.get() > 0);
        screen.pause().stop().destroy();
        // Every session the screen opened must be closed once it is destroyed.
        assertEquals(0, device.openSessions());
    }

    /**
     * Builds the renderer without an activity, decodes the stream file with decoder 0, and checks
     * that two draws with frame pulling enabled leave no frame for a direct read, showing that
     * onDrawFrame took it.
     */
    @Test
    public void rendererPullsTheDecodedFrameWhenAllowed() throws Exception {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        GLFrameRenderer renderer = new GLFrameRenderer(null, view, new DisplayMetrics(), 0);
        view.setRenderer(renderer);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        byte[] stream = Files.readAllBytes(Paths.get("stubs/test/doorbell.h264"));
        JNIInterface.initVideo(0);
        JNIInterface.decodeVideoMore(stream, stream.length, 0);
        renderer.setGetFrameAble(true);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(0, JNIInterface.getFrameMore(yuv, size, 0));
    }
}
