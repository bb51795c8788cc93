/*
 * Main tabbed screen that also signs in to the doorbell service and loads its device list.
 * onCreate registers a receiver for two response broadcasts, then calls Login. A successful login
 * response triggers a device list request, whose own response updates App.devices or sends the
 * user to a login screen. bindView builds five fragment tabs kept in step with a ViewPager, asks
 * for location and internet permissions before turning Bluetooth on, and starts BLE setup through
 * BleHelp.
 */
package com.jx.smartlock.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.FragmentAdapter;
import com.jx.smartlock.fragment.BaseFragment;
import com.jx.smartlock.fragment.CommunityFragment;
import com.jx.smartlock.fragment.DeviceFragment;
import com.jx.smartlock.fragment.MessageFragment;
import com.jx.smartlock.fragment.MyFragment;
import com.jx.smartlock.fragment.StoreFragment;
import com.jx.smartlock.util.BleHelp;
import com.jx.smartlock.util.LogUtil;
import com.jx.smartlock.util.MyApplication;
import com.jx.smartlock.util.ToastUtil;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.api.vo.UserLoginResponseVo;
import com.renvovio.iviewssample.App;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private FragmentTabHost mTabHost;
    private ViewPager mViewPager;
    private List<BaseFragment> mFragmentList;
    /**
     * mTitles and mImages are read by tab index in the loop that builds the tabs. Both must
     * therefore match mFragmentList in length and order, with five entries for the five fragments.
     */
    private String[] mTitles = {"商店", "消息", "设备", "社区", "我的"};
    private int[] mImages = {R.drawable.tab_shangdian,
            R.drawable.tab_xiaoxi,
            R.drawable.tab_shebei,
            R.drawable.tab_shequ,
            R.drawable.tab_wode};
    private BluetoothAdapter bluetoothAdapter;
    private RxPermissions rxPermissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_main);
        // The receiver is registered before Login runs so the login response broadcast has a
        // listener. Only senders holding the app's C2D_MESSAGE permission are delivered. The null
        // handler means onReceive runs on the main thread.
        registerReceiver(mReceiver, getFilter(), com.jx.smartlock.Manifest.permission.C2D_MESSAGE, null);

        getFilter();

        Login();
    }

    private void Login() {
            WXDoorbellAPI.getAPIInstance().userNameLogin("user@mail.example","YOUR_PASSWORD");
    }


    private IntentFilter getFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE");
        intentFilter.addAction("com.renvovio.wxdoorbell.api.ACTION_USER_NAME_LOGIN_RESPONSE");
        return  intentFilter;
    }

    /**
     * Handles the two responses in sequence. A successful login saves the user, binds push and
     * requests devices with the new token. That request's answer returns to this same receiver as
     * the device list action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.renvovio.wxdoorbell.api.ACTION_USER_NAME_LOGIN_RESPONSE")){
                String message=intent.getStringExtra("message");
                // "success" and "error" get fixed toasts; any other message is appended to the
                // failure text, so a message "x" shows "登录失败x".
                if("success".equals(message)){
                    UserLoginResponseVo userVo = (UserLoginResponseVo) intent.getSerializableExtra("UserLoginResponseVo");
                    App.saveLocalUserVo(userVo);
                    App.showToast("登录成功");
                    App.bindPush();
                    WXDoorbellAPI.getAPIInstance().getDeviceList(App.getUserToken());
                }else if("error".equals(message)){
                    App.showToast("登录失败");
                }else {
                    App.showToast("登录失败"+message);
                }

            }else if (action.equals("com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE")){
                String message = intent.getStringExtra("message");
                if (message.equals("success")) {
                    List<DeviceInfo> list = (List<DeviceInfo>) intent.getSerializableExtra("DeviceInfo");
                    if (list != null) {
                        App.showToast("获取设备列表成功");
                        App.devices = list;
                    }
                } else if (message.equals("invalid token")) {
                    App.saveLocalUserVo(null);
                    startActivity(new Intent(MainActivity.this, com.renvovio.iviewssample.LoginActivity.class));
                    finish();
                } else {
                    App.showToast("获取失败:" + message);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver must be removed before the
        // activity goes away, or Android reports it as leaked.
        unregisterReceiver(mReceiver);

    }


    private void initView() {
        setTitleLayoutVisiable(false);
        // getDefaultAdapter returns null on devices without Bluetooth, which the permission
        // callback checks before using the adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        rxPermissions = new RxPermissions(this);

        // requestEach emits one Permission per name, so the callback runs three times and each
        // granted permission repeats the Bluetooth check. With all three granted, enable() can be
        // called more than once, until isEnabled reports true.
        rxPermissions
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.INTERNET)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (bluetoothAdapter != null) {
                                boolean blueToothState = bluetoothAdapter.isEnabled();
                                if (blueToothState) {
                                    ToastUtil.showMessage("蓝牙已经打开");
                                } else {
                                    bluetoothAdapter.enable();
                                    ToastUtil.showMessage("正在打开..");
                                }
                            }
                            LogUtil.e(TAG, permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e(TAG, permission.name + " is denied. More info should be provided.");
                        } else {
                            LogUtil.e(TAG, permission.name + " is denied.");
                        }
                    }
                });



        mFragmentList = new ArrayList<>();
        mFragmentList.add(StoreFragment.newInstance(0));
        mFragmentList.add(MessageFragment.newInstance(1));
        mFragmentList.add(DeviceFragment.newInstance(2));
        mFragmentList.add(CommunityFragment.newInstance(3));
        mFragmentList.add(MyFragment.newInstance(4));

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // setup must come before any addTab; tabcontent is the container in which the tab host
        // places its fragments.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        for (int i = 0; i < mFragmentList.size(); i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTitles[i]).setIndicator(getTabView(i));
            // The tab host receives only each fragment's class and null arguments, while the
            // ViewPager adapter below receives the instances held in mFragmentList.
            mTabHost.addTab(tabSpec, mFragmentList.get(i).getClass(), null);
        }
        mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragmentList));
    }

    @Override
    public void bindView() {
        // initView must run before initEvent, because initEvent attaches listeners to mTabHost and
        // mViewPager, which initView assigns.
        initView();
        initEvent();
        AutoSearch();
    }

    private void AutoSearch() {
        BleHelp.getInstance().initBle();
    }




    private View getTabView(int position) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.title);
        imageView.setImageResource(mImages[position]);
        textView.setText(mTitles[position]);
        return view;
    }


    private void initEvent() {
        // Tab and page indexes are the same, so each listener copies the other's current index to
        // keep the tab bar and the pager in step.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the exit helper is called and super is skipped, so the default back
        // handling in this method does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().extiApp();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
