// Stand-in for the vendor push library: one push message (from its JSON fields type, alert, message, uid).
package com.renvovio.libpush.api;

import java.io.Serializable;

public class PushInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String type;
    private final String alert;
    private final String message;
    private final String uid;

    public PushInfo(String type, String alert, String message, String uid) {
        this.type = type;
        this.alert = alert;
        this.message = message;
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getAlert() {
        return alert;
    }

    public String getMessage() {
        return message;
    }

    public String getUid() {
        return uid;
    }
}
