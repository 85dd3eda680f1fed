/*
 * Formats the time left until 23:59:59 as zero-padded hh:mm:ss text, starting from a clock time.
 */
package com.minovex.common.share;

/**
 * 格式化倒计时文案
 */
public class CountdownFormatter {

    /**
     * Each field is subtracted from its maximum, so inputs are expected in clock ranges; for
     * example 22, 30, 15 gives 1, 29, 44 and the text 01:29:44.
     */
    public static StringBuilder formatCountdown(int hour, int minute, int second) {
        hour = 23 - hour;
        minute = 59 - minute;
        second = 59 - second;
        StringBuilder sb = new StringBuilder();
        if(hour < 10){
            sb.append("0");
        }
        sb.append(hour).append(":");
        if(minute < 10){
            sb.append("0");
        }
        sb.append(minute).append(":");
        if(second < 10){
            sb.append("0");
        }
        sb.append(second);
        return sb;
    }
}
