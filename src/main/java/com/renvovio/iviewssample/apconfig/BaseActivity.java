/*
 * Shared base for the AP configuration screens: keeps the screen on while the activity is resumed
 * and supplies the dialogs and navigation the subclasses call. The wait dialog is kept in
 * waitDialog and its text view in tvContent, so cancelTimeout and changeDialogContent act on the
 * latest one shown. The success and failure dialogs are local, closing on their own timer or
 * through their buttons.
 */
package com.renvovio.iviewssample.apconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvovio.iviewssample.R;

public class BaseActivity extends Activity {

    /**
     * ApListActivity declares its own instance field with this name, which hides this constant
     * inside that class.
     */
    public static final String AP_HEAD = "DingDing";
    private TextView tvContent;

    public AlertDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with clearFlags in onPause, so the screen stays on only while the activity is in
        // front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onBack(View view) {
        finish();
    }

    public void goToWifiSetting() {
        Intent iWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(iWifi);
    }

    /**
     * Sets RESULT_OK before finishing, so a screen that started this one for a result sees success
     * while ConfigWiFiActivity takes over.
     */
    public void goToConfigWifi() {
        Intent iCfg = new Intent(this, ConfigWiFiActivity.class);
        startActivity(iCfg);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing when no wait dialog has been shown yet; otherwise cancels the most recent one.
     */
    public void cancelTimeout() {
        if (waitDialog != null) {
            waitDialog.cancel();
        }
    }

    /**
     * Each call builds a new dialog and stores it in waitDialog, replacing any earlier reference.
     */
    public void showWaitDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyleDimDialog);
        waitDialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_normal, null);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        waitDialog.setCanceledOnTouchOutside(false);
        // Both branches return true, so every key, back included, is consumed and the dialog
        // closes only through cancelTimeout.
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return true;
                }
            }
        });
        // The custom layout is installed after show(), once the dialog window has been created.
        waitDialog.show();
        waitDialog.setContentView(view);
    }


    /**
     * Returns false and changes nothing until showWaitDialog has run at least once.
     */
    public boolean changeDialogContent(String content) {
        boolean result = false;
        if (tvContent != null) {
            tvContent.setText(content);
            result = true;

        }
        return result;
    }

    public void showConfigSuccessfulDialog(String strContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyleDimDialog);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_text_view_tip, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(strContent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
        // After 2000 ms the dialog is closed if it is still showing, and the activity finishes
        // with RESULT_OK; this Handler is bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                setResult(RESULT_OK);
                finish();

            }
        }, 2000);
    }


    public void showConnectApFailedDialog(String content) {
        // Any wait dialog is dismissed first, so the failure prompt does not appear on top of it.
        cancelTimeout();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyleDimDialog);
        final AlertDialog dialog = builder.create();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tip_with_confirm_cancel, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

        // Each button carries the dialog in its tag, and its click listener reads it back to close
        // it.
        btnCancel.setTag(dialog);
        btnConfirm.setTag(dialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = (AlertDialog) view.getTag();
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = (AlertDialog) view.getTag();
                // Confirm opens the system Wi-Fi settings before closing the prompt.
                goToWifiSetting();
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        if (!TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }

        dialog.setCanceledOnTouchOutside(false);
        // All keys are swallowed, so only the two buttons close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

}
