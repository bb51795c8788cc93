/*
 * Checks the sign-in screen: it is the launcher activity, with user and password fields and the
 * sign-in, register and forgot-password texts. Signing in must send requests only once both fields
 * are filled, store an ID and open MainActivity. Requests are counted by routing every AsyncTask
 * through a counting executor, and accounts are added to StandIns.LOCK before signing in.
 * countRequests and signIn are public static helpers.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.jx.smartlock.R;
import com.jx.smartlock.StartApp;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Counts the requests the app sends from now on (its background tasks). */
    public static AtomicInteger countRequests() {
        AtomicInteger sent = new AtomicInteger();
        // Every task the app executes from here on is counted, then run on the serial executor as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            sent.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        return sent;
    }

    /** Signs in on the sign-in screen as a user does; returns the screen it opened. */
    public static Intent signIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        // Sign-in runs in the background, so the helper polls until the screen finishes; the
        // returned intent is the first activity it recorded as started.
        Wait.until(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheSignInScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertTrue(activity.findViewById(R.id.et_login_user) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("登录", "注册", "忘记密码")));
    }

    @Test
    public void signInStoresTheTokenAndOpensTheMainScreen() {
        StandIns.LOCK.addAccount("13900000101", "secret101");
        AtomicInteger sent = countRequests();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.et_login_user);
        EditText password = activity.findViewById(R.id.et_password);
        // Cleared so the assertions below see only starts caused by the taps in this test.
        shadowOf(activity).clearNextStartedActivities();

        // With both fields empty, and then with only the user filled in, tapping sign-in must send
        // nothing.
        activity.findViewById(R.id.tv_login).performClick();
        user.setText("13900000101");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals(0, sent.get());

        password.setText("wrong");
        // The wrong password and then the right one each send one request, giving the count of 2
        // checked below.
        activity.findViewById(R.id.tv_login).performClick();
        password.setText("secret101");
        activity.findViewById(R.id.tv_login).performClick();
        Wait.until(activity::isFinishing);

        assertEquals(2, sent.get());
        // A successful sign-in must leave a non-empty "ID" preference.
        assertFalse(PreferenceUtils.getString("ID").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The whole sequence must start exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A password containing '/', a space, '%', '?' and '#', characters with special meaning in
        // URLs and form data, must still sign in.
        StandIns.LOCK.addAccount("13900000102", "se/cret 1%?#");
        assertEquals(MainActivity.class.getName(), signIn("13900000102", "se/cret 1%?#").getComponent().getClassName());
    }
}
