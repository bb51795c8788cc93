/*
 * Lists temporary password users and opens AddLinshiActivity from the "添加" text in the title bar.
 * The list holds five empty strings, so MessageAdapter is given five rows built from the
 * item_linshi layout, none backed by any text from the list.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.MessageAdapter;
import com.jx.smartlock.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LinshiListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MessageAdapter moreAdapter;
    private List<String> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_linshi_list);
    }

    @Override
    public void bindView() {
        setTitle("临时密码用户");
        setRightText("添加");

        // The number of entries alone sets the row count. Because every entry is empty, anything a
        // row shows must come from its layout or the adapter.
        mList = new ArrayList<>();
        mList.add("");
        mList.add("");
        mList.add("");
        mList.add("");
        mList.add("");

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new MessageAdapter(R.layout.item_linshi, mList);
        recyclerView.setAdapter(moreAdapter);
    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        startActivity(new Intent(LinshiListActivity.this, AddLinshiActivity.class));

    }
}
