/*
 * Carries one downloaded chunk of a recording: the container format flag, the recording's time
 * span, the total size, where this chunk sits and its block number, plus the chunk bytes. The
 * offset is the only value that can change after construction.
 */
package com.renvovio.api.vo;

import java.io.Serializable;

/**
 * 录像文件下载的一个数据块
 */
public class FileVo implements Serializable {
    /**
     * Possible values for flag; the constructor does not check that flag is one of them.
     */
    public static final byte FLAG_MKV = 1;
    public static final byte FLAG_MOV = 2;
    public static final byte FLAG_AVI = 3;
    private byte flag;          //文件格式
    private long startTime;
    private long endTime;
    private int totalSize;
    private int offset;
    private int blockNum;
    private byte type;
    private byte[] current;     //本块数据

    public FileVo(byte flag, long startTime, long endTime, int totalSize, int offset, int blockNum, byte type, byte[] current) {
        this.flag = flag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalSize = totalSize;
        this.offset = offset;
        this.blockNum = blockNum;
        this.type = type;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getCurrent.
        this.current = current;
    }

    public byte getFlag() {
        return flag;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Lets a holder move the chunk's position after it is built.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public byte[] getCurrent() {
        return current;
    }
}
