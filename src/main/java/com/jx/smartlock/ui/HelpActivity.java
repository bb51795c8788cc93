/*
 * Help screen that shows three fixed question strings as rows of a vertical list, using
 * HelpAdapter and the item_help layout.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.HelpAdapter;
import com.jx.smartlock.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private HelpAdapter commonProblemsAdapter;
    private List<String> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_help);
    }

    @Override
    public void bindView() {
        setTitle("使用帮助");


        mList = new ArrayList<>();
        mList.add("如何使用XXX?");
        mList.add("如果故障如何保修?");
        mList.add("数据不上传时,应该怎么做?");

        recyclerView = findViewById(R.id.recyclerview);
        // Item decorations apply to every row the list lays out, so adding this one before the
        // adapter is set still spaces all three question rows. The value 10 is passed straight to
        // SpacesItemDecoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commonProblemsAdapter = new HelpAdapter(R.layout.item_help, mList);
        recyclerView.setAdapter(commonProblemsAdapter);
    }
}
