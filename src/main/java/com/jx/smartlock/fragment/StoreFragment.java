/*
 * Store tab page with no view binding; newInstance puts the tab index into the arguments bundle
 * under "index", which survives fragment recreation.
 */
package com.jx.smartlock.fragment;

import android.os.Bundle;
import android.view.View;

import com.jx.smartlock.R;

public class StoreFragment extends BaseFragment {

    public static StoreFragment newInstance(int index) {
        StoreFragment f = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    public void onBindView(View view) {
    }
}
