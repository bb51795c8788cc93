/*
 * First step of adding a Wi‑Fi doorbell. Two buttons start either WiFiConfigActivity (one-tap
 * setup) or ApListActivity (AP setup) for a result. When either reports RESULT_OK, this screen
 * finishes so the user is taken back past it.
 */
package com.renvovio.iviewssample.apconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvovio.iviewssample.R;
import com.renvovio.iviewssample.WiFiConfigActivity;

/**
 * 添加WiFi门铃第一步：选择配网方式
 */
public class WiFiConfigFirstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One request code serves both flows, because their results are handled the same way.
     */
    private final int REQUEST_CODE_CONFIG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_first);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("添加设备");
        findViewById(R.id.btn_smart_config).setOnClickListener(this);
        findViewById(R.id.btn_ap_config).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_smart_config) {//一键配网
            startActivityForResult(new Intent(this, WiFiConfigActivity.class), REQUEST_CODE_CONFIG);
        } else if (i == R.id.btn_ap_config) {//AP配网
            startActivityForResult(new Intent(this, ApListActivity.class), REQUEST_CODE_CONFIG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed flow leaves this screen open so the user can try the other method.
        if (requestCode == REQUEST_CODE_CONFIG && resultCode == RESULT_OK) {
            finish();
        }
    }
}
