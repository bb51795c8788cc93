package com.jx.smartlock.dialog;

import android.content.Context;

public class MemberDeleteDialog extends DeleteDialog {

    public MemberDeleteDialog(Context context) {
        super(context, "确定删除该成员吗？");
    }
}
