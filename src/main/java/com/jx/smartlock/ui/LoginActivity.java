/*
 * Login screen that, on entry, checks for a tapped push notification and asks for any of four
 * runtime permissions not yet granted. It then offers register, forgot-password and login actions.
 * Login puts both fields, each URL-encoded, as path segments of a GET to "/account/login/". The
 * reply arrives in onNetJSONObject, which stores the returned token under "ID" and switches to
 * MainActivity.
 */
package com.jx.smartlock.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jx.smartlock.R;
import com.jx.smartlock.util.PreferenceUtils;
import com.renvovio.libpush.PushManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public static String HTTP_ACCESS_TOKEN = "http_access_token";
    public static String HTTP_TOKEN_REFRESH_KEY = "http_access_token_refresh_key";
    public static String HTTP_TOKEN_ID = "http_access_token_id";
    public static String HTTP_TOKEN_TIME = "http_access_token_time";
    private EditText et_login_user;
    private EditText et_password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login);
    }

    @Override
    public void bindView() {
        // The shared title bar is hidden on this screen. The three text views route their taps to
        // onClick below.
        setTitleLayoutVisiable(false);
        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);

        PushManager.checkNotificationClick(this);
        checkPermission();
    }

    /**
     * Collects each of the four permissions that is not yet granted and asks for all of them in
     * one request with code 0. For example, if only location and audio are missing, the request
     * holds those two. Returns true only when none were missing, and in that case no request is
     * made.
     */
    private boolean checkPermission() {
        ArrayList<String> pers = new ArrayList<>();
        boolean allGranted = true;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            pers.add(Manifest.permission.ACCESS_FINE_LOCATION);
            allGranted = false;
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
            pers.add(Manifest.permission.RECORD_AUDIO);
            allGranted = false;
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            pers.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            allGranted = false;
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)!=PackageManager.PERMISSION_GRANTED){
            pers.add(Manifest.permission.READ_PHONE_NUMBERS);
            allGranted = false;
        }

        if(!allGranted){
            ActivityCompat.requestPermissions(this, pers.toArray(new String[pers.size()]), 0);
        }

        return allGranted;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_regist:
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.tv_login:
                // A login request is sent only when both fields are non-empty; otherwise the tap
                // does nothing and shows no message.
                if(!TextUtils.isEmpty(et_login_user.getText().toString()) &&
                        !TextUtils.isEmpty(et_password.getText().toString())){

                    HashMap<String, String> map = new HashMap<>();
                    // Uri.encode escapes each value as a single path segment. A password
                    // containing "/" or a space becomes "%2F" or "%20" instead of splitting or
                    // breaking the path.
                    doGet("/account/login/"+Uri.encode(et_login_user.getText().toString())+"/"+Uri.encode(et_password.getText().toString()), map,"");
                }
                break;
        }
    }

    @Override
    public void onNetJSONObject(JSONObject jsonObject, String trxcode) {
        super.onNetJSONObject(jsonObject, trxcode);
        // Matching is by substring of the transaction code, so any response whose code contains
        // "account/login" reaches this branch.
        if(trxcode.contains("account/login")){
            try {
                // getString throws if "token" is absent. That lands in the catch below, which
                // prints the stack trace and leaves the user on this screen.
                String token = jsonObject.getString("token");
                PreferenceUtils.putString("ID", token);

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
