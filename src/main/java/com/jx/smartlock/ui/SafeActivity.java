/*
 * Shows the account security screen, whose password row opens ForgetPwdActivity. bindView
 * registers this activity as the row's click listener. onClick runs the base handling before
 * matching the row id.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jx.smartlock.R;

public class SafeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_safe);
    }

    @Override
    public void bindView() {
        setTitle("账号安全");
        findViewById(R.id.ll_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ll_pwd:
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
        }
    }
}
