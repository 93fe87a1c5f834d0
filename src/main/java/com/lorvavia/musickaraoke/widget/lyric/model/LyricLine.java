/*
 * Plain holder for one lyric line's text and its integer time, which LyricView divides by five
 * when matching progress.
 */
package com.lorvavia.musickaraoke.widget.lyric.model;

public class LyricLine {
    private String text;
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
