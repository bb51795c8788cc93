/*
 * Shows a fixed list of eight device setting entries and reacts to taps on some of them. One row
 * opens the temporary password user list. Three rows each pass a numeric code, with the argument
 * "ble", to the SendDataHelp singleton.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jx.smartlock.R;
import com.jx.smartlock.adapter.DeviceSetAdapter;
import com.jx.smartlock.util.SendDataHelp;

import java.util.ArrayList;
import java.util.List;

public class DeviceSetActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DeviceSetAdapter moreAdapter;
    private List<String> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_set);
    }

    @Override
    public void bindView() {
        setTitle("我的设置");

        // The order of these entries defines the click positions checked below, so inserting or
        // moving an entry shifts which row triggers which action.
        mList = new ArrayList<>();
        mList.add("管理员授权录入");
        mList.add("临时密码用户");
        mList.add("Wi-Fi账号分享");
        mList.add("消息推送设置");
        mList.add("语音留言设置");
        mList.add("设备时间设置");
        mList.add("密码输入显示设置");
        mList.add("恢复出厂模式");

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new DeviceSetAdapter(R.layout.item_device_set, mList);
        recyclerView.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions are zero-based: 1 is "临时密码用户", 5 is "设备时间设置", 6 is "密码输入显示设置" and 7 is
                // "恢复出厂模式". Taps on positions 0, 2, 3 and 4 do nothing.
                if (position == 1) {
                    startActivity(new Intent(DeviceSetActivity.this, LinshiListActivity.class));
                }else if (position == 5){
                    // Each handled row sends a different code with the same "ble" argument. For
                    // example, tapping the seventh row (position 6) sends code 2.
                    SendDataHelp.getInstance().sendData(1, "ble");
                }else if (position == 6){
                    SendDataHelp.getInstance().sendData(2, "ble");
                }else if (position == 7){
                    SendDataHelp.getInstance().sendData(4, "ble");
                }


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
