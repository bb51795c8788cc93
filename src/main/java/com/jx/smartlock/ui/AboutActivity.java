/*
 * Shows a static about screen: onCreate installs the layout through setLayout, and bindView sets
 * the page title.
 */
package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_about);
    }

    @Override
    public void bindView() {
        setTitle("关于我们");
    }
}
