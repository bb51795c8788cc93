/*
 * Checks MainActivity's sign-in to the doorbell cloud with the one account USER held by
 * StandIns.CLOUD. A good sign-in fetches the account's doorbells into App.devices and registers
 * one push token for both calls and notifications. A wrong password shows a login-failure toast,
 * and a token that expires at once sends the user to the doorbell library's LoginActivity with the
 * stored token cleared. Both tests change the shared account and put it back before they finish.
 */
package com.jx.smartlock.ui;

import android.content.Intent;

import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.WXDoorbellAPITest;
import com.renvovio.iviewssample.App;
import com.renvovio.libpush.PushManager;
import com.renvovio.standin.DoorbellCloud;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCloudTest {
    private static final String USER = "user@mail.example";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    private static DoorbellCloud.Account account() {
        return StandIns.CLOUD.account(USER);
    }

    @Test
    public void signsInToTheDoorbellCloudBindsPushAndFetchesTheDoorbells() throws Exception {
        // Both push tokens are cleared first, so the wait below shows that the app set them during
        // this run.
        account().callPushToken = account().notifyPushToken = null;
        long id = StandIns.CLOUD.addDevice(USER, "MAINCLOUD00000000001", "门铃");
        // Setting up the activity starts the cloud sign-in in the background; the waits poll until
        // the device and the tokens appear.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> App.devices.stream().anyMatch(d -> d.getUid().equals("MAINCLOUD00000000001")));
        Wait.until(() -> account().callPushToken != null && account().notifyPushToken != null);
        // The token registered must be the one PushManager holds, and the same one for calls and
        // for notifications.
        assertEquals(PushManager.getToken(App.getInstance()), account().callPushToken);
        assertEquals(account().callPushToken, account().notifyPushToken);
        assertNotEquals("", App.getUserToken());
        // the account is shared with the other tests: it goes back to no doorbells
        WXDoorbellAPITest.answer(WXDoorbellAPI.ACTION_DELETE_DEVICE_RESPONSE,
                () -> WXDoorbellAPI.getAPIInstance().deleteDevice(App.getUserToken(), id));
        main.destroy();
    }

    @Test
    public void failedSignInShowsLoginFailedAndAnInvalidTokenSignsOut() {
        DoorbellCloud.Account account = account();
        try {
            account.password = "other";
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The toast joins the app's failure label with the cloud's error message.
            Wait.until(() -> "登录失败username or password error".equals(ShadowToast.getTextOfLatestToast()));
            main.destroy();

            account.password = "YOUR_PASSWORD";
            // A lifetime of 0 makes the token invalid as soon as it is issued, so MainActivity
            // must sign out and finish.
            account.tokenLifetime = 0;
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Wait.until(activity::isFinishing);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(com.renvovio.iviewssample.LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("", App.getUserToken());
        } finally {
            // Runs even when an assertion fails, leaving the password and token lifetime at their
            // usual values for later tests.
            account.password = "YOUR_PASSWORD";
            account.tokenLifetime = 3600000;
        }
    }
}
