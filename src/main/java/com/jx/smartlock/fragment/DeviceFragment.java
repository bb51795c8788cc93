/*
 * Shows the user's device list with a swipe-to-delete menu and an image banner, and keeps the rows
 * in step with a server and with WXDoorbellAPI. On bind and on pull-to-refresh it requests the
 * server list for the stored ID and asks WXDoorbellAPI for its device list. That API's answers
 * arrive as broadcasts handled by mReceiver, which posts one binding per returned device. Replies
 * to the server requests are matched by trxcode in the onNet callbacks, which rebuild data for the
 * adapter. Deleting a row posts an unbind, and the unbind reply starts a new list request.
 */
package com.jx.smartlock.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jx.smartlock.Manifest;
import com.jx.smartlock.R;
import com.jx.smartlock.adapter.DeviceInfoAdapter;
import com.jx.smartlock.bean.DeviceInfoBean;
import com.jx.smartlock.ui.BleDeviceActivity;
import com.jx.smartlock.ui.DeviceActivity;
import com.jx.smartlock.ui.MyGroupActivity;
import com.jx.smartlock.ui.SearchBleActivity;
import com.jx.smartlock.util.GlideImageLoader;
import com.jx.smartlock.util.LogUtil;
import com.jx.smartlock.util.PreferenceUtils;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.LoginActivity;
import com.renvovio.iviewssample.apconfig.WiFiConfigFirstActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends BaseFragment {
    /**
     * Row index of the most recent swipe-menu click; the delete branch reads the row's alias and
     * deviceId through it.
     */
    private int adapterPosition;
    private LinearLayout ll_add_device;
    private DeviceInfoAdapter deviceInfoAdapter;
    /**
     * This same list object is given to the adapter and passed again to setNewData; refreshes
     * clear it and refill it in place.
     */
    List<DeviceInfoBean> data;
    private SwipeMenuRecyclerView my_device;
    private LinearLayoutManager linearLayoutManager;
    private Banner banner;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Devices from the last successful API list broadcast. It starts empty, and delete uses it to
     * turn a Wi-Fi uid into the API's device id.
     */
    private List<DeviceInfo> list;
    /**
     * Kept in a field so the choice listener can dismiss the dialog it belongs to.
     */
    private AlertDialog alertDialog;
    public DeviceFragment(){

    }
    /**
     * Stores index in the arguments bundle under "index".
     */
    public static DeviceFragment newInstance(int index) {
        DeviceFragment f = new DeviceFragment();
        Bundle args = new Bundle();
        args.putInt("index",index);
        f.setArguments(args);
        return f;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void onBindView(View view) {
        // Taps on the group icon and, below, on the add-device row both go to onClick.
        view.findViewById(R.id.iv_group).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // postDelayed counts in milliseconds, so 3 runs the work almost at once.
                // setRefreshing(false) hides the spinner as soon as the requests are sent, not
                // when their answers arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored ID nothing is requested, and the spinner is still
                        // stopped.
                        if(!TextUtils.isEmpty(PreferenceUtils.getString("ID"))) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The ID is both the path suffix and the third argument. The callbacks
                            // below recognise this request by a trxcode containing
                            // "/device/refresh/".
                            doGet("/device/refresh/" + PreferenceUtils.getString("ID"), map, PreferenceUtils.getString("ID"));
                            // The answer is handled in mReceiver under the
                            // ACTION_GET_DEVICE_LIST_RESPONSE action.
                            WXDoorbellAPI.getAPIInstance().getDeviceList(App.getUserToken());
                        }
                        // 停止刷新
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3);

            }
        });
        // Both lists are created before the adapter because the adapter is handed data directly.
        data=new ArrayList<>();
        list=new ArrayList<>();
        ll_add_device=(LinearLayout)view.findViewById(R.id.ll_add_device);
        ll_add_device.setOnClickListener(this);
        my_device=(SwipeMenuRecyclerView)view.findViewById(R.id.my_device);
        deviceInfoAdapter=new DeviceInfoAdapter(R.layout.item_my_device_matong,data);
        deviceInfoAdapter.openLoadAnimation(5);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        my_device.setLayoutManager(new LinearLayoutManager(getActivity()));// 布局管理器。
        my_device.setSwipeMenuCreator(swipeMenuCreator);
        my_device.setSwipeMenuItemClickListener(mMenuItemClickListener);
        my_device.setSwipeItemClickListener(mItemClickList);
        my_device.setAdapter(deviceInfoAdapter);
        banner=(Banner)view.findViewById(R.id.banner);
        // The banner shows two fixed remote images through GlideImageLoader and auto-plays,
        // turning the page every 1500 ms.
        List<String> mList=new ArrayList<>();
        mList.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1539671384198&di=f250d81b33d16d2a0e56bba598b9c9c6&imgtype=0&src=http%3A%2F%2Fimg18.3lian.com%2Fd%2Ffile%2F201708%2F24%2F35467d33a7ef3fff6b7f113812e47c56.jpg");
        mList.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1539671402402&di=8a6b0936b0704c8895cdf3fbef29d5c8&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fimgad%2Fpic%2Fitem%2Fb21bb051f8198618ffcfe2ae41ed2e738bd4e614.jpg");
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.isAutoPlay(true);
        banner.setDelayTime(1500);
        banner.setIndicatorGravity(6);
        banner.setImages(mList);
        banner.start();
        // Same first load as pull-to-refresh, but with no delay.
        if(!TextUtils.isEmpty(PreferenceUtils.getString("ID"))) {
            HashMap<String, String> map = new HashMap<String, String>();
            doGet("/device/refresh/" + PreferenceUtils.getString("ID"), map, PreferenceUtils.getString("ID"));
            WXDoorbellAPI.getAPIInstance().getDeviceList(App.getUserToken());
        }
        // Only broadcasts from senders that hold the C2D_MESSAGE permission are delivered to
        // mReceiver. This registration is paired with the unregister in onDestroy.
        getActivity().registerReceiver(mReceiver, getFilter(), Manifest.permission.C2D_MESSAGE, null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onBindView having run first.
        getActivity().unregisterReceiver(mReceiver);
    }
    private IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("adddevicesuccess");
        intentFilter.addAction("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE");
        intentFilter.addAction("com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE");
        return intentFilter;
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful add only asks for the device list again; the list answer, not this one,
            // does the binding.
            if (action.equals("com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE")) {
                String message = intent.getStringExtra("message");
                if (message.equals("success")) WXDoorbellAPI.getAPIInstance().getDeviceList(App.getUserToken());

            } else if (action.equals("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE")) {

                String message = intent.getStringExtra("message");
                if (message.equals("success")) {
                    Log.e("获取设备列表成功","获取设备列表成功");
                    // The extra replaces list, and App.devices is set to the same object, so later
                    // reads of either see the same devices.
                    list = (List<DeviceInfo>) intent.getSerializableExtra("DeviceInfo");
                    if (list != null) {
                        App.showToast("获取设备列表成功");
                        App.devices = list;
                        // Posts one binding per API device with the alias "wifi&" plus its uid.
                        // For uid "A1" the alias is "wifi&A1"; the click and delete handlers later
                        // split it on "&" and take index 1 to get "A1" back. serialNumber and
                        // deviceId are the same fixed values for every device, so only the alias
                        // differs.
                        for(int k=0;k<list.size();k++ ) {
                            LogUtil.e("设备id",""+list.get(k).getId());
                            Map<String,String> map1=new HashMap<>();
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("serialNumber", "E4DBD678-59C3-11E9-A7A8-00163E00ED21");
                                jsonObject1.put("deviceId", "000000002");
                                jsonObject1.put("deviceAlias", "wifi&"+ list.get(k).getUid());
                                jsonObject1.put("deviceGroup", "");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The server receives the JSON as a string under the single form key
                            // "data", as the unbind request does too.
                            map1.put("data",jsonObject1.toString());
                            // None of the callbacks below matches "/device/binding/", so binding
                            // replies only reach the base class handlers.
                            doPostToken("/device/binding/",map1,PreferenceUtils.getString("ID"));
                        }
                    }
                } else if (message.equals("invalid token")) {
                    // token失效
                    App.saveLocalUserVo(null);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // Any other message is shown to the user after the prefix.
                    App.showToast("获取失败:" + message);

                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_group:
                getActivity().startActivity(new Intent(getActivity(),MyGroupActivity.class));
                break;
            case R.id.ll_add_device:
                // Options are matched by label text: only "蓝牙锁" opens the Bluetooth search, and
                // any other choice opens Wi-Fi setup. Index 0 is preselected, but only a tap fires
                // the listener.
                final String[] items = new String[]{"蓝牙锁", "wifi锁"};
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("这是单选框");
                alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(items[i].equals("蓝牙锁")) {
                            alertDialog.dismiss();
                            Intent iSearch=new Intent(getActivity(), SearchBleActivity.class);
                            startActivity(iSearch);
                        }else{
                            alertDialog.dismiss();
                            Intent iAdd = new Intent(getActivity(), WiFiConfigFirstActivity.class);
                            startActivity(iAdd);
                        }
                    }
                });
                // The field is assigned before show(), and the listener can only fire after that,
                // so alertDialog is set when it is dismissed.
                alertDialog = alertBuilder.create();
                alertDialog.show();
                break;
        }

    }
    private SwipeItemClickListener mItemClickList = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The alias decides the screen, and "ble" is tested first, so an alias containing both
            // words opens the Bluetooth screen. For "ble&XY" the macid is "XY"; an alias with
            // neither word does nothing.
            if(data.get(position).getDeviceAlias().contains("ble")){
                String[] aliasParts=data.get(position).getDeviceAlias().split("&");
                getActivity().startActivity(new Intent(getActivity(), BleDeviceActivity.class).putExtra("macid",aliasParts[1]));
            }else if(data.get(position).getDeviceAlias().contains("wifi")){
                Intent iLive = new Intent(getActivity(), DeviceActivity.class);
                iLive.putExtra("uid",data.get(position).getDeviceAlias().split("&")[1]);
                getActivity().startActivity(iLive);
            }
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu closes before anything else, so it shuts whichever branch runs below.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) { // 删除。
                if(data.get(adapterPosition).getDeviceAlias().contains("ble")){

                }else if(data.get(adapterPosition).getDeviceAlias().contains("wifi")){
                    // Every entry in list whose uid equals the alias suffix is deleted through the
                    // API, because the loop does not stop at the first match.
                    String[] aliasParts=data.get(adapterPosition).getDeviceAlias().split("&");
                    for(int k=0;k<list.size();k++ ) {

                        if(list.get(k).getUid().equals(aliasParts[1])){
                            WXDoorbellAPI.getAPIInstance().deleteDevice(App.getUserToken(), list.get(k).getId());
                        }

                    }

                }
                // The unbind post runs for any right-side delete, whatever the alias holds. For
                // deviceId "D1" the request sends data = [{"deviceId":"D1"}], a one-element array.
                Map<String,String> map1=new HashMap<>();
                JSONObject jsonObject1 = new JSONObject();
                JSONArray jsonArray=new JSONArray();
                try {
                    jsonObject1.put("deviceId", data.get(adapterPosition).getDeviceId());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonArray.put(jsonObject1);
                map1.put("data",jsonArray.toString());
                // The unbind reply is handled in onNetJSONString, which requests the list again.
                doPostToken("/device/unbind/",map1,PreferenceUtils.getString("ID"));

            }

        }
    };


    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, // 左侧菜单。
                                 SwipeMenu swipeRightMenu, // 右侧菜单。
                                 int viewType) {

            // The delete button is 70dp wide and fills the row's full height.
            int width = getResources().getDimensionPixelSize(R.dimen._70dp);

            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // This is the only menu item, at position 0, which is the slot mMenuItemClickListener
            // treats as delete. Every view type gets the same menu.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.red_title_bg)
                    .setText("删除")
                    .setTextSize(15)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。 可以再加
        }
    };
    @Override
    public void onNetJSONObject(JSONObject jsonObject, String trxcode) {
        super.onNetJSONObject(jsonObject, trxcode);
    }

    @Override
    public void onNetJSONArray(JSONArray jsonArray, String trxcode) {
        // A refresh reply as an array rebuilds data from scratch. Each element must have deviceId,
        // deviceAlias, deviceGroup and bindTime; an element missing one throws JSONException and
        // is skipped, while the rest are still added.
        super.onNetJSONArray(jsonArray, trxcode);
        if(trxcode.contains("/device/refresh/")) {
            data.clear();
            for (int k = 0; k < jsonArray.length(); k++) {
                try {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                        data.add(new DeviceInfoBean(jsonObject1.getString("deviceId"), jsonObject1.getString("deviceAlias"), jsonObject1.getString("deviceGroup"), jsonObject1.getString("bindTime")));
                        // This runs once per parsed element, each time with the same list, so the
                        // adapter ends up showing every row parsed.
                        deviceInfoAdapter.setNewData(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNetJSONString(String jsonString, String trxcode) {
        super.onNetJSONString(jsonString, trxcode);
        // After an unbind reply the list is requested again, so the deleted row disappears only
        // once that new reply arrives.
        if(trxcode.contains("/device/unbind/")) {
            if(!TextUtils.isEmpty(PreferenceUtils.getString("ID"))){
                HashMap<String,String> map=new HashMap<>();
                doGet("/device/refresh/"+PreferenceUtils.getString("ID"),map,PreferenceUtils.getString("ID"));
            }
        }else if(trxcode.contains("/device/refresh/")){
            data.clear();
            deviceInfoAdapter.setNewData(data);
        }
    }

    @Override
    public void onNetError(int code, String trxcode) {
        super.onNetError(code, trxcode);
        // Only a refresh error with code 1000 empties the list; any other code keeps the rows
        // already shown.
        if(trxcode.contains("/device/refresh/")){
            if(code==1000){
                data.clear();
                deviceInfoAdapter.setNewData(data);
            }

        }
    }
}
