/*
 * Record of a device's latest online event, built from an id, the device uuid, a time in seconds,
 * a type and a textual time; only the uuid and the time are exposed, as getUid and getTimestamp.
 */
package com.renvovio.iviewssample.apconfig;

import java.io.Serializable;

/**
 * 设备最近一次上线记录
 */
public class OnlineVo implements Serializable {
    private long online_id;
    private String uuid;
    private long online_time;   //上线时间，秒
    private String online_type;
    private String actual_time;

    public OnlineVo(long online_id, String uuid, long online_time, String online_type, String actual_time) {
        this.online_id = online_id;
        this.uuid = uuid;
        this.online_time = online_time;
        this.online_type = online_type;
        this.actual_time = actual_time;
    }

    public String getUid() {
        return uuid;
    }

    public long getTimestamp() {
        // Returned exactly as stored, in seconds, not milliseconds.
        return online_time;
    }
}
