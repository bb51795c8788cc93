/*
 * Asks to delete messages with no callback, so both buttons only close it.
 */
package com.jx.smartlock.dialog;

import android.content.Context;

public class MessageDeleteDialog extends DeleteDialog {

    public MessageDeleteDialog(Context context) {
        super(context, "确定删除消息吗？");
    }
}
