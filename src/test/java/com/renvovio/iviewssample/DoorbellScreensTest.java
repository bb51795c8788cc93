/*
 * Robolectric tests that drive the doorbell screens through sign-in, registration, the device list
 * and logout, and read the outcomes from Robolectric shadows. The first test hands the
 * registration screen's result back to the sign-in screen and then signs in. The second test saves
 * a token before building the device list, so that screen starts already signed in. Both tests
 * share whatever StandIns.start sets up once for the class, and each one uses its own account
 * name.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jx.smartlock.StartApp;
import com.jx.smartlock.Wait;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.ui.DeviceActivity;
import com.renvovio.api.WXDoorbellAPITest;
import com.renvovio.api.vo.UserLoginResponseVo;
import com.renvovio.iviewssample.apconfig.WiFiConfigFirstActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoorbellScreensTest {

    @BeforeClass
    public static void standIns() {
        // Static and run once per class, so both tests share one StandIns state, which is why each
        // test picks a distinct user name.
        StandIns.start();
    }

    /**
     * Returns the most recent toast, which is an older one if this click showed none, so each
     * assertion must expect a message different from the previous one.
     */
    private static String clickAndToast(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Activity activity) {
        // Pops the next queued start, so each call reads a later start, and it throws
        // NullPointerException when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInSendsNothingForEmptyFieldsAndSignsInTheUserThatRegisterReturns() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.et_user_name);
        // With both fields empty, the user-name message comes first. After the name is filled, the
        // password message follows, so the checks run in that order.
        assertEquals("请输入用户名", clickAndToast(login, R.id.btn_login));
        user.setText("someone");
        assertEquals("请输入密码", clickAndToast(login, R.id.btn_login));

        login.findViewById(R.id.btn_register).performClick();
        // Kept so that the same request intent can be matched when the result is fed back with
        // receiveResult below.
        Intent open = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        // et_password appears twice. First "1234567" (7 characters) gets the minimum-length-8
        // message, then "12345678" replaces it.
        int[] fields = {R.id.et_user_name, R.id.et_password, R.id.et_password, R.id.et_alias, R.id.et_email, R.id.et_tel};
        String[] values = {"screen_reg", "1234567", "12345678", "昵称", "reg@mail.example", "1"};
        String[] toasts = {"请输入用户名", "请输入密码", "密码长度不能小于8", "请输入昵称", "请输入邮箱", "请输入电话"};
        // Each pass clicks first and then fills field i, so toast i is the complaint about the
        // first field still empty. For example, at i=2 the name and the 7-character password are
        // set, and the length message shows.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(toasts[i], clickAndToast(register, R.id.btn_register));
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        register.findViewById(R.id.btn_register).performClick();
        // The registration outcome is not ready right after the click, so the test waits for the
        // screen to finish before reading its result.
        Wait.until(register::isFinishing);
        // Robolectric does not pass results between activities by itself. This call delivers the
        // result code and intent that register set to login, as onActivityResult would.
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("screen_reg", user.getText().toString());
        ((EditText) login.findViewById(R.id.et_password)).setText("12345678");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void doorbellListShowsTheAccountsDoorbellsAndItsButtonsOpenTheirScreens() throws Exception {
        StandIns.CLOUD.addAccount("screen_list", "password1");
        StandIns.CLOUD.addDevice("screen_list", "SCREENLIST0000000001", "前门");
        // Saves a login response holding a token from WXDoorbellAPITest.signIn, so MainActivity
        // starts signed in without going through LoginActivity.
        App.saveLocalUserVo(new UserLoginResponseVo(0, WXDoorbellAPITest.signIn("screen_list", "password1"), "", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_device);
        // The rows appear only after the list has loaded, so the test waits for exactly one child.
        Wait.until(() -> list.getChildCount() == 1);
        // A row shows the device name first and its 20-character uid second.
        assertEquals(List.of("前门", "SCREENLIST0000000001"), StartApp.visibleTexts(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), live.getComponent().getClassName());
        // The device screen receives the device's uid in the "uid" extra.
        assertEquals("SCREENLIST0000000001", live.getStringExtra("uid"));
        main.findViewById(R.id.btn_add).performClick();
        assertEquals(WiFiConfigFirstActivity.class.getName(), started(main));

        ArrayList<View> exit = new ArrayList<>();
        // The exit control is found by its visible text rather than by id, and the first match is
        // clicked.
        main.getWindow().getDecorView().findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        // Logout leaves an empty token, starts LoginActivity and finishes the list.
        assertEquals("", App.getUserToken());
    }
}
