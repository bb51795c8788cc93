/*
 * Full-screen incoming-call screen for a doorbell push. It reads the PushInfo and notification id
 * from its Intent and shows the push's message and alert. Either button cancels that notification
 * and closes the screen; answering first opens DeviceActivity with the push's uid.
 */
package com.renvovio.iviewssample;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jx.smartlock.ui.DeviceActivity;
import com.renvovio.api.PushInfoManager;
import com.renvovio.libpush.api.PushInfo;

/**
 * 门铃呼叫来电界面
 */
public class CallRingingActivity extends Activity implements View.OnClickListener {
    private PushInfo pushInfo;
    private int notifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the ringing screen wake the display and appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_call_ringing);
        pushInfo = (PushInfo) getIntent().getSerializableExtra("pushInfo");
        // Defaults to -1 when the Intent carries no id; onClick still cancels with that value.
        notifyId = getIntent().getIntExtra(PushInfoManager.EXTRA_NOTIFY_ID, -1);
        // Without a PushInfo there is nothing to show, so the screen closes before any button
        // listener is attached.
        if (pushInfo == null) {
            finish();
            return;
        }
        TextView tvCaller = (TextView) findViewById(R.id.tv_caller);
        tvCaller.setText(pushInfo.getMessage() + "\n" + pushInfo.getAlert());
        findViewById(R.id.btn_answer).setOnClickListener(this);
        findViewById(R.id.btn_hangup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both buttons cancel the notification first, so it disappears whether the call is
        // answered or declined.
        manager.cancel(notifyId);
        if (view.getId() == R.id.btn_answer) {//接听，打开设备实时画面
            Intent iLive = new Intent(CallRingingActivity.this, DeviceActivity.class);
            iLive.putExtra("uid", pushInfo.getUid());
            startActivity(iLive);
        }
        finish();
    }
}
