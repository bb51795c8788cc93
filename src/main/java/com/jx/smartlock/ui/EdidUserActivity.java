/*
 * Edit screen with a "保存" button in the title bar; saving runs the base handler and closes the
 * screen without returning a result.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class EdidUserActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_edit_user);
    }

    @Override
    public void bindView() {
        setTitle("编辑");
        setRightText("保存");
    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        finish();
    }
}
