/*
 * Shows the user's device list, which is kept in the shared App.devices list. Each onResume
 * empties that list and asks WXDoorbellAPI for the devices. The reply comes back as a broadcast,
 * not a return value; mReceiver then stores the new list and refreshes the adapter, or logs the
 * user out when the token is rejected. DeviceAdapter reads App.devices directly on every call, so
 * every change to that list must be followed by notifyDataSetChanged. Tapping a row opens
 * DeviceActivity for that device's uid, and the add button starts the Wi-Fi configuration flow.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.iviewssample.apconfig.WiFiConfigFirstActivity;
import com.renvovio.libpush.PushManager;

import java.util.List;

public class MainActivity extends Activity {
    /**
     * Prefix for the console lines printed in onActivityResult.
     */
    private String TAG = "MainActivity >>";
    private TextView tvTitle;
    private Button btnAdd;
    private ListView lvDevice;//设备列表
    private DeviceAdapter mAdapter;
    /**
     * Lives from onCreate to onDestroy, so a device-list reply that arrives after the activity is
     * destroyed is never seen here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE")){//获取设备列表
                String message = intent.getStringExtra("message");
                // Three outcomes: "success" with a non-null list replaces the data, "invalid
                // token" logs out, and any other message is shown in a failure toast.
                if (message.equals("success")){
                    List<DeviceInfo> list = (List<DeviceInfo>) intent.getSerializableExtra("DeviceInfo");
                    if (list != null){
                        App.showToast("获取设备列表成功");
                        // The received list object becomes the shared list, and the adapter reads
                        // it on every call, so the refresh below shows the new rows.
                        App.devices = list;
                        mAdapter.notifyDataSetChanged();
                    }
                }else if (message.equals("invalid token")){//token失效
                    // Clears the saved user, as onExit does, so LoginActivity starts without a
                    // stored account; finishing keeps Back from returning to a list that cannot
                    // load.
                    App.saveLocalUserVo(null);
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    finish();
                }else {
                    App.showToast("获取失败:"+message);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_main);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver,getFilter(),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,getFilter());
        }
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a device added in the configuration flow appears when the
        // user comes back here.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * 加载数据
     */
    private void initData() {
        //通过API获取设备列表
        App.devices.clear();
        // The list was emptied just above, so the old rows disappear until the reply arrives; the
        // adapter must be told because it reads the list directly.
        mAdapter.notifyDataSetChanged();
        // The result arrives later as the device-list broadcast handled by mReceiver.
        WXDoorbellAPI.getAPIInstance().getDeviceList(App.getUserToken());
    }

    /**
     * 华为平台注册
     */
    private void checkHuaWeiPush() {
        //手动注册华为推送
        if (PushManager.getPlatform().equals("HUAWEI")) {
            // Push registration happens only when the platform string matches this value, once per
            // onCreate through initView.
            PushManager.registerPush(MainActivity.this);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lvDevice = (ListView) findViewById(R.id.lv_device);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnAdd = (Button) findViewById(R.id.btn_add);

        tvTitle.setText("我的设备");
        mAdapter = new DeviceAdapter();
        lvDevice.setAdapter(mAdapter);
        checkHuaWeiPush();
    }

    /**
     * 退出账户
     */
    public void onExit(View v){
        // Clears the saved user and opens the login screen; finish removes this screen from the
        // back stack.
        App.saveLocalUserVo(null);
        startActivity(new Intent(MainActivity.this,LoginActivity.class));
        finish();
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {

        btnAdd.setOnClickListener(new View.OnClickListener() {//添加设备
            @Override
            public void onClick(View v) {
                //执行配网功能
                Intent iAdd = new Intent(MainActivity.this,WiFiConfigFirstActivity.class);
                startActivity(iAdd);
            }
        });

        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {//查看实时
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //开始视频
                Intent iLive = new Intent(MainActivity.this, com.jx.smartlock.ui.DeviceActivity.class);
                // The row position is used directly as an index into App.devices, the same list
                // the adapter draws from.
                iLive.putExtra("uid", App.devices.get(position).getUid());
                startActivity(iLive);
            }
        });
    }

    /**
     * 广播接收过滤器
     */
    private IntentFilter getFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE");//获取设备列表
        return filter;
    }

    /**
     * 设备列表Adapter
     */
    private class DeviceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count is read live from the shared list, so it is 0 between the clear in
            // initData and the reply.
            return App.devices.size();
        }

        @Override
        public Object getItem(int position) {
            return App.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh = new ViewHolder();
            // A new row is inflated only when no recycled view is passed in; the holder is stored
            // in the tag so later calls skip findViewById.
            if (view == null){ //之前没有缓存，第一次初始化
                view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_activity_main_device,null);
                vh.tvName = (TextView) view.findViewById(R.id.tv_name);
                vh.tvUid = (TextView) view.findViewById(R.id.tv_uid);
                view.setTag(vh);
            }else {
                vh = (ViewHolder) view.getTag();
            }

            // Name and uid are set on every call, because a recycled view may still show another
            // device.
            vh.tvName.setText(App.devices.get(position).getName());
            vh.tvUid.setText(App.devices.get(position).getUid());
            return view;
        }

        private class ViewHolder{
            private TextView tvName,tvUid;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1000://REQUEST_HMS_RESOLVE_ERROR
                System.out.println(TAG + "REQUEST_HMS_RESOLVE_ERROR " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra defaults to 0, which falls into the first branch.
                    int result = data.getIntExtra("intent.extra.RESULT", 0);


                    // Push registration is retried whenever the resolution returns RESULT_OK,
                    // whatever the result code is.
                    PushManager.registerPush(this);
                    if (result == 0) {
                        System.out.println(TAG + "错误成功解决");
                        // The error is solved.
                    } else if (result == 13) {
                        System.out.println(TAG + "解决错误过程被用户取消");
                        // The user cancels error resolution.
                    } else if (result == 8) {
                        System.out.println(TAG + "发生内部错误，重试可以解决");
                        // An internal error occurs. You can try again.
                    } else {
                        System.out.println(TAG + "未知返回码");
                        // An unknown result code is returned.
                    }
                } else {
                    System.out.println(TAG + "调用解决方案发生错误");
                    // The call for the interface solution failed.
                }
                break;
        }}

}
