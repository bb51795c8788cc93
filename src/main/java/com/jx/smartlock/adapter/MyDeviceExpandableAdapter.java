/*
 * Binds a two-level list into one list view and picks each row's layout from its item type: type 0
 * rows are LouCengBean headers and type 1 rows are MatongBean entries. Tapping a header expands or
 * collapses the rows under it. Tapping an entry opens DeviceActivity with that entry's uid. Long
 * presses on an entry's inner view go to the adapter's child long-click listener, and the context
 * given to the constructor is used to start the activity.
 */
package com.jx.smartlock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jx.smartlock.R;
import com.jx.smartlock.bean.LouCengBean;
import com.jx.smartlock.bean.MatongBean;
import com.jx.smartlock.ui.DeviceActivity;

import java.util.List;

public class MyDeviceExpandableAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public static final int TYPE_LEVEL_0 = 0;
        public static final int TYPE_LEVEL_1 = 1;
        private Context context;
        /**
         * Registers one layout per type. convert has no case for any other type, so rows of
         * another type are left unbound.
         */
        public MyDeviceExpandableAdapter(Context context,List<MultiItemEntity> data) {
            super(data);
            this.context=context;
            addItemType(TYPE_LEVEL_0,R.layout.item_my_device_louceng);
            addItemType(TYPE_LEVEL_1,R.layout.item_my_device_matong);
        }
        @Override
        protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case TYPE_LEVEL_0:
                    // The cast only holds while every type 0 item is a LouCengBean; any other
                    // class here throws ClassCastException.
                    final LouCengBean louCengBean = (LouCengBean) item;
                    helper.setText(R.id.tv_lpuceng_name,louCengBean.getTitle());
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the row is tapped, not when it is bound,
                            // because expanding or collapsing shifts the positions of the rows
                            // below.
                            int pos = helper.getAdapterPosition();
                            if (louCengBean.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                        }
                    });
                    break;
                case TYPE_LEVEL_1:
                    final MatongBean matongBean = (MatongBean) item;
                    helper.setText(R.id.tv_matong_name,matongBean.getTitle());
                    // This lets long presses on the ll_ll_item child reach the adapter's item
                    // child long-click listener; tapping the row itself is handled just below.
                    helper.addOnLongClickListener(R.id.ll_ll_item);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent iLive = new Intent(context, DeviceActivity.class);
                            // DeviceActivity receives the entry under the key "uid", the same key
                            // the fragment uses when it opens a Wi-Fi device.
                            iLive.putExtra("uid",matongBean.getUid());
                            context.startActivity(iLive);
                        }
                    });
                    break;
            }
        }
    }
