/*
 * Robolectric tests of the device tab on MainActivity's page 2. They list a bound Bluetooth lock
 * and a cloud doorbell, open each one's screen, delete both through the swipe menu, and check the
 * group and add-device entry points. A third test drives MyDeviceExpandableAdapter on its own.
 * StandIns.start runs once before the tests, and each test seeds StandIns.LOCK and StandIns.CLOUD
 * with accounts and devices. Wait.until then lets background work finish and runs what it posts to
 * the main thread.
 */
package com.jx.smartlock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.smartlock.R;
import com.jx.smartlock.Wait;
import com.jx.smartlock.adapter.MyDeviceExpandableAdapter;
import com.jx.smartlock.bean.MatongBean;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.ui.BleDeviceActivity;
import com.jx.smartlock.ui.DeviceActivity;
import com.jx.smartlock.ui.LoginActivityTest;
import com.jx.smartlock.ui.MainActivity;
import com.jx.smartlock.ui.MainActivityTest;
import com.jx.smartlock.ui.MyGroupActivity;
import com.jx.smartlock.ui.PlainScreensTest;
import com.jx.smartlock.ui.SearchBleActivity;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.apconfig.WiFiConfigFirstActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * Used to read the broadcast intents Robolectric records, which are checked after deletion.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() {
        // Started once in @BeforeClass for the whole class rather than once per test.
        StandIns.start();
    }

    @Test
    public void listsLocksAndCloudDoorbellsOpensAndDeletesThem() throws Exception {
        // Row names are a type prefix, an ampersand and the device id, and the list shows these
        // strings as they are.
        String ble = "ble&AA:BB:CC:00:03:01", wifi = "wifi&P1DOORBELL0000000301";
        StandIns.LOCK.addAccount("13900000301", "secret301");
        // At first only the lock is bound; the doorbell exists only in the cloud account.
        StandIns.LOCK.bind("13900000301", ble, "", "");
        StandIns.CLOUD.addDevice("user@mail.example", "P1DOORBELL0000000301", "门铃");
        // signIn supplies the launch Intent that carries these credentials.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                LoginActivityTest.signIn("13900000301", "secret301")).setup().get();
        // the cloud sign-in first: the tab asks the cloud for its doorbells with that token
        Wait.until(() -> !App.getUserToken().isEmpty());
        // Page 2 of the main screen is the device tab.
        View tab = MainActivityTest.page(activity, 2);
        RecyclerView list = tab.findViewById(R.id.my_device);
        // Waits for one shown row and for the account to reach two bindings; the row check alone
        // could pass before the second binding exists.
        Wait.until(() -> rows(list).size() == 1 && StandIns.LOCK.bindingsOf("13900000301").size() == 2);
        // Before a refresh, only the lock is shown.
        assertEquals(List.of(ble), rows(list));
        assertFalse(activity.isFinishing());

        // pull to refresh: the pull's end runs the listener when the spinner's animation is drawn, which never happens here
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipeRefreshLayout);
        // The field is SwipeRefreshLayout's private one, so this step depends on that library's
        // internals.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Advances the main looper clock by 3 ms so that short delayed posts from the refresh can
        // run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(3));
        // After the refresh the lock comes first and the doorbell second.
        Wait.until(() -> rows(list).equals(List.of(ble, wifi)));

        // Row 0 is the lock, so its click must open BleDeviceActivity with the MAC that follows
        // the "ble&" prefix.
        list.getChildAt(0).findViewById(R.id.ll_ll_item).performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleDeviceActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("AA:BB:CC:00:03:01", lock.getStringExtra("macid"));
        // Row 1 is the doorbell; its uid is the id that follows "wifi&".
        list.getChildAt(1).findViewById(R.id.ll_ll_item).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("P1DOORBELL0000000301", live.getStringExtra("uid"));

        // Clicks the first child of what swipeOpen returns for the top row, which deletes the lock
        // and moves the doorbell to the top.
        PlainScreensTest.swipeOpen((SwipeMenuRecyclerView) list).getChildAt(0).performClick();
        Wait.until(() -> rows(list).equals(List.of(wifi)));
        // The same action on the new top row deletes the doorbell.
        PlainScreensTest.swipeOpen((SwipeMenuRecyclerView) list).getChildAt(0).performClick();
        // The last deletion also needs the recorded ACTION_DELETE_DEVICE_RESPONSE broadcast with
        // message "success", not just an empty list.
        Wait.until(() -> rows(list).isEmpty() && shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                WXDoorbellAPI.ACTION_DELETE_DEVICE_RESPONSE.equals(i.getAction()) && "success".equals(i.getStringExtra("message"))));
    }

    @Test
    public void groupIconAndAddChooserOpenTheirScreens() {
        // Built without a sign-in Intent; only the click targets are checked, not any data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = MainActivityTest.page(activity, 2);
        tab.findViewById(R.id.iv_group).performClick();
        assertEquals(MyGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each pass reopens the chooser, because choosing an item dismisses it, as the assertFalse
        // checks.
        for (Class<?> screen : List.of(SearchBleActivity.class, WiFiConfigFirstActivity.class)) {
            tab.findViewById(R.id.ll_add_device).performClick();
            AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ListView items = chooser.getListView();
            // Item 0 leads to Bluetooth search and item 1 to Wi‑Fi setup.
            int item = screen == SearchBleActivity.class ? 0 : 1;
            // Passing the child view, position and id runs the dialog's item handling as a tap
            // would.
            items.performItemClick(items.getChildAt(item), item, item);
            assertFalse(chooser.isShowing());
            assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void expandableListOpensTheTappedLocksScreen() {
        // A plain Activity hosts the list, so the adapter is tested without any of the app's
        // screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MyDeviceExpandableAdapter(activity,
                new ArrayList<>(List.of(new MatongBean("前门", "FRONTUID"), new MatongBean("后门", "BACKUID")))));
        activity.setContentView(list);
        // Runs the pending layout so the rows exist as children before the click.
        shadowOf(activity.getMainLooper()).idle();
        // Child 1 holds the second bean, so the started Intent must carry BACKUID.
        list.getChildAt(1).performClick();
        assertEquals("BACKUID", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));
    }

    /** The names the device list shows, top to bottom. */
    private static List<String> rows(RecyclerView list) {
        // Only rows currently laid out as children are read, which covers every row for the short
        // lists used here.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_matong_name)).getText().toString());
        }
        return rows;
    }
}
