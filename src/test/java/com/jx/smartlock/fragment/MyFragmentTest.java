/*
 * Checks that the profile page (pager page 4 of MainActivity) lists five rows, each leading to its
 * own screen. It also checks the entry points that lead further: the avatar, the three rows of
 * UserActivity, the save button of EdidUserActivity and the password row of SafeActivity. Every
 * navigation check taps a view and reads the short class name of the activity the shadow recorded
 * as started next.
 */
package com.jx.smartlock.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jx.smartlock.R;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.ui.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.jx.smartlock.StartApp.visibleTexts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Returns the started activity's name relative to the app package, such as
     * ".ui.AboutActivity"; each call consumes one recorded start, so the tap must have started an
     * activity.
     */
    private static String opened(Activity from, View tapped) {
        tapped.performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void rowsAvatarProfileAndSecurityOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = MainActivityTest.page(main, 4);
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        // Each row contributes its label followed by a ">" marker, in list order, and screens
        // below follows that same order.
        assertEquals(List.of("成员列表", ">", "关于我们", ">", "使用帮助", ">", "意见反馈", ">", "账户安全", ">"), visibleTexts(rows));
        String[] screens = {"MembersListActivity", "AboutActivity", "HelpActivity", "FeedbackActivity", "SafeActivity"};
        for (int i = 0; i < 5; i++) {
            assertEquals(".ui." + screens[i], opened(main, rows.getChildAt(i)));
        }
        assertEquals(".ui.UserActivity", opened(main, page.findViewById(R.id.iv_user)));

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // All three of these rows open the same edit screen.
        for (int row : new int[]{R.id.ll_nicheng, R.id.ll_xingbie, R.id.ll_nianling}) {
            assertEquals(".ui.EdidUserActivity", opened(user, user.findViewById(row)));
        }
        EdidUserActivity edit = Robolectric.buildActivity(EdidUserActivity.class).setup().get();
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).contains("保存"));
        // Tapping the right-hand title button, the one showing 保存, must finish the edit screen.
        edit.findViewById(R.id.tv_base_right).performClick();
        assertTrue(edit.isFinishing());

        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        assertEquals(".ui.ForgetPwdActivity", opened(safe, safe.findViewById(R.id.ll_pwd)));
    }
}
