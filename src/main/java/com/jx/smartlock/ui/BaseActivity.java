/*
 * Base for screens with a shared title bar: onCreate registers the activity with MyApplication,
 * installs activity_base and routes the back button and both right-side controls to onClick.
 * Subclasses call setLayout to inflate their content into the frame under the title, which then
 * triggers bindView; setLayout needs super.onCreate to have run, since the frame is looked up
 * there. Right-side clicks go to onRightLisenter, and HTTP replies arrive through the HttpCallback
 * methods.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.smartlock.R;
import com.jx.smartlock.http.HttpHelp;
import com.jx.smartlock.util.MyApplication;

import java.util.Map;

/**
 * 门锁页面的基类: 标题栏(返回, 标题, 右侧文字或图标) + 页面内容, 以及门锁服务器请求
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, HttpHelp.HttpCallback {
    private View rlTitle;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets MyApplication.extiApp finish every open screen; onDestroy removes the
        // entry again.
        MyApplication.getInstance().addActivity(this);
        // Calling super.setContentView bypasses any subclass override of setContentView, so the
        // base layout is installed regardless.
        super.setContentView(R.layout.activity_base);
        rlTitle = findViewById(R.id.rl_base_title);
        tvTitle = (TextView) findViewById(R.id.tv_base_title);
        tvRight = (TextView) findViewById(R.id.tv_base_right);
        ivRight = (ImageView) findViewById(R.id.iv_base_right);
        flContent = (FrameLayout) findViewById(R.id.fl_base_content);
        findViewById(R.id.tv_base_back).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * 把页面布局放到标题栏下面, 然后绑定页面的控件
     */
    public void setLayout(int layoutId) {
        // Clearing first lets setLayout be called again to swap the content instead of stacking
        // layouts.
        flContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, flContent, true);
        bindView();
    }

    public abstract void bindView();

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The text and the icon are exclusive: showing one hides the other, and either one routes
     * clicks to onRightLisenter.
     */
    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
    }

    public void setRightDrawable(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
    }

    public void setTitleLayoutVisiable(boolean visiable) {
        // GONE also frees the title bar's space, so the content moves up.
        rlTitle.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * 标题栏右侧被点击
     */
    public void onRightLisenter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_back:
                finish();
                break;
            case R.id.tv_base_right:
            case R.id.iv_base_right:
                onRightLisenter();
                break;
        }
    }

    public void doGet(String path, Map<String, String> params, String token) {
        HttpHelp.doGet(path, params, token, this);
    }

    /**
     * Sends the request without a token header.
     */
    public void doPost(String path, Map<String, String> params) {
        HttpHelp.doPost(path, params, null, this);
    }

    public void doPostToken(String path, Map<String, String> params, String token) {
        HttpHelp.doPost(path, params, token, this);
    }
}
