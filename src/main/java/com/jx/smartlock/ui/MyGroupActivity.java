/*
 * Lists groups in a spaced, swipeable vertical list and opens group screens from it. bindView
 * fills an in-memory list, hands it to MyGroupAdapter, and attaches the swipe menu creator and the
 * menu click listener. The title bar's right icon opens AddGroupActivity, and tapping a row opens
 * GroupEditActivity. A swipe-menu tap only closes the menu and records the row position.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.MyGroupAdapter;
import com.jx.smartlock.util.SpacesItemDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends BaseActivity {
    private List<String> mGroupList;
    private MyGroupAdapter myAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeMenuRecyclerView rv_all_group;
    /**
     * Menu创建
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Adds two right-menu items per row, with width from dp_60 in pixels and full row
            // height. Unlike the members list, no text or background color is set on them here.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            {
                SwipeMenuItem addItem = new SwipeMenuItem(MyGroupActivity.this).setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(addItem);
            }
            {
                SwipeMenuItem closeItem = new SwipeMenuItem(MyGroupActivity.this).setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(closeItem);
            }
        }
    };

    /**
     * Adapter position of the row whose swipe menu was last tapped, written by the listener.
     */
    private int index;
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            // The direction and menu position are read but not kept. Every menu item therefore
            // leads to the same outcome: the menu closes and index is updated.
            menuBridge.getDirection(); // 左侧还是右侧菜单。
            index = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_group);
    }

    @Override
    public void bindView() {
        setTitle("我的分组");
        setRightDrawable(R.mipmap.nav_icon_setting_nro);
        mGroupList = new ArrayList<>();
        mGroupList.add("默认");
        mGroupList.add("A楼");
        mGroupList.add("A楼");
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_all_group = (SwipeMenuRecyclerView)findViewById(R.id.rv_all_group);
        // Adds spacing between rows, built with the value 10. How that value is applied is defined
        // in SpacesItemDecoration.
        rv_all_group.addItemDecoration(new SpacesItemDecoration(10));
        rv_all_group.setSwipeMenuCreator(swipeMenuCreator);
        rv_all_group.setLayoutManager(linearLayoutManager);
        rv_all_group.setSwipeMenuItemClickListener(mMenuItemClickListener);
        myAdapter = new MyGroupAdapter(R.layout.item_group,mGroupList);
        rv_all_group.setAdapter(myAdapter);
        // Every row opens the same GroupEditActivity, and the tapped position is not passed along.
        myAdapter.setOnItemClickListener((adapter, view, position) -> {
            startActivity(new Intent(MyGroupActivity.this,GroupEditActivity.class));
        });
    }

    /**
     * Handles the right title-bar icon set in bindView. The base handling runs first, then
     * AddGroupActivity opens.
     */
    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        startActivity(new Intent(this,AddGroupActivity.class));
    }
}
