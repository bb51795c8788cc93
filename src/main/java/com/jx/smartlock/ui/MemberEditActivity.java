/*
 * Edits one member name. The "member" extra of the starting intent fills the field, and "保存"
 * returns the edited text to the caller under the same "member" key with RESULT_OK before closing.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.jx.smartlock.R;

public class MemberEditActivity extends BaseActivity {
    private EditText et_member_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_member_edit);
    }

    @Override
    public void bindView() {
        setTitle("编辑账号");
        setRightText("保存");
        et_member_name = (EditText) findViewById(R.id.et_member_name);
        // A missing extra gives null, which the text field shows as empty.
        et_member_name.setText(getIntent().getStringExtra("member"));
    }

    @Override
    public void onRightLisenter() {
        super.onRightLisenter();
        setResult(RESULT_OK, new Intent().putExtra("member", et_member_name.getText().toString()));
        finish();
    }
}
