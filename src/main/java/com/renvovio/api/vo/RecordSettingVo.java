/*
 * Pairs a recording mode byte with a recording duration; both are fixed at construction and only
 * read afterwards.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

public class RecordSettingVo implements Serializable {
    private byte mode;  //录像模式
    private int time;   //录像时长

    public RecordSettingVo(byte mode, int time) {
        this.mode = mode;
        this.time = time;
    }

    public byte getMode() {
        return mode;
    }

    public int getTime() {
        return time;
    }
}
