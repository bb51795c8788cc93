/*
 * Shows the message tab. onBindView wires the time, type and delete controls, fills a RecyclerView
 * with five placeholder rows through MessageAdapter, and opens the detail screen when any row is
 * tapped. onClick sends the delete control to a dialog and the time and type controls to
 * PopManager pop-ups, passing the tapped view and its layout.
 */
package com.jx.smartlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.MessageAdapter;
import com.jx.smartlock.dialog.MessageDeleteDialog;
import com.jx.smartlock.ui.MessageDetailActivity;
import com.jx.smartlock.util.SpacesItemDecoration;
import com.jx.smartlock.view.pop.PopManager;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<String> mList;
    private MessageAdapter moreAdapter;
    private LinearLayout llTime,llType;

    /**
     * Stores the index in the arguments bundle under "index"; nothing in this class reads it back.
     */
    public static MessageFragment newInstance(int index){
        MessageFragment f = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }
    @Override
    public void onBindView(View view) {
        llTime = (LinearLayout) view.findViewById(R.id.ll_time);
        llTime.setOnClickListener(this);
        llType = (LinearLayout) view.findViewById(R.id.ll_type);
        llType.setOnClickListener(this);
        view.findViewById(R.id.ll_delete).setOnClickListener(this);
        // Five empty strings give the adapter five rows to draw; the strings carry no message
        // data.
        mList = new ArrayList<>();
        mList.add("");
        mList.add("");
        mList.add("");
        mList.add("");
        mList.add("");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreAdapter = new MessageAdapter(R.layout.item_message,mList);
        recyclerView.setAdapter(moreAdapter);
        // Every row opens the same detail screen, and the position is not put into the Intent.
        moreAdapter.setOnItemClickListener((adapter, itemView, position) ->
                startActivity(new Intent(getActivity(), MessageDetailActivity.class)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_delete:
                MessageDeleteDialog messageDeleteDialog = new MessageDeleteDialog(getActivity());
                messageDeleteDialog.show();
                break;
            case R.id.ll_time:
                // The time pop-up gets an empty list and a null last argument, along with the
                // clicked view and llTime.
                PopManager.showMessageTimePop(getActivity(), new ArrayList<>(), v, llTime, null);
                break;
            case R.id.ll_type:
                // A fresh local list, which hides the mList field, is built on each click with the
                // three type labels in a fixed order.
                List<String> mList = new ArrayList<>();
                mList.add("报警消息");
                mList.add("未读");
                mList.add("进出门消息");
                PopManager.showMessageTypePop(getActivity(), mList, v, llType, null);
                break;
        }
    }
}
