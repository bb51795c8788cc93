/*
 * Robolectric tests of the BLE search screen, driven through BleLock. BleLock.phone() sets what
 * the phone reports about Bluetooth, and BleLock.advertise() feeds scan results. The first test
 * covers three cases: a phone without BLE support, Bluetooth being off, and then turned on through
 * the system enable request. The second test signs an account in over HTTP and feeds duplicate,
 * foreign and unnamed advertisements. It checks that exactly one row appears and that tapping it
 * binds the lock to that account on StandIns.LOCK.
 */
package com.jx.smartlock.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jx.smartlock.R;
import com.jx.smartlock.StartApp;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.BleLock;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBleActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void withoutBleItSaysSoAndClosesWithBluetoothOffItAsksToTurnItOnThenScans() {
        // With the first flag false, the screen must show the no-BLE toast and finish at once.
        BleLock.phone(false, true);
        SearchBleActivity activity = Robolectric.buildActivity(SearchBleActivity.class).setup().get();
        assertEquals("该手机不支持蓝牙BLE", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        BleLock.phone(true, false);
        activity = Robolectric.buildActivity(SearchBleActivity.class).setup().get();
        // With the second flag false, the screen starts the system request to enable Bluetooth and
        // stays open while it waits.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertFalse(activity.isFinishing());
        // Bluetooth is reported as on before RESULT_OK is delivered, so the scan that follows the
        // result finds the adapter enabled.
        BleLock.phone(true, true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        BleLock.advertise("C0:FF:EE:00:00:04", "S6-4");
        RecyclerView list = activity.findViewById(R.id.rv_search_device);
        Wait.until(() -> list.getChildCount() == 1);
    }

    @Test
    public void scanListsEachS6LockOnceAndATapBindsItToTheAccount() throws Exception {
        // The account is signed in directly against the server named by the system property
        // smartlock.server, and its data.token is stored under "ID". The binding checked at the
        // end is looked up under this same account.
        StandIns.LOCK.addAccount("13800000805", "pw805");
        try (InputStream in = new URL(System.getProperty("smartlock.server") + "/account/login/13800000805/pw805")
                .openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            PreferenceUtils.putString("ID", new JSONObject(answer).getJSONObject("data").getString("token"));
        }
        BleLock.phone(true, true);
        SearchBleActivity activity = Robolectric.buildActivity(SearchBleActivity.class).setup().get();
        // Four adverts: the same S6-1 address twice, one named "Band" and one with no name. Only a
        // single S6-1 row is expected, so the screen filters by name and drops repeated addresses.
        BleLock.advertise("C0:FF:EE:00:00:01", "S6-1");
        BleLock.advertise("C0:FF:EE:00:00:02", "Band");
        BleLock.advertise("C0:FF:EE:00:00:03", null);
        BleLock.advertise("C0:FF:EE:00:00:01", "S6-1");
        RecyclerView list = activity.findViewById(R.id.rv_search_device);
        Wait.until(() -> list.getChildCount() == 1);
        // The adapter's count is checked as well as the laid-out children, so a duplicate can't be
        // hidden off screen.
        assertEquals(1, list.getAdapter().getItemCount());
        // A row shows the device name first and then its address.
        assertEquals(List.of("S6-1", "C0:FF:EE:00:00:01"), StartApp.visibleTexts(list));

        list.getChildAt(0).performClick();
        Wait.until(() -> !StandIns.LOCK.bindingsOf("13800000805").isEmpty());
        // The stored alias is "ble&" followed by the tapped device's address.
        assertEquals("ble&C0:FF:EE:00:00:01", StandIns.LOCK.bindingsOf("13800000805").get(0).getString("deviceAlias"));
    }
}
