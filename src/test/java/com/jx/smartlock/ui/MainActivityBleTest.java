/*
 * Checks that MainActivity asks for coarse and fine location and turns Bluetooth on only when that
 * request is granted. After BleLock.phone(true, false), the adapter must stay disabled on denial,
 * and be enabled with a 正在打开.. toast on grant. answer replies to the latest permission request
 * with the same result for every permission and passes it to onRequestPermissionsResult.
 */
package com.jx.smartlock.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import com.jx.smartlock.standin.BleLock;
import com.jx.smartlock.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBleTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Fails unless the latest request includes both location permissions; the results array
     * matches the request's length, so each permission gets an answer.
     */
    private static void answer(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(
                List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void asksForLocationAndTurnsBluetoothOnOnlyWhenGranted() {
        BleLock.phone(true, false);
        // Each answer goes to a freshly built MainActivity, so the request answered is the one
        // that activity made.
        answer(Robolectric.buildActivity(MainActivity.class).setup().get(), PackageManager.PERMISSION_DENIED);
        assertFalse(BleLock.adapter().isEnabled());

        answer(Robolectric.buildActivity(MainActivity.class).setup().get(), PackageManager.PERMISSION_GRANTED);
        assertTrue(BleLock.adapter().isEnabled());
        assertTrue(ShadowToast.showedToast("正在打开.."));
    }
}
