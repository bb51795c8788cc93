/*
 * Forgotten-password screen that only loads its layout and sets its title; it adds no input
 * handling or network calls of its own.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_forget_pwd);
    }

    @Override
    public void bindView() {
        setTitle("忘记密码");
    }
}
