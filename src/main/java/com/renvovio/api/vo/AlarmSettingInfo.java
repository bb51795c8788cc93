/*
 * Carries a device's alarm settings (motion and sound sensitivity, start and end time, and a
 * delay) and passes them through Android as a Parcelable. writeToParcel and the Parcel constructor
 * form a pair: the fields travel as byte, byte, long, long, byte. Both must keep that order,
 * because Parcel reads by position and a change on one side shifts every later value.
 */
package com.renvovio.api.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmSettingInfo implements Parcelable {
    /**
     * 移动侦测灵敏度
     */
    private byte motionSen;
    /**
     * 声音侦测灵敏度
     */
    private byte voiceSen;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 推出报警微调
     */
    private byte delay;

    /**
     * Leaves every field at zero.
     */
    public AlarmSettingInfo() {
    }

    public AlarmSettingInfo(byte motionSen, byte voiceSen, long startTime, long endTime, byte delay) {
        this.motionSen = motionSen;
        this.voiceSen = voiceSen;
        this.startTime = startTime;
        this.endTime = endTime;
        this.delay = delay;
    }

    public byte getMotionSen() {
        return motionSen;
    }

    public void setMotionSen(byte motionSen) {
        this.motionSen = motionSen;
    }

    public byte getVoiceSen() {
        return voiceSen;
    }

    public void setVoiceSen(byte voiceSen) {
        this.voiceSen = voiceSen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public byte getDelay() {
        return delay;
    }

    public void setDelay(byte delay) {
        this.delay = delay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(motionSen);
        parcel.writeByte(voiceSen);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeByte(delay);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances; newArray only
     * allocates an empty array.
     */
    public static final Parcelable.Creator<AlarmSettingInfo> CREATOR = new Parcelable.Creator<AlarmSettingInfo>() {
        @Override
        public AlarmSettingInfo createFromParcel(Parcel in) {
            return new AlarmSettingInfo(in);
        }

        @Override
        public AlarmSettingInfo[] newArray(int size) {
            return new AlarmSettingInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected AlarmSettingInfo(Parcel in) {
        motionSen = in.readByte();
        voiceSen = in.readByte();
        startTime = in.readLong();
        endTime = in.readLong();
        delay = in.readByte();
    }
}
