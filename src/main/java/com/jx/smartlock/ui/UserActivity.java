/*
 * Shows the profile screen with nickname, gender and age rows, each opening EdidUserActivity.
 * bindView attaches this activity as the click listener of the three rows, and onClick maps their
 * ids after the base handling.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jx.smartlock.R;

public class UserActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_user);
    }

    @Override
    public void bindView() {
        setTitle("个人资料");
        findViewById(R.id.ll_nicheng).setOnClickListener(this);
        findViewById(R.id.ll_xingbie).setOnClickListener(this);
        findViewById(R.id.ll_nianling).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // All three cases start EdidUserActivity with no extras, so the opened screen cannot
            // tell from the intent which row was tapped.
            case R.id.ll_nicheng:
                startActivity(new Intent(this,EdidUserActivity.class));
                break;
            case R.id.ll_xingbie:
                startActivity(new Intent(this,EdidUserActivity.class));
                break;
            case R.id.ll_nianling:
                startActivity(new Intent(this,EdidUserActivity.class));
                break;
        }
    }
}
