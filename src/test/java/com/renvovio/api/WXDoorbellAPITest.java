/*
 * Robolectric tests of WXDoorbellAPI against CLOUD. Each API call answers with a broadcast, and
 * answer() turns that into a return value. It registers a receiver for one action, runs the call,
 * waits for the first broadcast and unregisters. The tests cover registration by account and by
 * email code, Weixin sign-in, adding, listing, updating and deleting a device, reading events,
 * live tokens for an owner and a shared user, and the last online time. signIn() and answer() are
 * public static so other tests can reuse them.
 */
package com.renvovio.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.vo.*;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.apconfig.OnlineVo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.jx.smartlock.standin.StandIns.CLOUD;
import static com.renvovio.api.WXDoorbellAPI.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WXDoorbellAPITest {
    /**
     * JUnit builds a new test instance for each test method, so this field is read again for every
     * test.
     */
    private final WXDoorbellAPI api = getAPIInstance();

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * The receiver is registered before the call runs so an answer sent quickly isn't missed. Only
     * the first broadcast is returned.
     */
    public static Intent answer(String action, Runnable call) {
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        App.getInstance().registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        call.run();
        Wait.until(() -> !got.isEmpty());
        App.getInstance().unregisterReceiver(receiver);
        return got.get(0);
    }

    public static String signIn(String user, String password) {
        Intent login = answer(ACTION_USER_NAME_LOGIN_RESPONSE, () -> getAPIInstance().userNameLogin(user, password));
        return ((UserLoginResponseVo) login.getSerializableExtra("UserLoginResponseVo")).getToken();
    }

    private static String message(String action, Runnable call) {
        return answer(action, call).getStringExtra("message");
    }

    @Test
    public void registersBothWaysAndSignsInByWeixin() {
        RegisterVo vo = new RegisterVo("api_reg", "password1", "a", "a@mail.example", "1", "key", "c");
        assertEquals("success", message(ACTION_REGISTER_COUNT_RESPONSE, () -> api.registerCount(vo)));
        String email = "api+mail@mail.example";
        assertEquals("success", message(ACTION_EMAIL_REGISTER_CODE_RESPONSE, () -> api.requestRegisterEmailCaptcha(email, "app", ZH)));
        // The email code is read back from CLOUD after the captcha request, so this step depends
        // on the line before it.
        RegisterVo byMail = new RegisterVo(null, "password1", null, email, null, "key", CLOUD.emailCode(email));
        assertEquals("success", message(ACTION_EMAIl_REGISTER_RESPONSE, () -> api.registerByEmail(byMail)));
        // Only the presence of a login result is checked for Weixin sign-in, not its contents.
        assertTrue(answer(ACTION_WX_LOGIN_RESPONSE, () -> api.wxLogin("access", "openid")).hasExtra("UserLoginResponseVo"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void managesDevicesAndReadsTheirEvents() throws Exception {
        CLOUD.addAccount("api_dev", "password1");
        String token = signIn("api_dev", "password1"), uid = "APIDEV00000000000001";
        assertEquals("success", message(ACTION_ADD_DEVICE_RESPONSE, () -> api.addDevice(token, uid, "门铃", 1)));
        // The account owns only this device, so the first listed entry gives its id.
        long id = ((List<DeviceInfo>) answer(ACTION_GET_DEVICE_LIST_RESPONSE, () -> api.getDeviceList(token))
                .getSerializableExtra("DeviceInfo")).get(0).getId();
        assertEquals("success", message(ACTION_UPDATE_DEVICE_RESPONSE, () -> api.updateDevice(token, id, "前门", 0)));
        DeviceInfo device = ((List<DeviceInfo>) answer(ACTION_GET_DEVICE_INFO_RESPONSE, () -> api.getDeviceById(token, id))
                .getSerializableExtra("DeviceInfo")).get(0);
        // Name and push flag are joined into one string so both updated values are checked in one
        // assertion.
        assertEquals("前门0", device.getName() + device.getPush());

        CLOUD.addEvent(uid, "1", "2024-01-02 03:04:05");
        List<EventInfo> events = (List<EventInfo>) answer(ACTION_GET_EVENT_LIST_RESPONSE, () -> api.getEventList(token, id, 0, 9))
                .getSerializableExtra("EventInfo");
        assertEquals("2024-01-02 03:04:05", events.get(0).getTime());

        // A wrong token is rejected with "invalid token" before the device is touched.
        assertEquals("invalid token", message(ACTION_DELETE_DEVICE_RESPONSE, () -> api.deleteDevice("bad", id)));
        // DELETE_DEVICE_URL is a mutable static, so it is pointed away to force a connection
        // failure, which must answer "error". The finally block restores it even when the
        // assertion fails, so the real delete below and later tests reach the server.
        String server = DELETE_DEVICE_URL;
        DELETE_DEVICE_URL = "http://127.0.0.1:1/v1/api/user/device/%d"; // nothing listens there
        try {
            assertEquals("error", message(ACTION_DELETE_DEVICE_RESPONSE, () -> api.deleteDevice(token, id)));
        } finally {
            DELETE_DEVICE_URL = server;
        }
        // With the URL restored, the delete succeeds, which also shows the failed attempts removed
        // nothing.
        assertEquals("success", message(ACTION_DELETE_DEVICE_RESPONSE, () -> api.deleteDevice(token, id)));
    }

    @Test
    public void givesLiveTokensToOwnerAndSharedUserAndTheLastOnlineTime() throws Exception {
        String uid = "APITOK00000000000001";
        CLOUD.addAccount("api_owner", "password1");
        CLOUD.addAccount("api_guest", "password1");
        long id = CLOUD.addDevice("api_owner", uid, "门铃");
        // The device is shared with the guest before either user signs in.
        CLOUD.share(uid, "api_guest", "live", 1000, 2000);
        String owner = signIn("api_owner", "password1"), guest = signIn("api_guest", "password1");
        // The device token from the owner must be valid for this uid on CLOUD, and both the owner
        // and the shared guest must get that same token as their live token.
        String token = answer(ACTION_GET_DEVICE_TOKEN_RESPONSE, () -> api.getDeviceToken(owner, id)).getStringExtra("token");
        assertTrue(CLOUD.isLiveTokenValid(uid, token));
        for (String user : new String[]{owner, guest}) {
            LiveTokenVo live = (LiveTokenVo) answer(ACTION_GET_LIVE_TOKEN_RESPONSE, () -> api.getLiveToken(user, uid))
                    .getSerializableExtra("LiveTokenVo");
            assertEquals(token, live.getToken());
        }

        CLOUD.reportOnline(uid, 1700000000L);
        OnlineVo online = (OnlineVo) answer(ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE, () -> api.getDeviceLastOnlineTime(uid, "21"))
                .getSerializableExtra("OnlineVo");
        // Uid and timestamp are joined so both reported values are checked in one assertion.
        assertEquals(uid + 1700000000L, online.getUid() + online.getTimestamp());
    }
}
