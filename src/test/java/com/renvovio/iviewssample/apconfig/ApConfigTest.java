/*
 * Robolectric tests of the access-point setup flow. ApListActivity lists device access points and
 * joins one. ConfigWiFiActivity then sends the home Wi-Fi to the device and confirms it over the
 * LAN or through the cloud. nearby fakes the scan results and a saved password. phoneJoins plays
 * the phone joining whichever network the app last enabled and announces the change. dialogText
 * and idle let tests poll the latest dialog and advance the main looper's clock.
 */
package com.renvovio.iviewssample.apconfig;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.renvovio.api.Utils;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.WXDoorbellAPITest;
import com.renvovio.iviewssample.R;
import com.renvovio.iviewssample.WiFiConfigTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApConfigTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The phone near a device AP and two home Wi-Fis, on HomeNet, whose password it saved before. */
    private static WifiManager nearby() {
        WifiManager wifi = WiFiConfigTest.phoneOn("HomeNet");
        // One secured device AP at -40 dBm, the secured HomeNet and the open Cafe. "[ESS]" with no
        // security flags marks an open network.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("DingDing-AB12", "", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "", "[ESS]", -70, 2412)));
        // Stores HomeNet's password under its SSID in the "WiFi" preferences. The config screen
        // later shows it prefilled as HomeNet/homepass.
        RuntimeEnvironment.getApplication().getSharedPreferences("WiFi", 0).edit().putString("HomeNet", "homepass").commit();
        return wifi;
    }

    /** The network the app last asked the phone to join; the phone joins it, as Android announces. */
    private static WifiConfiguration phoneJoins(WifiManager wifi) {
        // getLastEnabledNetwork gives a pair whose first item is the network id, which is looked
        // up to find the configuration. This throws NullPointerException if the app has enabled
        // nothing yet.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        WiFiConfigTest.phoneOn(joined.SSID);
        // Sent after the SSID changes, so that receivers listening for connectivity see the new
        // network, as they would on a device.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return joined;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" while no dialog exists, so Wait.until predicates can poll before the first
        // dialog without throwing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void idle(int seconds) {
        // Moves the main looper's virtual clock forward and runs the delayed tasks that fall due,
        // so timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void apModeJoinsTheDeviceApPostsTheHomeWifiAndAddsTheDeviceFoundOnTheLan() {
        WiFiConfigTest.signIn("ap_lan");
        WifiManager wifi = nearby();
        StandIns.LAN.power(Utils.getStringRandom(20), "DingDing-AB12");
        ApListActivity list = Robolectric.buildActivity(ApListActivity.class).setup().get();
        ListView aps = list.findViewById(R.id.lv_ap);
        // Of the three scan results, only the device AP is listed. HomeNet and Cafe are left out.
        assertEquals(1, aps.getCount());
        List<ScanResult> more = new ArrayList<>(wifi.getScanResults());
        more.add(ShadowScanResult.newInstance("DingDing-CD34", "", "[ESS]", -60, 2412));
        shadowOf(wifi).setScanResults(more);
        // The refresh rereads the scan results, which now include a second, open device AP, so the
        // count becomes 2.
        list.onRefresh();
        assertEquals(2, aps.getCount());
        // Joining entry 1 sets no pre-shared key. Joining entry 0 sets "12345678" wrapped in
        // quotes, which is the format of a WifiConfiguration passphrase.
        aps.performItemClick(null, 1, 1);
        assertNull(phoneJoins(wifi).preSharedKey);
        aps.performItemClick(null, 0, 0);
        assertEquals("\"12345678\"", phoneJoins(wifi).preSharedKey);
        // Two seconds after joining, the list starts the next screen and finishes itself.
        idle(2);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertTrue(list.isFinishing());

        ConfigWiFiActivity config = Robolectric.buildActivity(ConfigWiFiActivity.class, next).setup().get();
        config.findViewById(R.id.btn_next).performClick();
        // The configured network's SSID is quoted, so the wait matches "\"HomeNet\"", not HomeNet.
        Wait.until(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"HomeNet\"")));
        // The device receives the saved password from nearby, not one typed in this test.
        assertArrayEquals(new String[]{"HomeNet", "homepass"}, StandIns.LAN.credentials());
        assertEquals("\"homepass\"", phoneJoins(wifi).preSharedKey);
        idle(1);
        Wait.until(() -> dialogText().equals("配网成功"));
    }

    @Test
    public void apModeAsksTheCloudUntilTheDeviceIsOnlineWhenTheLanStaysSilent() {
        WiFiConfigTest.signIn("ap_cloud");
        WifiManager wifi = nearby();
        String uid = Utils.getStringRandom(20);
        StandIns.LAN.power(uid, "DingDing-AB12");
        WiFiConfigTest.phoneOn("DingDing-AB12");
        ConfigWiFiActivity config = Robolectric.buildActivity(ConfigWiFiActivity.class).setup().get();
        config.findViewById(R.id.btn_next).performClick();
        Wait.until(() -> StandIns.LAN.credentials() != null && shadowOf(wifi).getLastEnabledNetwork() != null);
        // still connecting: the cloud only knows when the device was online an hour ago
        StandIns.CLOUD.reportOnline(uid, System.currentTimeMillis() / 1000 - 3600);
        // WXDoorbellAPITest.answer is given this response action together with idle(5). Meanwhile
        // the cloud reports only the hour-old time.
        WXDoorbellAPITest.answer(WXDoorbellAPI.ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE, () -> idle(5));
        // Reports the current Unix time in seconds, matching the hour-old value above, which is
        // 3600 s earlier.
        StandIns.CLOUD.reportOnline(uid, System.currentTimeMillis() / 1000);
        idle(2);
        Wait.until(() -> dialogText().equals("配网成功"));
    }

    @Test
    public void apListLeftWhileJoiningTheDeviceApShowsNothingLater() {
        nearby();
        ActivityController<ApListActivity> list = Robolectric.buildActivity(ApListActivity.class).setup();
        ((ListView) list.get().findViewById(R.id.lv_ap)).performItemClick(null, 0, 0);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The list is torn down while the join is still pending.
        list.pause().stop().destroy();
        idle(20);
        // assertSame compares identity. No newer dialog appeared in the 20 s after the screen went
        // away.
        assertSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void configPicksAnotherWifiRefusesNoNameOrNoDeviceApAndFailsAfterTwoMinutes() {
        nearby();
        StandIns.LAN.power(null, null);
        ConfigWiFiActivity config = Robolectric.buildActivity(ConfigWiFiActivity.class).setup().get();
        EditText name = config.findViewById(R.id.et_wifi_name), pwd = config.findViewById(R.id.et_wifi_pwd);
        // Prefilled from the phone's SSID and the password saved for it.
        assertEquals("HomeNet/homepass", name.getText() + "/" + pwd.getText());
        ((CheckBox) config.findViewById(R.id.cb_wifi)).setChecked(true);
        ListView wifis = ShadowDialog.getLatestDialog().findViewById(R.id.lv_wifi);
        // Two entries, HomeNet and Cafe. The device AP is left out of the home Wi-Fi choices.
        assertEquals(2, wifis.getCount());
        wifis.performItemClick(null, 1, 1);
        // Cafe has no saved password, so the password field is emptied.
        assertEquals("Cafe/", name.getText() + "/" + pwd.getText());

        name.setText("");
        config.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入WiFi名称", ShadowToast.getTextOfLatestToast());
        name.setText("Cafe");
        config.findViewById(R.id.btn_next).performClick();
        // The phone is still on HomeNet, not a device AP, so the dialog asks the user to join one
        // and shows the AP name pattern.
        assertTrue(dialogText().contains("DingDing-XXXXXX"));

        WiFiConfigTest.phoneOn("DingDing-AB12");
        config.findViewById(R.id.btn_next).performClick();
        // No device reports a uid here. At 119 s the screen is still fetching the uid, and at 120
        // s (two minutes) it reports failure.
        idle(119);
        assertEquals("正在获取设备UID…", dialogText());
        idle(1);
        assertEquals("配网失败，请重试", dialogText());
    }
}
