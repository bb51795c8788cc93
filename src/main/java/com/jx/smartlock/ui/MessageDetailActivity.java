/*
 * Shows a message detail screen. onCreate sets its layout and bindView only sets the title, with
 * no data loaded here.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class MessageDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_message_detail);
    }

    @Override
    public void bindView() {
        setTitle("消息详情");
    }
}
