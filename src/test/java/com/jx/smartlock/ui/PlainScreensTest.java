/*
 * Robolectric tests of the member and group screens and of the screens that only show content.
 * Four static helpers do the shared steps: click a view and return the class of the activity it
 * started, collect a screen's visible texts, open a row's swipe menu, and read the names of the
 * laid-out rows. The member test walks a chain of steps in which each one changes the list the
 * next one reads. It renames the first member through the edit screen and returns the result by
 * hand, then deletes the first row through the confirm dialog, then opens group editing from a
 * row. Each step depends on the list left by the step before it.
 */
package com.jx.smartlock.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.smartlock.R;
import com.jx.smartlock.dialog.MemberDeleteDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jx.smartlock.StartApp.visibleTexts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    /**
     * Returns the class of the activity the click started. It fails with a NullPointerException if
     * nothing was started, and with ClassNotFoundException if that class can't be loaded.
     */
    private static Class<?> opened(Activity from, View tapped) throws Exception {
        tapped.performClick();
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds and sets up a fresh instance of the screen and reads the visible texts of its whole
     * decor view.
     */
    private static List<String> texts(Class<? extends Activity> screen) {
        return visibleTexts(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
    }

    /** Swipes the first row's menu open; Robolectric draws no frames, so the frame's scroll step is run here. */
    public static ViewGroup swipeOpen(SwipeMenuRecyclerView list) {
        list.smoothOpenRightMenu(0);
        // The one-second idle lets the menu's scroller run before computeScroll() applies its
        // current position to the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).computeScroll();
        return list.getChildAt(0).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
    }

    /**
     * Reads the name text of each row that is currently a child of the list, so rows not laid out
     * aren't counted. The idle runs pending adapter updates first.
     */
    private static List<String> names(SwipeMenuRecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void membersMenuEditsOrDeletesAndMemberAndGroupRowsOpenGroupEdit() throws Exception {
        MembersListActivity members = Robolectric.buildActivity(MembersListActivity.class).setup().get();
        SwipeMenuRecyclerView list = members.findViewById(R.id.rv_all_group);
        ViewGroup menu = swipeOpen(list);
        // The menu's first child is edit and the second is delete; the clicks below rely on that
        // order.
        assertEquals(List.of("编辑", "删除"), visibleTexts(menu));
        menu.getChildAt(0).performClick();
        Intent editing = shadowOf(members).getNextStartedActivity();
        assertEquals(MemberEditActivity.class.getName(), editing.getComponent().getClassName());
        // Building the edit screen from the captured intent hands it the extras the list put there
        // for the first row, whose name is expected to show.
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class, editing).setup().get();
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).containsAll(List.of("保存", "王五")));
        ((EditText) edit.findViewById(R.id.et_member_name)).setText("王六");
        edit.findViewById(R.id.tv_base_right).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric doesn't return an activity's result by itself, so the edit screen's result
        // code and data are passed to the list here, and the list must then show the new name in
        // the first row.
        shadowOf(members).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(List.of("王六", "张三", "李四"), names(list));
        // Index 1 of the reopened menu is delete, which must show a MemberDeleteDialog before
        // anything is removed.
        swipeOpen(list).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MemberDeleteDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog and removes the first row, leaving the other two names in
        // their order.
        assertEquals(List.of("张三", "李四"), names(list));
        // The click goes to the parent of the row's text view, the row's content, and must open
        // group editing.
        assertEquals(GroupEditActivity.class, opened(members, (View) list.getChildAt(1).findViewById(R.id.tv_item_text).getParent()));

        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        list = groups.findViewById(R.id.rv_all_group);
        assertEquals(GroupEditActivity.class, opened(groups, (View) list.getChildAt(0).findViewById(R.id.tv_item_text).getParent()));
        // The title bar's right icon on the group list opens the add-group screen.
        assertEquals(AddGroupActivity.class, opened(groups, groups.findViewById(R.id.iv_base_right)));
    }

    @Test
    public void plainScreensShowTheirTitlesAndContents() {
        assertTrue(texts(HelpActivity.class).containsAll(List.of("使用帮助", "如何使用XXX?")));
        assertTrue(texts(AboutActivity.class).containsAll(List.of("关于我们", "版本 1.0")));
        assertTrue(texts(FeedbackActivity.class).containsAll(List.of("意见反馈", "提交")));
        assertTrue(texts(AddGroupActivity.class).contains("添加分组"));
        assertTrue(texts(GroupEditActivity.class).containsAll(List.of("编辑分组", "保存", "1号门锁")));
        assertTrue(texts(ForgetPwdActivity.class).contains("忘记密码"));
        assertTrue(texts(MessageDetailActivity.class).contains("消息详情"));
    }
}
