/*
 * Groups the data types of a recording-playback timeline: a listener for time changes that
 * receives a time string and a micros value, a Serializable recording segment with start, end,
 * size and type, and a helper that finds the local-calendar day containing a given moment.
 */
package com.renvovio.widget;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 录像回放时间轴的数据类型
 */
public class PlaybackView {

    public interface PlaybackViewListener {
        void onValueChanged(String time, long micros);

        void onVideoStart(String time, long micros);

        void onTouchDown(String time, long micros);
    }

    /**
     * 一段录像
     */
    public static class PlaybackVo implements Serializable {
        /**
         * startTime and endTime are kept as given; nothing here checks their unit or that end
         * follows start.
         */
        private long startTime;
        private long endTime;
        private long size;
        private byte type;

        public PlaybackVo(long startTime, long endTime, long size, byte type) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.size = size;
            this.type = type;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getSize() {
            return size;
        }

        public byte getType() {
            return type;
        }
    }

    /**
     * 某一时刻所在的那一天(本地时间)
     */
    public static class TimeAlgorithm {
        private long timeInMillis;

        public TimeAlgorithm(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }

        public long getTimeInMillis() {
            return timeInMillis;
        }

        public long getCurrentMinTimeInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            // Clears hour, minute, second and millisecond in the default time zone, giving that
            // day's midnight; for example, 14:30 on a day becomes 00:00 of the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }

        public long getCurrentMaxTimeInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getCurrentMinTimeInMillis());
            // Adds one calendar day rather than 24 hours, so a day with a daylight-saving change
            // still ends at the next midnight; subtracting 1 then gives 23:59:59.999 of the same
            // day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis() - 1;
        }
    }
}
