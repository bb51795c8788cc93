/*
 * Base for tab pages: onCreateView inflates the layout from getLayoutId without attaching it,
 * hands the new view to onBindView, and returns it. The fragment is its own click listener and
 * HttpCallback, so server replies to doGet and doPostToken come back through the callback methods
 * a subclass overrides.
 */
package com.jx.smartlock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jx.smartlock.http.HttpHelp;

import java.util.Map;

/**
 * 首页各个标签页的基类: 布局由 getLayoutId 给出, 创建后交给 onBindView, 以及门锁服务器请求
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, HttpHelp.HttpCallback {

    protected abstract int getLayoutId();

    public abstract void onBindView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onBindView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    public void doGet(String path, Map<String, String> params, String token) {
        HttpHelp.doGet(path, params, token, this);
    }

    public void doPostToken(String path, Map<String, String> params, String token) {
        HttpHelp.doPost(path, params, token, this);
    }
}
