/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.lorvavia.musickaraoke.utils;

public class TimeFormatter {

    public static String format(long time){

        int hour = (int)(time / 3600000);
        time = time % 3600000;
        int min = (int)time / 60000;
        // For example, 3,725,000 ms gives hour 1, remainder 125,000, min 2 and sec 5, so the
        // output is "01:02:05".
        int sec = (int)(time % 60000)/1000;

        String output = hour > 0 ? (hour < 10 ? "0" + hour + ":": hour + ":"): "";
        output += min < 10 ? "0" + min: "" + min;
        output += ":";
        output += sec < 10 ? "0" + sec : "" + sec;

        return output;
    }
}
