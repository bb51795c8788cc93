/*
 * Shows the activity_add_linshi screen: onCreate installs the layout through setLayout, and
 * bindView only sets the page title.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class AddLinshiActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_add_linshi);
    }

    @Override
    public void bindView() {
        setTitle("临时密码用户添加");
    }

}
