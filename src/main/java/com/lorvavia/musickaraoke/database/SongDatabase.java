/*
 * Reads and updates song rows in a SQLite file kept in the app's directory, and reads single
 * values from a second table keyed by id. A single shared instance is handed out by getInstance.
 * Every public method opens the database itself, runs one statement, and closes it again before
 * returning, so callers never manage the connection and no handle stays open between calls. Songs
 * are built with only the columns each query selects. The approved flag of a row is copied into
 * the song's favourite property.
 */
package com.lorvavia.musickaraoke.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvavia.musickaraoke.model.Song;
import com.lorvavia.musickaraoke.utils.AppDirectory;

import java.util.ArrayList;
import java.util.List;

public class SongDatabase {

    // Column names
    public static String idColumn = "_id";
    public static String titleColumn = "title";
    public static String artistColumn = "artist";
    public static String lyricsColumn = "lyrics";
    public static String lyricsPreviewColumn = "lyrics_preview";
    public static String distinctLyricsColumn = "distinct_lyrics";
    public static String genreColumn = "genre";
    public static String submittedByColumn = "submitted_by_fk";
    public static String dateAddedColumn = "date_added";
    public static String albumColumn = "album";
    public static String descriptionColumn = "description";
    public static String composerColumn = "composer";
    public static String createdByColumn = "createdBy";
    public static String sourceUrlColumn = "sourceUrl";
    public static String fileNameColumn = "fileName";
    public static String durationColumn = "duration";
    public static String isApprovedColumn = "is_approved";
    public static String viewsColumn = "views";

    public static String databaseFileName = "pro.home";
    public static String midisTable = "midis";
    public static String valueTable = "h";

    /**
     * Only the first caller's context is ever kept, because the constructor runs once per process.
     */
    private Context context;
    /**
     * Replaced by openDatabase on each public call and closed at the end of that same call.
     */
    private SQLiteDatabase database;
    private static SongDatabase instance;

    private SongDatabase(Context aContext) {
        context = aContext;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances. A context
     * passed after the first call is ignored.
     */
    public static synchronized SongDatabase getInstance(Context aContext) {
        if (instance == null) {
            instance = new SongDatabase(aContext);
        }
        return instance;
    }

    /**
     * Builds the path as the app directory plus "/" plus the file name and opens it read-write.
     * The open call can also create the file.
     */
    private void openDatabase() {
        this.database = this.context.openOrCreateDatabase(AppDirectory.getInstance(this.context).getDirectory()
                        + "/" + databaseFileName, SQLiteDatabase.OPEN_READWRITE,
                null);
    }

    private void closeDatabase() {
        this.database.close();
    }

    /**
     * Returns null when no row has this id. Otherwise it fills title, artist, duration, file name,
     * lyrics and the favourite flag. The flag is true only when is_approved equals exactly 1.
     */
    public Song getSong(int songId) {
        String query = "select " + titleColumn + ", " + artistColumn + ", " + fileNameColumn + ", " + durationColumn + ", " + lyricsColumn + ", " + isApprovedColumn + " from " + midisTable + " where " + idColumn + " = " + songId;
        openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        Song result = null;
        try {
            if (cursor.moveToFirst()) {
                result = new Song();
                result.setId(songId);
                // getColumnIndexOrThrow throws if a column is missing from the result, so the
                // select list and these reads must name the same columns.
                result.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(titleColumn)));
                result.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(artistColumn)));
                result.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(durationColumn)));
                result.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(fileNameColumn)));
                result.setLyrics(cursor.getString(cursor.getColumnIndexOrThrow(lyricsColumn)));
                result.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow(isApprovedColumn)) == 1);
            }
        } finally {
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Writes 1 for true and 0 for false, which are the only values the readers treat as approved
     * or not.
     */
    public void setApproved(int songId, boolean approved) {
        String updateQuery = "UPDATE " + midisTable + " SET " + isApprovedColumn + "=" + (approved ? 1 : 0) + " WHERE _id=" + songId;
        openDatabase();
        database.execSQL(updateQuery);
        closeDatabase();
    }

    /**
     * Returns every row sorted by title. File name and lyrics are not selected, so those fields
     * stay unset on these songs. An empty table gives an empty list, never null.
     */
    public List<Song> getAllSongs() {
        List<Song> result = new ArrayList<>();
        String query = "select " + idColumn + ", " + titleColumn + ", " + artistColumn + ", " + durationColumn + ", " + isApprovedColumn + " from " + midisTable + " order by title asc";
        openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on row one, so this loop reads a row
                // and then advances.
                while (!cursor.isAfterLast()) {
                    Song item = new Song();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                    item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(titleColumn)));
                    item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(artistColumn)));
                    item.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow(isApprovedColumn)) == 1);
                    item.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(durationColumn)));
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Same mapping as getAllSongs, but it keeps only rows with is_approved = 1 and sorts by
     * artist, then by title.
     */
    public List<Song> getApprovedSongs() {
        List<Song> result = new ArrayList<>();
        String query = "select " + idColumn + ", " + titleColumn + ", " + artistColumn + ", " + isApprovedColumn + ", " + durationColumn + " from " + midisTable + " WHERE " + isApprovedColumn + "=1 order by artist, title asc";
        openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Song item = new Song();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
                    item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(titleColumn)));
                    item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(artistColumn)));
                    item.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(durationColumn)));
                    item.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow(isApprovedColumn)) == 1);
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns null when the id has no row. The value is read as a string before the finally block
     * closes the cursor and the database.
     */
    public String getValueById(int id) {
        String query = "select " + idColumn + ", value" + " from " + valueTable + " where " + idColumn  + " = " + id;
        openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        } finally {
            cursor.close();
            closeDatabase();
        }
    }
}
