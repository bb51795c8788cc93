/*
 * Binds each DeviceInfoBean to one row by writing only its alias into tv_matong_name; the id,
 * group and bind time held by the bean are not shown by this adapter.
 */
package com.jx.smartlock.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jx.smartlock.R;
import com.jx.smartlock.bean.DeviceInfoBean;

import java.util.List;

public class DeviceInfoAdapter extends BaseQuickAdapter<DeviceInfoBean, BaseViewHolder> {

    public DeviceInfoAdapter(int layoutResId, List<DeviceInfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfoBean item) {
        helper.setText(R.id.tv_matong_name, item.getDeviceAlias());
    }
}
