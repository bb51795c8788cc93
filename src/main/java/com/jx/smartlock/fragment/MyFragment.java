/*
 * Shows the account tab: a fixed five-entry menu in a RecyclerView plus a user icon. onBindView
 * builds the labels and the adapter, and one item listener maps the tapped position to the
 * activity it starts. onClick handles only the user icon, which opens UserActivity.
 */
package com.jx.smartlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jx.smartlock.R;
import com.jx.smartlock.adapter.MyAdapter;
import com.jx.smartlock.ui.AboutActivity;
import com.jx.smartlock.ui.FeedbackActivity;
import com.jx.smartlock.ui.HelpActivity;
import com.jx.smartlock.ui.MembersListActivity;
import com.jx.smartlock.ui.SafeActivity;
import com.jx.smartlock.ui.UserActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<String> mList;
    private MyAdapter moreAdapter;

    /**
     * Puts the index into the arguments under "index"; this class does not read it.
     */
    public static MyFragment newInstance(int index){
        MyFragment f = new MyFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }
    @Override
    public void onBindView(View view) {
        // The order of these labels must match the position branches in the click listener below,
        // so inserting an entry shifts every later screen by one.
        mList = new ArrayList<>();
        mList.add("成员列表");
        mList.add("关于我们");
        mList.add("使用帮助");
        mList.add("意见反馈");
        mList.add("账户安全");

        view.findViewById(R.id.iv_user).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreAdapter = new MyAdapter(R.layout.item_my,mList);
        recyclerView.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picks the screen by index; for example, position 3, the fourth label, starts
                // FeedbackActivity. Positions outside 0 to 4 do nothing.
                if (position == 0){
                    getActivity().startActivity(new Intent(getActivity(), MembersListActivity.class));
                }else if (position == 1){
                    getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                }else if (position == 2){
                    getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
                }else if (position == 3){
                    getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }else if (position == 4){
                    getActivity().startActivity(new Intent(getActivity(), SafeActivity.class));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_user:
                // Started through the host activity, the same way as the menu entries.
                getActivity().startActivity(new Intent(getActivity(), UserActivity.class));
                break;
        }
    }
}
