/*
 * Community tab page with no view binding; newInstance stores the tab index under "index" in the
 * arguments bundle, which Android keeps when the fragment is recreated.
 */
package com.jx.smartlock.fragment;

import android.os.Bundle;
import android.view.View;

import com.jx.smartlock.R;

public class CommunityFragment extends BaseFragment {

    public static CommunityFragment newInstance(int index) {
        CommunityFragment f = new CommunityFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    public void onBindView(View view) {
    }
}
