/*
 * Drives the messages page of MainActivity (pager page 1) through its three kinds of interaction
 * in one test. Tapping a list row starts MessageDetailActivity, and the delete control raises a
 * MessageDeleteDialog that either of its two buttons dismisses. Each of the time and type filter
 * bars opens a popup placed under itself, and picking an entry closes it. StandIns.start() runs
 * once before the class, so every activity built here shares that set-up.
 */
package com.jx.smartlock.fragment;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jx.smartlock.R;
import com.jx.smartlock.dialog.MessageDeleteDialog;
import com.jx.smartlock.standin.StandIns;
import com.jx.smartlock.ui.MainActivity;
import com.jx.smartlock.ui.MainActivityTest;
import com.jx.smartlock.ui.MessageDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.jx.smartlock.StartApp.visibleTexts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void rowsOpenDetailDeleteAsksAndFiltersDropDownUnderTheirBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = MainActivityTest.page(main, 1);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The page must hold exactly five message rows, and tapping row 2 must start the detail
        // screen.
        assertEquals(5, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        assertEquals(MessageDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each pass reopens the dialog, because pressing either cancel or confirm must close it.
        for (int button : new int[]{R.id.tv_dialog_cancel, R.id.tv_dialog_confirm}) {
            page.findViewById(R.id.ll_delete).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MessageDeleteDialog && dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }

        // Declared outside the loop so that afterwards pop holds the popup of the last bar tapped,
        // the type filter.
        PopupWindow pop = null;
        for (int filter : new int[]{R.id.ll_time, R.id.ll_type}) {
            View bar = page.findViewById(filter);
            bar.performClick();
            pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing() && bar.isSelected());
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams();
            // The popup window sits at the bar's left edge, directly below it (bar top plus bar
            // height), and is as wide as the bar; e.g. a bar at (0, 120) that is 40 high and 360
            // wide gives x 0, y 160, width 360.
            assertEquals(List.of(at[0], at[1] + bar.getHeight(), bar.getWidth()), List.of(params.x, params.y, params.width));
        }
        assertEquals(List.of("报警消息", "未读", "进出门消息"), visibleTexts(pop.getContentView()));
        ((ViewGroup) pop.getContentView()).getChildAt(1).performClick();
        // Choosing the popup's second child must both close the popup and clear the type bar's
        // selected state.
        assertFalse(pop.isShowing() || page.findViewById(R.id.ll_type).isSelected());
    }
}
