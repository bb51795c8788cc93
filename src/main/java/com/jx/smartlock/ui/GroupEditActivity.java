/*
 * Group editing screen that shows three fixed lock names in a vertical list through
 * GroupEditAdapter, under a "保存" text in the title bar.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.GroupEditAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupEditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private GroupEditAdapter moreAdapter;
    private List<String> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_edit_group);
    }

    @Override
    public void bindView() {
        setTitle("编辑分组");
        setRightText("保存");

        // The list is rebuilt from these three literal names each time bindView runs, so the rows
        // do not come from any stored group data.
        mList = new ArrayList<>();
        mList.add("1号门锁");
        mList.add("2号门锁");
        mList.add("3号门锁");

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new GroupEditAdapter(R.layout.item_group_edit, mList);
        recyclerView.setAdapter(moreAdapter);

    }
}
