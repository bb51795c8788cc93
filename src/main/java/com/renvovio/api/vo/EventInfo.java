/*
 * Holds one alarm event reported by a device. The constructor decodes the Base64 image address and
 * splits the raw time string into a date part and a clock part. Both parts are kept alongside the
 * original string.
 */
package com.renvovio.api.vo;

import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备警告事件类
 */

public class EventInfo implements Serializable {
    /**
     * 事件发生的时间
     */
    private String time;
    /**
     * 事件类型
     */
    private String type;
    /**
     * 事件唯一识别码
     */
    private String event_guid;
    /**
     * 设备唯一识别码
     */
    private String uid;
    /**
     * 警告事件对应截图地址
     */
    private String imgUrl;
    /**
     * 该条记录在数据库中的id
     */
    private long id;

    private String TAG = "EventInfo>>";
    /**
     * 该条事件截取日期
     */
    private String date;
    private String timeWithoutDate;

    /**
     * An img that fails to decode is logged and leaves imgUrl null; trim strips whitespace around
     * the decoded text. time must not be null, because both splitters run a regex over it.
     */
    public EventInfo(long id, String uid, String event_guid, String type, String time, String img) {
        this.id = id;
        this.uid = uid;
        this.event_guid = event_guid;
        try {
            this.imgUrl = new String(Base64.decode(img,Base64.DEFAULT)).trim();
            Log.d(TAG, "EventInfo: "+this.imgUrl);
        }catch (Exception e){
            Log.e("EventInfo>>", "EventInfo: imgUrl error" );
        }
        this.time = time;
        this.type = type;
        date = getDateFromTime(time);
        timeWithoutDate = getTimeFromTime(time);
    }

    /**
     * Returns the first hh:mm:ss run, such as "12:30:05" from a full timestamp. If there is none,
     * the whole input comes back unchanged.
     */
    private String getTimeFromTime(String time) {
        Pattern pattern = Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher matcher = pattern.matcher(time);
        if (matcher.find()) {
            Log.d("EventInfo>>", "getTimeFromTime: " + matcher.group());
            time = matcher.group();
        }
        return time;
    }

    /**
     * Looks for a four-digit year, a month and a day joined by hyphens; without a match, the date
     * falls back to the raw time string.
     */
    private String getDateFromTime(String time) {
        Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        Matcher matcher = pattern.matcher(time);
        if (matcher.find()) {
            Log.d("EventInfo>>", "getTimeFromTime: " + matcher.group());
            time = matcher.group();
        }
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTimeWithoutDate() {
        return timeWithoutDate;
    }

    public String getEvent_guid() {
        return event_guid;
    }

    public void setEvent_guid(String event_guid) {
        this.event_guid = event_guid;
    }
}
