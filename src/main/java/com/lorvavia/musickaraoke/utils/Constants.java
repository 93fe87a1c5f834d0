/*
 * Shared string constants for folder names, keys for stored and requested fields, and server
 * endpoints. All of them are mutable public statics, so an assignment anywhere changes the value
 * for every reader.
 */
package com.lorvavia.musickaraoke.utils;

import android.os.Environment;

public class Constants {

    public static String dataFolderName = "data";
    /**
     * Computed once at class load from the external storage root.
     */
    public static String recordingDir =Environment.getExternalStorageDirectory()+"/Kara_Recorded";
    public static String apostropheEntity = "&#39;";

    public static String lyricKey = "Lyric";
    public static String titleKey = "title";
    public static String artistKey = "artist";
    public static String durationKey = "duration";
    public static String fileNameKey = "file name";
    public static String sourceUrlKey = "source url";
    public static String recordingsKey = "recordings";
    public static String databaseVersionKey = "database version";
    public static String timeKey = "PARAM_1";
    /**
     * timeKey and packageKey name the first two fields that JsonRequest.build writes.
     */
    public static String packageKey = "PARAM_2";

    public static String serverUrl = "http://karaoke-server.example/getcate";

    public static String mirrorUrl = "http://home.karaoke-server.example/getcate";

    /**
     * Built from mirrorUrl at class load, so reassigning mirrorUrl later leaves this unchanged.
     */
    public static String rateUrl = mirrorUrl + "/r.php";
}
