/*
 * Untitled confirmation dialog with a message and two buttons; either button closes it, and the
 * confirm button first runs the optional callback. The subclasses shown here only choose the
 * message text and the callback.
 */
package com.jx.smartlock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jx.smartlock.R;

/**
 * 删除确认对话框: 确定和取消都关闭它, 确定时先执行 onConfirm (若有)
 */
class DeleteDialog extends Dialog implements View.OnClickListener {
    private final String message;
    private final Runnable onConfirm;

    DeleteDialog(Context context, String message) {
        // With no callback, confirm and cancel both just close the dialog.
        this(context, message, null);
    }

    DeleteDialog(Context context, String message, Runnable onConfirm) {
        super(context);
        this.message = message;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        if (v.getId() == R.id.tv_dialog_confirm && onConfirm != null) {
            onConfirm.run();
        }
        dismiss();
    }
}
