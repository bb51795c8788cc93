/*
 * Feedback screen that sets its layout, the title "意见反馈" and a "提交" text on the right of the title
 * bar; it adds no tap handling of its own.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_feedback);
    }

    @Override
    public void bindView() {
        setTitle("意见反馈");
        setRightText("提交");
    }
}
