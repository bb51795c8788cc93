/*
 * Robolectric tests of AvClient against a DoorbellDevice that answers it. connect() signs a user
 * in, fetches a live token and registers one receiver for every public ACTION_ constant on
 * AvClient and for the MP4 encode action. Each client call is then matched to the broadcast it
 * must cause. await() removes each broadcast it matches, so successive waits on the same action
 * see successive answers. The tests cover the recording list, playback with pause and resume,
 * download, record, alarm and resolution settings, status queries, session events and local MP4
 * recording. close() closes the client and unregisters the receiver after each test.
 */
package com.renvovio.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.vo.*;
import com.renvovio.iviewssample.App;
import com.renvovio.standin.DoorbellDevice;
import com.renvovio.widget.PlaybackView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.renvovio.api.AvClient.*;
import static com.renvovio.api.JavaToC.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AvClientTest {
    /**
     * A copy-on-write list lets await() scan and remove entries while the receiver keeps adding,
     * without a ConcurrentModificationException.
     */
    private final List<Intent> heard = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    };
    /**
     * JUnit makes a new instance for each test, so these fields hold one test's device, live token
     * and current client.
     */
    private DoorbellDevice device;
    private String token;
    private AvClient client;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs a new cloud user in (App's user token) who owns the doorbell with this uid. */
    public static DoorbellDevice doorbell(String user, String uid) throws Exception {
        // Adds the account and the device to CLOUD and posts the credentials as JSON to the login
        // endpoint under doorbell.server. It saves the returned token in App as the local user
        // before it registers the doorbell with DoorbellDevice.add().
        StandIns.CLOUD.addAccount(user, "password1");
        StandIns.CLOUD.addDevice(user, uid, "门铃");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("doorbell.server") + "/v1/api/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("username", user).put("password", "password1").toString().getBytes());
        App.saveLocalUserVo(new UserLoginResponseVo(1, new JSONObject(new String(c.getInputStream().readAllBytes())).getString("token"), "", 0));
        return DoorbellDevice.add(uid);
    }

    private void connect(String uid) throws Exception {
        // Only the first connect() in a test signs in, fetches the token and registers the
        // receiver. Later calls reuse them and only build a new client.
        if (device == null) {
            device = doorbell(uid.toLowerCase(), uid);
            HttpURLConnection c = (HttpURLConnection) new URL(String.format(WXDoorbellAPI.GET_LIVE_TOKEN_URL, uid)).openConnection();
            c.setRequestProperty("token", App.getUserToken());
            token = new JSONObject(new String(c.getInputStream().readAllBytes())).getString("token");
            IntentFilter filter = new IntentFilter(Mp4Coder.ACTION_ON_VIDEO_ENCODE_COMPLETE);
            // Every public field whose name starts with ACTION_ is added by reflection, so a new
            // action constant is heard without changing this list.
            for (Field f : AvClient.class.getFields()) {
                if (f.getName().startsWith("ACTION_")) filter.addAction((String) f.get(null));
            }
            App.getInstance().registerReceiver(receiver, filter);
        }
        client = new AvClient(uid, token);
        // A non-negative index in the create result is taken as a successful client.
        assertTrue(await(ACTION_CLIENT_CREATE_RESULT).getIntExtra("index", -1) >= 0);
    }

    @After
    public void close() {
        client.closeClient();
        App.getInstance().unregisterReceiver(receiver);
    }

    private Intent await(String action, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        // Each match is written to found[0] before the predicate runs, and heard.remove() consumes
        // only an intent that both has the action and passes the predicate. Broadcasts for other
        // actions stay for later waits.
        Wait.until(() -> heard.stream().anyMatch(i -> i.getAction().equals(action) && match.test(found[0] = i) && heard.remove(i)));
        return found[0];
    }

    private Intent ask(int request, String answer) {
        // Every request sent this way carries a one-byte zero payload.
        client.send(request, new byte[1], 0);
        return await(answer);
    }

    private Intent await(String action) {
        return await(action, i -> true);
    }

    /**
     * Counts broadcasts of the action still in heard after a 300 ms pause and one Wait.until()
     * pass. Two equal counts in a row show that no new frames came in between.
     */
    private long heardSoFar(String action) throws InterruptedException {
        Thread.sleep(300);
        Wait.until(() -> true);
        return heard.stream().filter(i -> i.getAction().equals(action)).count();
    }

    @Test
    public void recordingsAreListedPlayedPausedAndResumedToTheEnd() throws Exception {
        connect("RECORDUID00000000001");
        // The recording starts one hour before now, so it falls inside the window that
        // TimeAlgorithm computes from that start.
        long start = System.currentTimeMillis() - 3600000;
        device.addRecording(start, (byte) RECORD_MODE_ALARM);
        PlaybackView.TimeAlgorithm day = new PlaybackView.TimeAlgorithm(start);
        client.getVideoRecordList(day.getCurrentMinTimeInMillis(), day.getCurrentMaxTimeInMillis(), 10);
        Intent list = await(ACTION_GET_VIDEO_RECORD_LIST_RESP);
        assertEquals(1, list.getIntExtra("result", 0));
        PlaybackView.PlaybackVo vo = ((List<PlaybackView.PlaybackVo>) list.getSerializableExtra("PlaybackVo")).get(0);
        // The listed entry must carry the same start time and the alarm record type that were
        // added to the device.
        assertEquals(List.of(start, (long) RECORD_MODE_ALARM), List.of(vo.getStartTime(), (long) vo.getType()));

        client.getVideoRecordData(vo);
        assertEquals(start, await(ACTION_GET_VIDEO_RECORD_DATA_RESP).getLongExtra("timeStamp", 0));
        client.requestPauseVideoRecord();
        // Result 0 answers the first pause, and the two equal counts below show the data stream
        // stopped.
        assertEquals(0, await(ACTION_PAUSE_RESTART_RECORD_DATA_RESP).getByteExtra("result", (byte) -1));
        long frames = heardSoFar(ACTION_GET_VIDEO_RECORD_DATA_RESP);
        assertEquals(frames, heardSoFar(ACTION_GET_VIDEO_RECORD_DATA_RESP));
        // A second pause request resumes playback, and the test waits for a data response whose
        // result is 0, the end of the recording in this test's terms.
        client.requestPauseVideoRecord();
        await(ACTION_GET_VIDEO_RECORD_DATA_RESP, i -> i.getIntExtra("result", -1) == 0);

        client.closeClient();
        // The old client's broadcasts are cleared so they can't satisfy the waits for the new
        // client.
        heard.clear();
        client = new AvClient(new MediaVo(client.getUid(), "2024-05-06", "07_08_09"), token); // a client made for one recording
        await(ACTION_CLIENT_CREATE_RESULT);
        client.getVideoRecordData(vo);
        assertEquals(start, await(ACTION_GET_VIDEO_RECORD_DATA_RESP).getLongExtra("timeStamp", 0));
    }

    @Test
    public void downloadWritesTheWholeRecordingIntoTheAlbum() throws Exception {
        connect("DOWNLOADUID000000001");
        // Two hours back keeps this recording clear of the current time.
        long start = System.currentTimeMillis() - 7200000;
        device.addRecording(start, (byte) RECORD_MODE_BUTTON);
        MediaVo media = new MediaVo(client.getUid(), "2024-05-06", "07_08_09");
        client.setMediaVo(media);
        client.requestDownload(new PlaybackView.PlaybackVo(start, start + 2000, 0, (byte) 1));
        // Download progress arrives as FileVo broadcasts, and the wait skips them until one
        // reports its offset equal to the total size.
        FileVo last = (FileVo) await(ACTION_DOWNLOAD_VIDEO_FILE_RESPONSE, i -> {
            FileVo f = (FileVo) i.getSerializableExtra("FileVo");
            return f.getOffset() == f.getTotalSize();
        }).getSerializableExtra("FileVo");
        // The file at the MediaVo's path must be exactly the reported total size long.
        assertEquals(last.getTotalSize(), new File(media.getPath()).length());
    }

    @Test
    public void recordAlarmAndResolutionSettingsAreSetAndReadBack() throws Exception {
        connect("SETTINGSUID000000001");
        client.setRecordMode((byte) RECORD_MODE_BUTTON);
        // The device answers 1 to the button mode and 2 to the alarm mode with a time, and the
        // read-back returns mode 2 with 45.
        assertEquals(1, await(ACTION_SET_RECORD_SETTING_RESP).getByteExtra("result", (byte) -1));
        client.setRecordModeWithTime(new RecordSettingVo((byte) RECORD_MODE_ALARM, 45));
        assertEquals(2, await(ACTION_SET_RECORD_SETTING_RESP).getByteExtra("result", (byte) -1));
        RecordSettingVo record = (RecordSettingVo) ask(APP_CTRL_GET_RECORD_SETTING_REQ, ACTION_GET_RECORD_SETTING_RESP).getSerializableExtra("RecordSettingVo");
        assertEquals(List.of(2, 45), List.of((int) record.getMode(), record.getTime()));

        client.setAlarmSetting(new AlarmSettingInfo(MOTION_SENSITIVITY_HIGH, VOICE_SENSITIVITY_LOW, 3600, 7200, (byte) 5));
        assertEquals(0, await(ACTION_SET_ALARM_SETTING_RESP).getByteExtra("result", (byte) -1));
        AlarmSettingInfo alarm = ask(APP_CTRL_GET_ALARM_SETTING_REQ, ACTION_GET_ALARM_SETTING_RESP).getParcelableExtra("alarmSetting");
        // The high and low sensitivities read back as 75 and 25, and the times and the delay come
        // back unchanged.
        assertEquals(List.of(75L, 25L, 3600L, 7200L, 5L), List.of((long) alarm.getMotionSen(), (long) alarm.getVoiceSen(),
                alarm.getStartTime(), alarm.getEndTime(), (long) alarm.getDelay()));

        client.requestSetResolution(new ResolutionVo((byte) 2, (byte) 0));
        await(ACTION_ON_SET_RESOLUTION_RESPONSE);
        Intent resolution = ask(APP_CTRL_GET_RESOLUTION_REQ, ACTION_ON_GET_RESOLUTION_RESPONSE);
        assertEquals(2, ((ResolutionVo) resolution.getSerializableExtra("ResolutionVo")).getResolution());
    }

    @Test
    public void firmwareBatterySdCardAndPlayAudioAreAnswered() throws Exception {
        connect("STATUSUID00000000001");
        Intent version = ask(APP_CTRL_GET_FIRMWARE_VERSION_REQ, ACTION_GET_FIRMWARE_VERSION_RESP);
        // The device reports a current firmware version and a newer one.
        assertEquals("V2.1.0 V2.2.0", version.getStringExtra("version") + " " + version.getStringExtra("newVersion"));
        assertEquals(80, ask(APP_CTRL_GET_BATTERY_LEVEL_REQ, ACTION_GET_BATTERY_LEVEL_RESP).getByteArrayExtra("battery")[0]);
        ask(APP_CTRL_FORMAT_SD_CARD_REQ, ACTION_ON_SD_CARD_FORMAT_RESPONSE);
        SDCardVo sd = (SDCardVo) ask(APP_CTRL_GET_SD_CARD_INFO_REQ, ACTION_ON_SD_CARD_INFO_RESPONSE).getSerializableExtra("SDCardVo");
        // After the format, the card's total and free sizes are both 7600 and its status is 0.
        assertEquals(List.of(7600, 7600, 0), List.of(sd.getTotal(), sd.getFree(), sd.getStatus()));
        ask(APP_CTRL_PLAY_AUDIO_REQ, ACTION_ON_PLAY_AUDIO_RESPONSE);
    }

    @Test
    public void sessionHearsOtherUsersAndTheDeviceGoingOfflineAndDisconnects() throws Exception {
        connect("SESSIONUID0000000001");
        // A fresh connection is expected to be peer-to-peer. After disconnect() returns 0, the
        // type drops below zero.
        assertEquals(CONNECTION_TYPE_P2P, client.getConnectionType());
        device.userOnline("neighbour");
        assertEquals("neighbour", await(ACTION_USER_ONLINE).getStringExtra("username"));
        assertEquals(0, client.disconnect());
        assertTrue(client.getConnectionType() < 0);
        client.closeClient();

        // The same uid is reused, so this call only builds a new client on the existing device and
        // token.
        connect("SESSIONUID0000000001");
        device.goOffline();
        assertEquals("SESSIONUID0000000001", await(ACTION_DEVICE_DISCONNECT_RESP).getStringExtra("uid"));
        // After the device goes offline, the disconnect broadcast names its uid and the device has
        // no open sessions left.
        assertEquals(0, device.openSessions());
    }

    @Test
    public void localRecordingMuxesTheLiveStreamIntoAnMp4() throws Exception {
        connect("MP4UID00000000000001");
        // The live stream is started before local recording so that frames reach the muxer during
        // the two seconds.
        ask(APP_CTRL_AV_START_REQ, ACTION_AV_START_RESP);
        assertTrue(client.startLocalRecord());
        Thread.sleep(2000);
        assertTrue(client.stopLocalRecord());
        Movie movie = MovieCreator.build(await(Mp4Coder.ACTION_ON_VIDEO_ENCODE_COMPLETE).getStringExtra(Mp4Coder.EXTRA_PATH));
        // The finished MP4 must hold a video track followed by an audio track, with at least 10
        // video samples from two seconds of stream.
        assertEquals(List.of("vide", "soun"), movie.getTracks().stream().map(Track::getHandler).collect(Collectors.toList()));
        assertTrue(movie.getTracks().get(0).getSamples().size() >= 10);
    }
}
