/*
 * Login screen for the doorbell account. The login button validates the two fields and calls
 * userNameLogin, and the answer arrives later as a broadcast handled by mReceiver. On success the
 * returned user is saved, the push token is bound, MainActivity opens and this screen finishes; on
 * failure a toast is shown. The receiver is registered in onCreate and unregistered in onDestroy,
 * so responses are handled for the whole life of the screen, even while it is in the background.
 * Registration runs as a child screen, and its result fills in the user name.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovio.api.WXDoorbellAPI;
import com.renvovio.api.vo.UserLoginResponseVo;

/**
 * 门铃账号登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Tags the RegisterActivity launch so that onActivityResult can recognise its result.
     */
    private static final int REQUEST_REGISTER = 1;
    private EditText etUser, etPwd;
    private Button btnLogin, btnRegister;
    private TextView tvTitle;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is in the filter, but it is checked again so that any other intent
            // is ignored.
            if (WXDoorbellAPI.ACTION_USER_NAME_LOGIN_RESPONSE.equals(intent.getAction())) {//登录
                String message = intent.getStringExtra("message");
                // The user is saved before bindPush runs, because bindPush reads the token that
                // saveLocalUserVo stores.
                if (WXDoorbellAPI.MESSAGE_SUCCESS.equals(message)) {
                    UserLoginResponseVo vo = (UserLoginResponseVo) intent.getSerializableExtra("UserLoginResponseVo");
                    App.saveLocalUserVo(vo);
                    App.bindPush();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else if (WXDoorbellAPI.MESSAGE_ERROR.equals(message)) {
                    App.showToast("登录失败");
                } else {
                    App.showToast("登录失败" + message);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_login);
        // From API 33 a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, getFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, getFilter());
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving the receiver registered after destroy
        // would leak the activity.
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etUser = (EditText) findViewById(R.id.et_user_name);
        etPwd = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);

        tvTitle.setText("登录");
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_login) {
            // The user name is trimmed but the password is not, so spaces in a password are kept
            // and a name of only spaces counts as empty.
            String user = etUser.getText().toString().trim();
            String pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(user)) {
                App.showToast("请输入用户名");
            } else if (TextUtils.isEmpty(pwd)) {
                App.showToast("请输入密码");
            } else {
                WXDoorbellAPI.getAPIInstance().userNameLogin(user, pwd);
            }
        } else if (i == R.id.btn_register) {
            startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return that carries data fills in the user field; cancelling
        // registration leaves the field as it was.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            etUser.setText(data.getStringExtra("user"));
        }
    }

    private IntentFilter getFilter() {
        return new IntentFilter(WXDoorbellAPI.ACTION_USER_NAME_LOGIN_RESPONSE);
    }
}
