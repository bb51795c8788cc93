/*
 * Exercises BleDeviceActivity and DeviceSetActivity against a BleLock object that records the
 * bytes the app writes and can push notifications to it. Each test first calls open, which
 * prepares the phone through BleLock.phone and starts the activity with the lock's address in the
 * "macid" extra. The tests then check the connection, the handling of a notification, the bytes
 * sent by each command row, and the toasts for a failed or timed-out connection. Every command and
 * notification used here ends with a byte that is the XOR of the bytes before it.
 */
package com.jx.smartlock.ui;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jx.smartlock.R;
import com.jx.smartlock.StartApp;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.BleLock;
import com.jx.smartlock.util.BleHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceActivityTest {
    private static final String MAC = "C0:FF:EE:00:01:01";

    /**
     * Each call starts a fresh activity for the given address after setting the phone up.
     */
    private BleDeviceActivity open(String mac) {
        BleLock.phone(true, true);
        return Robolectric.buildActivity(BleDeviceActivity.class,
                new Intent().putExtra("macid", mac)).setup().get();
    }

    @Test
    public void connectsLogsNotificationsOpensTheLockAndOpensSettings() {
        BleDeviceActivity activity = open(MAC);
        BleLock lock = new BleLock(MAC);
        assertEquals(MAC, BleHelp.getInstance().getBleDevice().getBleAddress());
        // The lock's notification must reach the activity, which logs it as lowercase hex: bytes
        // A5 00 01 00 A4 become "a5000100a4".
        assertTrue(lock.notify(new byte[]{(byte) 0xA5, 0x00, 0x01, 0x00, (byte) 0xA4}));
        assertTrue(ShadowLog.getLogsForTag("BleDeviceActivity").stream()
                .anyMatch(log -> log.msg.equals("onChanged==data:a5000100a4")));

        activity.findViewById(R.id.ll_oneopen_lock).performClick();
        // written() gives the bytes the lock received from the tap; the final A5 is the XOR of A5,
        // 00 and 00.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x00, 0x00, (byte) 0xA5}, lock.written());

        activity.findViewById(R.id.tv_base_right).performClick();
        assertEquals(DeviceSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectErrorAndTimeoutShowToasts() {
        open("C0:FF:EE:00:01:02");
        // Reporting a disconnect with status 133 on that device must produce a toast that includes
        // the status.
        shadowOf(BleLock.adapter().getRemoteDevice("C0:FF:EE:00:01:02"))
                .simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("连接异常，异常状态码:133", ShadowToast.getTextOfLatestToast());

        open("C0:FF:EE:00:01:03");
        // Advancing the main looper by 11 seconds with no connection made must bring up the
        // timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接超时"));
    }

    @Test
    public void deviceSettingsOpenTemporaryUsersAndWriteTimeDisplayAndResetCommands() {
        open(MAC);
        BleLock lock = new BleLock(MAC);
        DeviceSetActivity settings = Robolectric.buildActivity(DeviceSetActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.recyclerview);
        // Rows are bound after setup, so the test waits until at least one exists before reading
        // it.
        Wait.until(() -> list.getChildCount() > 0);
        assertEquals(List.of("管理员授权录入", ">"), StartApp.visibleTexts(list.getChildAt(0)));
        assertEquals(8, list.getAdapter().getItemCount());

        tap(list, 1);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LinshiListActivity.class.getName(), next.getComponent().getClassName());
        LinshiListActivity linshi = Robolectric.buildActivity(LinshiListActivity.class, next).setup().get();
        linshi.findViewById(R.id.tv_base_right).performClick();
        assertEquals(AddLinshiActivity.class.getName(),
                shadowOf(linshi).getNextStartedActivity().getComponent().getClassName());

        // Row 5 sends a 10-byte command: A5, 1, 6, then year minus 2000, month counted from 1,
        // day, hour, minute, second, and finally the XOR check byte.
        tap(list, 5);
        byte[] time = lock.written();
        assertEquals(10, time.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 1, 6}, new byte[]{time[0], time[1], time[2]});
        Calendar sent = Calendar.getInstance();
        // Calendar months start at 0, hence time[4] - 1; the five-second window allows for the
        // clock moving between sending and checking.
        sent.set(2000 + time[3], time[4] - 1, time[5], time[6], time[7], time[8]);
        assertTrue(Math.abs(sent.getTimeInMillis() - System.currentTimeMillis()) < 5000);
        // Folds the first nine bytes with XOR and expects the tenth to match, the same rule that
        // gives A5 ^ 02 ^ 00 = A7 in the next command.
        byte check = 0;
        for (int i = 0; i < 9; i++) {
            check ^= time[i];
        }
        assertEquals(check, time[9]);
        tap(list, 6);
        assertArrayEquals(new byte[]{(byte) 0xA5, 2, 0, (byte) 0xA7}, lock.written());
        tap(list, 7);
        assertArrayEquals(new byte[]{(byte) 0xA5, 4, 0, (byte) 0xA1}, lock.written());
    }

    /**
     * RecyclerView only creates holders for rows that are laid out, so the row is scrolled into
     * view and the test waits for its holder before tapping; rows are addressed by adapter
     * position, not by child index.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
