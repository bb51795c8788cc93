/*
 * Lists nearby access points that wiFiAdmin returns for AP_HEAD. Tapping one either goes straight
 * to ConfigWiFiActivity, when the phone is already on that network, or asks WiFiAdmin to join it.
 * A 20 s timeout message and a connectivity broadcast then race on the main-thread handler:
 * whichever fires first cancels the wait dialog and runs checkCurrentWifi, which chooses between
 * configuration and the failure dialog. Swipe-to-refresh reloads the list, and onDestroy tears
 * down the receiver and both pending messages.
 */
package com.renvovio.iviewssample.apconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.iviewssample.R;

import java.util.ArrayList;

public class ApListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView tvTitle;
    private SwipeRefreshLayout srlAp;
    private ListView lvAp;
    private ApListAdapter adapter;

    /**
     * The adapter reads this field on every call, so reassigning it in initView or onRefresh and
     * then calling notifyDataSetChanged is enough to refresh the list.
     */
    private ArrayList<ScanResult> aps = new ArrayList<>();
    private String AP_HEAD = "DingDing";
    private final String AP_PASSWORD = "12345678";

    private WiFiAdmin wiFiAdmin;

    private boolean isDestroy = false;

    private final int REQUEST_CODE_CONFIG_WIFI = 0;

    private String tipContent = "";

    private String TAG = "ApListActivity>>";

    private final static int TAG_ON_WIFI_CONNECTED = 1; //连接上wifi
    private final static int TAG_TIMEOUT = -1; //连接超时

    /**
     * Set by connectToAp; until then the receiver ignores connectivity changes.
     */
    private boolean isStartConnect = false;

    private int timeoutMs = 20000; //20s 连接超時

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist, but broadcasts arriving before a connect attempt are
        // ignored because isStartConnect is still false.
        registerReceiver(receiver, getFilter());
        setContentView(R.layout.activity_ap_list);
        initView();
        initEvent();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Final decision after a connect attempt: being on any network whose SSID contains AP_HEAD,
     * for example AP_HEAD followed by a suffix, counts as success. Otherwise the failure dialog
     * shows tipContent, the prompt built in onItemClick.
     */
    private void checkCurrentWifi() {
        String ssid = WiFiAdmin.currentWifi(this);
        if (ssid.contains(AP_HEAD)) {
            goToConfigWifi();
        } else {
            showConnectApFailedDialog(tipContent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isDestroy limits unregisterReceiver to a single call; removing both message kinds keeps
        // handler callbacks from reaching a finished activity.
        if (!isDestroy) {
            unregisterReceiver(receiver);
        }
        isDestroy = true;
        handler.removeMessages(TAG_ON_WIFI_CONNECTED);
        handler.removeMessages(TAG_TIMEOUT);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached 2 s after a connectivity change; the pending timeout is dropped here so
                // checkCurrentWifi runs once for this attempt.
                case TAG_ON_WIFI_CONNECTED: {
                    cancelTimeout();
                    handler.removeMessages(TAG_TIMEOUT);
                    checkCurrentWifi();

                }
                break;
                // The 20 s limit ran out before any qualifying connectivity change arrived, so the
                // current network is checked as it is.
                case TAG_TIMEOUT: {
                    cancelTimeout();
                    checkCurrentWifi();
                }
                break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (isStartConnect) {
                        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            String ssid = WiFiAdmin.currentWifi(ApListActivity.this);
                            if (!TextUtils.isEmpty(ssid)) {
                                // Each new broadcast replaces the pending check, so a burst of
                                // connectivity changes produces one check 2 s after the last of
                                // them.
                                handler.removeMessages(TAG_ON_WIFI_CONNECTED); //外面手动连接的，延迟2s检测
                                handler.sendEmptyMessageDelayed(TAG_ON_WIFI_CONNECTED, 2000);
                            }
                        }
                    }
                }
                break;
            }

        }
    };


    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        srlAp = (SwipeRefreshLayout) findViewById(R.id.srl_ap);
        lvAp = (ListView) findViewById(R.id.lv_ap);

        tvTitle.setText(R.string.tv_net_config);
        wiFiAdmin = new WiFiAdmin(this);
        aps = wiFiAdmin.getScanResultsWithHead(AP_HEAD);

        adapter = new ApListAdapter();
        lvAp.setAdapter(adapter);

    }

    private void initEvent() {
        srlAp.setOnRefreshListener(this);
        lvAp.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignores positions outside the current list.
        if (position <= aps.size() - 1) {
            ScanResult ap = aps.get(position);
            String current = WiFiAdmin.currentWifi(this);
            // Quotes are removed from the AP's SSID before comparing it with currentWifi; if the
            // phone is already on this AP, no connection is needed.
            if (current.equals(ap.SSID.replaceAll("\"", ""))) {
                goToConfigWifi();
            } else {
                tipContent = String.format(getString(R.string.tv_tip_manual_connect_ap),ap.SSID);
                // The timeout is armed before the connect request, so the wait dialog is already
                // up while WiFiAdmin joins the network.
                initTimeout();
                connectToAp(ap);
            }
        }
    }

    private boolean connectToAp(ScanResult ap) {
        System.out.println(TAG + "connectToAp :" + ap.SSID);
        //预处理
        String ssid = ap.SSID;
        String pwd = "";
        int type = 1;
        // A capabilities string that mentions WPA, e.g. "[WPA2-PSK-CCMP][ESS]", selects type 3
        // with AP_PASSWORD; any other string keeps type 1 with an empty password.
        if (ap.capabilities.contains("WPA")) {
            type = 3;
            pwd = AP_PASSWORD;
        }
        // Set before addNetwork, so a connectivity broadcast caused by the join is already being
        // watched.
        isStartConnect = true;
        WifiConfiguration tempCon = wiFiAdmin.createWifiInfo(ap, pwd, type);
        return wiFiAdmin.addNetwork(tempCon);
    }


    private void initTimeout() {
        showWaitDialog(getString(R.string.tv_tip_connecting_ap));
        handler.sendEmptyMessageDelayed(TAG_TIMEOUT, timeoutMs);

    }


    private IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On a successful configuration result, this screen passes RESULT_OK on to its own
            // caller and closes.
            case REQUEST_CODE_CONFIG_WIFI: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }

            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        aps = wiFiAdmin.getScanResultsWithHead(AP_HEAD);
        adapter.notifyDataSetChanged();
        srlAp.setRefreshing(false);
    }

    private class ApListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return aps.size();
        }

        @Override
        public Object getItem(int position) {
            return aps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call but replaced by the tagged one when a recycled
            // row arrives; only new rows are inflated and look up tv_ssid.
            ViewHolder vh = new ViewHolder();
            if (null == convertView) {
                convertView = LayoutInflater.from(ApListActivity.this).inflate(R.layout.item_activity_ap_list_ap, null);
                vh.tvSsid = (TextView) convertView.findViewById(R.id.tv_ssid);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvSsid.setText(aps.get(position).SSID.replaceAll("\"", ""));


            return convertView;
        }

        private class ViewHolder {
            private TextView tvSsid;
        }
    }
}
