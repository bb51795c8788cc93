/*
 * Snapshot of a memory card's total capacity, free capacity and status code as three ints, taken
 * in that order by the constructor; nothing checks that free is at most total.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

public class SDCardVo implements Serializable {
    private int total;   //总容量
    private int free;    //剩余容量
    private int status;  //SD卡状态

    public SDCardVo(int total, int free, int status) {
        this.total = total;
        this.free = free;
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public int getFree() {
        return free;
    }

    public int getStatus() {
        return status;
    }
}
