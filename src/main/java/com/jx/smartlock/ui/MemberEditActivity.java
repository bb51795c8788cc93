package com.jx.smartlock.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jx.smartlock.R;

public class MemberEditActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_member_edit);
    }

    @Override
    public void bindView() {
        setTitle("编辑账号");
        setRightText("保存");
    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        finish();
    }
}
