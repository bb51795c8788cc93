/*
 * Robolectric tests of the registration screen. The first test checks that asking for a code with
 * an empty phone number shows a toast and sends nothing. It then enters a number, waits until
 * StandIns.LOCK holds a code for it, fills in that code and a password, and registers. The account
 * is shown to exist by signing in through LoginActivityTest.signIn(). The second test checks that
 * the agreement link opens XieyiActivity.
 */
package com.jx.smartlock.ui;

import android.widget.EditText;

import com.jx.smartlock.R;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void registerWithTheTextedCodeThenSignIn() {
        // The counter from LoginActivityTest.countRequests() must still be 0 after the empty-phone
        // click, so that case is rejected before anything is sent.
        AtomicInteger sent = LoginActivityTest.countRequests();
        RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
        activity.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.get());

        String phone = "13900000201";
        ((EditText) activity.findViewById(R.id.et_get_phone)).setText(phone);
        activity.findViewById(R.id.tv_get_code).performClick();
        // The code arrives asynchronously, so the test polls until StandIns.LOCK reports one for
        // this number and then types that same code in.
        Wait.until(() -> StandIns.LOCK.codeFor(phone) != null);
        ((EditText) activity.findViewById(R.id.et_code)).setText(StandIns.LOCK.codeFor(phone));
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("secret201");
        activity.findViewById(R.id.tv_regist).performClick();

        // Signing in with the new number and password must reach MainActivity, which only holds if
        // the registration was accepted.
        assertEquals(MainActivity.class.getName(), LoginActivityTest.signIn(phone, "secret201").getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
        activity.findViewById(R.id.tv_xieyi).performClick();
        assertEquals(XieyiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
