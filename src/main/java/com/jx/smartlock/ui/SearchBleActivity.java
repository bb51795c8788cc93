/*
 * Scans for nearby BLE devices, lists those whose name contains S6, and binds a tapped device to
 * the account on the server. bindView checks Bluetooth support and state, which either starts the
 * scan or asks the user to turn Bluetooth on; onActivityResult starts it once the user has. Scan results arrive in scanCallback, which adds new
 * matches to the shared bleDevices list and refreshes the adapter. A row tap posts a binding
 * request built from that device's address.
 */
package com.jx.smartlock.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import com.jx.smartlock.R;
import com.jx.smartlock.adapter.SeacherBleAdapter;
import com.jx.smartlock.util.BleHelp;
import com.jx.smartlock.util.PreferenceUtils;
import com.jx.smartlock.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBleActivity extends BaseActivity{
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rv_search_device;
    private List<BleDevice> bleDevices;
    private SeacherBleAdapter seacherBleAdapter;

    @Override
    public void bindView() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_search_device = findViewById(R.id.rv_search_device);
        rv_search_device.setLayoutManager(linearLayoutManager);
        // The scan can start here, before bleDevices and the adapter are created. The callback's
        // null check on bleDevices drops any result that arrives before the list exists.
        checkBluetoothStatus();
        bleDevices = new ArrayList<>();
        seacherBleAdapter = new SeacherBleAdapter(R.layout.item_search_device_info,bleDevices);
        rv_search_device.setAdapter(seacherBleAdapter);
        seacherBleAdapter.setOnItemClickListener((adapter, view, position) -> {
            Map<String, String> map1 = new HashMap<>();
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("serialNumber", "E4DBD429-59C3-11E9-A7A8-00163E00ED21");
                jsonObject1.put("deviceId", "000000001");
                // The alias is the device's BLE address prefixed with ble&, so address
                // AA:BB:CC:DD:EE:FF gives ble&AA:BB:CC:DD:EE:FF. The position indexes the same
                // list the adapter displays.
                jsonObject1.put("deviceAlias","ble&"+bleDevices.get(position).getBleAddress());
                jsonObject1.put("deviceGroup", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map1.put("data", jsonObject1.toString());
            // Sends the request with the string stored under ID in preferences as the token
            // argument.
            doPostToken("/device/binding/", map1, PreferenceUtils.getString("ID"));
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_search_bledevice);
        setTitle("搜索到的设备");
    }

    BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>(){
        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            //过滤
            if(device.getBleName()!=null&&device.getBleName().contains("S6")){
                // List.contains skips devices already listed, so repeated advertisements add no
                // rows. Nameless devices are excluded by the check above.
                if(bleDevices!=null&&!bleDevices.contains(device)){
                    bleDevices.add(device);
                    seacherBleAdapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * 检查蓝牙状态
     */
    private void checkBluetoothStatus() {
        //检查手机是否支持蓝牙功能
        if(!BleHelp.getInstance().getmBle().isSupportBle(this)){
            ToastUtil.showMessage(R.string.ble_not_supported);
            finish();
            return;
        }
        //查看手机蓝牙是否开启
        if (!BleHelp.getInstance().getmBle().isBleEnable()) {
            // Asks the system to enable Bluetooth using request code 1. The scan starts only in
            // the else branch, so while Bluetooth is off this method starts no scan.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            //蓝牙搜索
            BleHelp.getInstance().getmBle().startScan(scanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            BleHelp.getInstance().getmBle().startScan(scanCallback);
        }
    }
}
