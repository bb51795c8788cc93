/*
 * Robolectric tests for the add-device entry screen and the smart-config Wi-Fi screen. The file
 * also exports signIn and phoneOn, which ApConfigTest reuses. signIn creates an account with
 * StandIns.CLOUD, signs in through LoginActivity and returns the intent that LoginActivity starts
 * next. phoneOn sets the SSID that the shadowed WifiManager reports as connected. Timing checks
 * advance the main looper's clock instead of sleeping.
 */
package com.renvovio.iviewssample;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.integrity_project.smartconfiglib.SmartConfig;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.Utils;
import com.renvovio.iviewssample.apconfig.ApListActivity;
import com.renvovio.iviewssample.apconfig.WiFiConfigFirstActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiConfigTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs in to a new doorbell account on the doorbell sign-in screen; returns the screen it opens. */
    public static Intent signIn(String user) {
        // Every account gets the same password, "password1". Callers pass a new user name per
        // test.
        StandIns.CLOUD.addAccount(user, "password1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("password1");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in completes after the click, so the test waits for the screen to finish before
        // taking the intent it started.
        Wait.until(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The phone is on this Wi-Fi. */
    public static WifiManager phoneOn(String ssid) {
        // A fresh WifiInfo whose only set field is the SSID. It replaces any connection info set
        // by an earlier call.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    @Test
    public void doorbellListAddOffersSmartConfigAndApMode() {
        // The list is built from the intent signIn returned, as if sign-in had opened it.
        MainActivity list = Robolectric.buildActivity(MainActivity.class, signIn("wifi_first")).setup().get();
        list.findViewById(R.id.btn_add).performClick();
        WiFiConfigFirstActivity first = Robolectric.buildActivity(WiFiConfigFirstActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        first.findViewById(R.id.btn_ap_config).performClick();
        assertEquals(ApListActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        first.findViewById(R.id.btn_smart_config).performClick();
        Intent smart = shadowOf(first).getNextStartedActivity();
        assertEquals(WiFiConfigActivity.class.getName(), smart.getComponent().getClassName());
        // Handing RESULT_OK back for the smart-config request is what makes the first screen
        // finish.
        shadowOf(first).receiveResult(smart, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(first.isFinishing());
    }

    @Test
    public void smartConfigSendsTheWifiAndAddsTheDeviceFoundInConfigState() {
        // The returned intent is unused here. The test needs only the signed-in account for the
        // device to be added to.
        signIn("wifi_smart");
        phoneOn("HomeNet");
        String uid = Utils.getStringRandom(20);
        StandIns.LAN.power(uid, "DingDing-SC01");
        WiFiConfigActivity config = Robolectric.buildActivity(WiFiConfigActivity.class).setup().get();
        // The screen shows the SSID from phoneOn, unquoted.
        assertEquals("HomeNet", ((TextView) config.findViewById(R.id.tv_wifi_name)).getText().toString());

        ((EditText) config.findViewById(R.id.et_wifi_password)).setText("homepass");
        config.findViewById(R.id.btn_config).performClick();
        // The start click sends the SSID and the typed password, in that order.
        assertArrayEquals(new String[]{"HomeNet", "homepass"}, SmartConfig.getTransmitted());
        Wait.until(() -> ShadowToast.showedToast("设备添加成功"));
        assertTrue(config.isFinishing());
        // After the device is added, nothing is being transmitted any more, and the LAN device
        // holds the same credentials.
        assertNull(SmartConfig.getTransmitted());
        assertArrayEquals(new String[]{"HomeNet", "homepass"}, StandIns.LAN.credentials());
    }

    @Test
    public void smartConfigStopsOnCancelAndAfterSixtySecondsWithoutDevice() {
        phoneOn("HomeNet");
        // The power call passes no uid or name here. The test checks only the button text, the
        // transmission and the timeout.
        StandIns.LAN.power(null, null);
        WiFiConfigActivity config = Robolectric.buildActivity(WiFiConfigActivity.class).setup().get();
        Button start = config.findViewById(R.id.btn_config);
        // The same button toggles between "开始" (start) and "取消" (cancel), and cancelling clears
        // the transmission at once.
        start.performClick();
        assertEquals("取消", start.getText().toString());
        start.performClick();
        assertNull(SmartConfig.getTransmitted());
        assertEquals("开始", start.getText().toString());

        start.performClick();
        // idleFor advances the looper's clock and runs the tasks that fall due. After 59 s the
        // screen is still running, and one more second (59 + 1 = 60) ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("取消", start.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(SmartConfig.getTransmitted());
        assertEquals("开始", start.getText().toString());
        // The progress bar is hidden again once the run stops.
        assertEquals(View.INVISIBLE, config.findViewById(R.id.pb_loading).getVisibility());
    }
}
