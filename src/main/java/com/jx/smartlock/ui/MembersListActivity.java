/*
 * Shows a swipeable vertical list of member names and routes actions from it. bindView builds an
 * in-memory list, hands it to a MyGroupAdapter, and attaches the swipe menu creator and the menu
 * click listener to the SwipeMenuRecyclerView. Each row gets a right-side menu with two items. The
 * listener maps the tapped item's position either to opening MemberEditActivity for that member, whose
 * result renames it, or to showing a MemberDeleteDialog that removes it on confirm. Tapping the row
 * itself, outside the menu, opens GroupEditActivity.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.MyGroupAdapter;
import com.jx.smartlock.dialog.MemberDeleteDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MembersListActivity extends BaseActivity {
    private List<String> mMemberList;
    private MyGroupAdapter myAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeMenuRecyclerView rv_all_group;
    /**
     * Menu creator.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Builds only the right menu for every row, so only right swipes reveal anything.
            // Width is the dp_60 dimension converted to pixels, and MATCH_PARENT height makes each
            // item fill the row's height.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            {
                SwipeMenuItem addItem = new SwipeMenuItem(MembersListActivity.this).setWidth(width)
                        .setBackgroundColor(Color.parseColor("#02A2F4"))
                        .setText("编辑")
                        .setTextColor(Color.WHITE)
                        .setHeight(height);
                // Added first, so this item has menu position 0, which the click listener maps to
                // MemberEditActivity. Reordering these two blocks would swap the actions.
                swipeRightMenu.addMenuItem(addItem);
            }
            {
                SwipeMenuItem closeItem = new SwipeMenuItem(MembersListActivity.this).setBackgroundColor(Color.parseColor("#FF4D4F"))
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(closeItem);
            }

        }
    };

    /**
     * Adapter position of the row whose menu item was last tapped, written by the menu listener.
     */
    private int index;
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Closes the swipe menu before acting, so the row snaps back whether an activity
            // starts or a dialog opens.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            index = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // Only right-menu taps act, matching the creator, which fills only the right menu.
            // Position 1 is the second item added, the one after the edit item.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {
                    startActivityForResult(new Intent(MembersListActivity.this,MemberEditActivity.class).putExtra("member", mMemberList.get(index)), 1);
                } else if (menuPosition == 1) {
                    MemberDeleteDialog memberDeleteDialog = new MemberDeleteDialog(MembersListActivity.this, () -> {
                        mMemberList.remove(index);
                        myAdapter.notifyDataSetChanged();
                    });
                    memberDeleteDialog.show();
                }
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_menberslist);
    }

    @Override
    public void bindView() {
        setTitle("成员列表");

        mMemberList = new ArrayList<>();
        mMemberList.add("王五");
        mMemberList.add("张三");
        mMemberList.add("李四");
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_all_group = (SwipeMenuRecyclerView)findViewById(R.id.rv_all_group);
        rv_all_group.setSwipeMenuCreator(swipeMenuCreator);
        rv_all_group.setLayoutManager(linearLayoutManager);
        rv_all_group.setSwipeMenuItemClickListener(mMenuItemClickListener);
        myAdapter = new MyGroupAdapter(R.layout.item_group,mMemberList);
        rv_all_group.setAdapter(myAdapter);
        // A tap on the row body opens GroupEditActivity without passing the tapped row position.
        myAdapter.setOnItemClickListener((adapter, view, position) -> {
            startActivity(new Intent(MembersListActivity.this,GroupEditActivity.class));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mMemberList.set(index, data.getStringExtra("member"));
            myAdapter.notifyDataSetChanged();
        }
    }
}
