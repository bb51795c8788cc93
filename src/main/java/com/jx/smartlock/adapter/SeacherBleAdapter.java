/*
 * Binds each BleDevice in the list to one row, showing its name in tv_ble_name and its address in
 * tv_ble_address; the device objects are only read.
 */
package com.jx.smartlock.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jx.smartlock.R;

import java.util.List;

import cn.com.heaton.blelibrary.ble.BleDevice;

public class SeacherBleAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    public SeacherBleAdapter(int layoutResId, List<BleDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        helper.setText(R.id.tv_ble_name, item.getBleName());
        helper.setText(R.id.tv_ble_address, item.getBleAddress());
    }
}
