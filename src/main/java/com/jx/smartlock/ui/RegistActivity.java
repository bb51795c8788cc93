/*
 * Collects a phone number, verification code and password for sign-up and sends them to the
 * server. The get-code link requests a code for the entered phone by GET. The register button
 * checks all three fields before posting them. The base onClick runs first on every click, before
 * the id is matched.
 */
package com.jx.smartlock.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.smartlock.R;
import com.jx.smartlock.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private TextView tv_get_code;
    private EditText et_get_phone,etCode,etPwd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_regist);

    }

    @Override
    public void bindView() {
        setTitle("注册");
        findViewById(R.id.tv_xieyi).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_get_code.setOnClickListener(this);
        et_get_phone = findViewById(R.id.et_get_phone);
        etCode = findViewById(R.id.et_code);
        etPwd = findViewById(R.id.et_pwd);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_xieyi:
                startActivity(new Intent(this, XieyiActivity.class));
                break;
            case R.id.tv_regist:
                // Checks stop at the first empty field, show a toast and return, so nothing is
                // sent. Phone and password are trimmed, but the code is not, so a code made only
                // of spaces passes its check.
                String phone = et_get_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showMessage("手机号码不能为空");
                    return;
                }
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(code)){
                    ToastUtil.showMessage("验证码不能为空");
                    return;
                }
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showMessage("密码不能为空");
                    return;
                }
                // The three values go into one JSON object, and its text is sent as the single
                // form field "data", with the phone used as userId. For example, phone 123, code
                // 4567 and password abc give
                // data={"userId":"123","validateCode":"4567","password":"abc"}.
                Map<String, String> map1 = new HashMap<>();
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("userId", phone);
                    jsonObject1.put("validateCode", code);
                    jsonObject1.put("password", pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map1.put("data", jsonObject1.toString());
                doPost("/account/register", map1);
                break;
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(et_get_phone.getText().toString().trim())) {
                    ToastUtil.showMessage("手机号码不能为空");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                // The trimmed phone becomes the last path segment, sent with an empty parameter
                // map. For example, input " 123 " requests /account/validate/123.
                doGet("/account/validate/" + Uri.encode(et_get_phone.getText().toString().trim()), map,"");
                break;
        }
    }
}
