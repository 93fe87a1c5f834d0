/*
 * Plain holder for one song row: one getter and one setter for each field, with no checks or
 * defaults beyond Java's zero, null and false. The code that reads or writes the table fills it
 * and decides what each value means.
 */
package com.lorvavia.musickaraoke.model;

/**
 * One row of the song table. The favourite flag is stored in the is_approved column.
 */
public class Song {
    private int id;
    private String title;
    private String artist;
    /**
     * Kept as text, so any sorting or arithmetic on durations has to parse it first.
     */
    private String duration;
    private String fileName;
    private String lyrics;
    /**
     * Set only through setFavourite; it starts false, as does every new Song.
     */
    private boolean favourite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Minutes and seconds, for example "3:25".
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
