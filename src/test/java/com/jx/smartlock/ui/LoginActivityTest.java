package com.jx.smartlock.ui;

import android.content.Intent;
import android.widget.EditText;

import com.jx.smartlock.R;
import com.jx.smartlock.StartApp;
import com.jx.smartlock.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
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
}
