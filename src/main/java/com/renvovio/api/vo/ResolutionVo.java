/*
 * Holds a resolution code and a reserved byte, both set once in the constructor and read through
 * getters; no range is checked.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

public class ResolutionVo implements Serializable {
    private byte resolution;
    private byte reserved;

    public ResolutionVo(byte resolution, byte reserved) {
        this.resolution = resolution;
        this.reserved = reserved;
    }

    public byte getResolution() {
        return resolution;
    }

    public byte getReserved() {
        return reserved;
    }
}
