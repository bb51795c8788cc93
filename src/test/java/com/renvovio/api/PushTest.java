/*
 * Robolectric tests of what a push message does, fed in through PushManager.onMessageArrived() as
 * JSON. A type "20" push posts a notification and starts no screen, and tapping the notification
 * later opens the doorbell MainActivity with that push's PushInfo. A type "1" push starts
 * CallRingingActivity and posts a notification that either button cancels; answering opens
 * DeviceActivity for the uid. A third test checks that the lock app's LoginActivity passes a
 * PushInfo it was launched with on to the doorbell MainActivity.
 */
package com.renvovio.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.ui.DeviceActivity;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.CallRingingActivity;
import com.renvovio.iviewssample.MainActivity;
import com.renvovio.iviewssample.R;
import com.renvovio.libpush.PushManager;
import com.renvovio.libpush.api.PushInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Shadow of the app's notification manager, so tests can read the posted notifications and
     * check which have been cancelled.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A push from the push service; returns the screen it opens, if any. */
    private static Intent push(String type, String uid) {
        // Only type and uid vary. The alert and the message are fixed, and the tests expect them
        // as the notification text and title.
        PushManager.onMessageArrived(App.getInstance(),
                "{\"type\":\"" + type + "\",\"alert\":\"有人按门铃\",\"message\":\"前门\",\"uid\":\"" + uid + "\"}");
        return shadowOf(App.getInstance()).getNextStartedActivity();
    }

    @Test
    public void messagePushShowsANotificationWhoseTapOpensTheDoorbellList() throws Exception {
        assertNull(push("20", "PUSHMSG"));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("前门", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有人按门铃", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(push("20", "PUSHNEXT")); // a later push leaves the first one's tap as it was

        // Sending the first notification's content intent must open MainActivity carrying the
        // first push's uid, even though a second push arrived after it.
        notification.contentIntent.send();
        Intent tapped = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("PUSHMSG", ((PushInfo) tapped.getSerializableExtra("pushInfo")).getUid());
    }

    @Test
    public void callPushRingsWhereAnswerOpensTheDoorbellAndHangUpCloses() {
        // Both buttons run through the same ringing flow, and only the screen opened after the
        // click differs.
        for (int button : new int[]{R.id.btn_answer, R.id.btn_hangup}) {
            Intent ringing = push("1", "PUSHCALL");
            assertEquals(CallRingingActivity.class.getName(), ringing.getComponent().getClassName());
            // The ringing intent carries the id of the notification it posted, which must exist
            // while ringing and be cancelled once either button is pressed.
            int id = ringing.getIntExtra(PushInfoManager.EXTRA_NOTIFY_ID, -1);
            assertNotNull(notifications().getNotification(id));
            CallRingingActivity call = Robolectric.buildActivity(CallRingingActivity.class, ringing).setup().get();
            // The caller line shows the message, then a newline, then the alert.
            assertEquals("前门\n有人按门铃", ((TextView) call.findViewById(R.id.tv_caller)).getText().toString());

            call.findViewById(button).performClick();
            assertTrue(call.isFinishing());
            assertNull(notifications().getNotification(id));
            Intent next = shadowOf(call).getNextStartedActivity();
            if (button == R.id.btn_answer) {
                assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("PUSHCALL", next.getStringExtra("uid"));
            } else {
                assertNull(next);
            }
        }
    }

    @Test
    public void lockSignInScreenHandsAClickedPushToTheDoorbellList() {
        // The lock app's sign-in screen is launched as a tapped push would launch it, with a
        // PushInfo extra.
        Intent launch = new Intent(App.getInstance(), com.jx.smartlock.ui.LoginActivity.class)
                .putExtra("pushInfo", new PushInfo("20", "有人按门铃", "前门", "PUSHTAP"));
        com.jx.smartlock.ui.LoginActivity login = Robolectric.buildActivity(com.jx.smartlock.ui.LoginActivity.class, launch).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(login).getNextStartedActivity(); // past the permission request
        // The PushInfo's uid must reach MainActivity as a plain "uid" extra.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PUSHTAP", next.getStringExtra("uid"));
    }
}
