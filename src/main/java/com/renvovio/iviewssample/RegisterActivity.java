/*
 * Collects account details, checks them, and submits a registration through WXDoorbellAPI. The
 * reply comes back as a broadcast. The isRegister flag blocks a second submit while a request is
 * pending. Each submit also posts a delayed timeout message to the handler. Whichever comes first,
 * the broadcast or the timeout, clears the flag; the receiver also cancels the pending timeout. On
 * success the activity returns the entered user name to its caller and closes.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovio.api.Utils;
import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.RegisterVo;

public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * What-code of the delayed timeout message; it is removed both when a reply arrives and in
     * onDestroy.
     */
    private static final int TAG_RESP_TIMEOUT = -1;
    private EditText etUser, etPwd, etAlias, etEmail, etTel;
    private Button btnRegister, btnBack;
    private TextView tvTitle;
    private Handler handler;
    /**
     * True from a submit until a reply or the timeout arrives.
     */
    private boolean isRegister = false;
    /**
     * Delay in milliseconds before a pending registration is treated as timed out.
     */
    private int timeoutMs = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver,getFilter(),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,getFilter());
        }
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Drops a pending timeout so it cannot run after the activity is gone.
        handler.removeMessages(TAG_RESP_TIMEOUT);
    }

    private void initEvent() {
        btnRegister.setOnClickListener(RegisterActivity.this);
        btnBack.setOnClickListener(RegisterActivity.this);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renvovio.wxdoorbell.api.ACTION_REGISTER_COUNT_RESPONSE")) {//注册
                // The flag and the timeout are cleared before the message is checked, so every
                // outcome lets the user submit again.
                isRegister = false;
                handler.removeMessages(TAG_RESP_TIMEOUT);
                String message = intent.getStringExtra("message");
                if (message.equals("success")) {
                    App.showToast("注册成功");
                    Intent i = new Intent();
                    // The caller receives the user name under the "user" extra with RESULT_OK.
                    i.putExtra("user",etUser.getText().toString());
                    RegisterActivity.this.setResult(Activity.RESULT_OK,i);
                    finish();
                } else if (message.equals("error")){
                    App.showToast("注册失败");
                }else {
                    App.showToast("注册失败"+message);
                }
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initView() {
        etUser = (EditText) findViewById(R.id.et_user_name);
        etPwd = (EditText) findViewById(R.id.et_password);
        etAlias = (EditText) findViewById(R.id.et_alias);
        etEmail = (EditText) findViewById(R.id.et_email);
        etTel = (EditText) findViewById(R.id.et_tel);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnBack = (Button) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText("注册账号");

        // Created with no Looper argument, so it is bound to the thread running initView, which is
        // the UI thread in onCreate.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case TAG_RESP_TIMEOUT://响应超时
                        isRegister = false;
                        App.showToast("超时");
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_register) {//注册
            // Repeated taps while a request is pending only show a toast.
            if (isRegister){
                App.showToast("正在注册");
                return;
            }

            if (isInfoComplete()) {//信息完整，提交注册
                // Set before the call, so a quick second tap is already blocked.
                isRegister = true;
                //调用api接口
                RegisterVo vo = new RegisterVo(
                        etUser.getText().toString(),
                        etPwd.getText().toString(),
                        etAlias.getText().toString(),
                        etEmail.getText().toString(),
                        etTel.getText().toString(),
                        "YOUR_APP_KEY",
                        Utils.getStringRandom(8));
                // The request holds the five field values as typed, without trimming, plus a fixed
                // key string and an 8-character value from Utils.getStringRandom.
                WXDoorbellAPI.getAPIInstance().registerCount(vo);
                // If no reply comes within timeoutMs (8000 ms), the handler clears the flag and
                // shows "超时". A reply that arrives later is still handled by the receiver.
                handler.sendEmptyMessageDelayed(TAG_RESP_TIMEOUT, timeoutMs);
            }
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 判断信息是否完整
     */
    private boolean isInfoComplete(){
        // Checks run in form order; the first failing check shows its toast and returns false, so
        // only one problem is reported per tap.
        if (TextUtils.isEmpty(etUser.getText().toString())){
            App.showToast("请输入用户名");
            return false;
        }

        if (TextUtils.isEmpty(etPwd.getText().toString())){
            App.showToast("请输入密码");
            return false;
        }

        // The password is measured untrimmed, so spaces count: "abc12345" (8 characters) passes,
        // "abc1234" (7) fails.
        if (etPwd.getText().toString().length() < 8){
            App.showToast("密码长度不能小于8");
            return false;
        }

        if (TextUtils.isEmpty(etAlias.getText().toString())){
            App.showToast("请输入昵称");
            return false;
        }

        if (TextUtils.isEmpty(etEmail.getText().toString())){
            App.showToast("请输入邮箱");
            return false;
        }

        if (TextUtils.isEmpty(etTel.getText().toString())){
            App.showToast("请输入电话");
            return false;
        }

        return true;
    }

    /**
     * 广播接收过滤器
     */
    private IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter("com.renvovio.wxdoorbell.api.ACTION_REGISTER_COUNT_RESPONSE");
        return filter;
    }
}
