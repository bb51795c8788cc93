/*
 * Asks whether to remove a member; the caller's callback runs on confirm.
 */
package com.jx.smartlock.dialog;

import android.content.Context;

public class MemberDeleteDialog extends DeleteDialog {

    public MemberDeleteDialog(Context context, Runnable onConfirm) {
        super(context, "确定删除该成员吗？", onConfirm);
    }
}
