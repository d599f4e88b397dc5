/*
 * Defines the SQLite table that stores tracks and wraps queries, inserts, updates and deletes on
 * it as static helpers that take the open database. Rows are keyed by an autoincrement id but kept
 * unique by track_id, so inserting a track whose track_id already exists replaces the old row.
 * convertToStandardTrack turns a query cursor into StandardTrack objects in row order. It reads
 * every column except the internal id and the file path.
 */
package com.evtelio.dj_core.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtelio.dj_core.models.StandardTrack;

public class TracksTable {
    private static final String NAME = "tracks";
    /**
     * The ON CONFLICT REPLACE clause makes an insert with a duplicate track_id delete the existing
     * row and add the new one, which then gets a fresh id.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE " + NAME +
                                                    "("+Columns.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                                                    Columns.TRACK_ID+"  TEXT NOT NULL, " +
                                                    Columns.TRACK_NAME+" TEXT NOT NULL, " +
                                                    Columns.DESCRIPTION+" TEXT NOT NULL, " +
                                                    Columns.FILE_PATH+" TEXT NOT NULL, "+
                                                    Columns.TRACK_URL+" TEXT NOT NULL, " +
                                                    Columns.IMAGE_URL+" TEXT, " +
                                                    "UNIQUE (" + Columns.TRACK_ID+ ") ON CONFLICT REPLACE);";


    /**
     * Column names for building ContentValues and selections. The row id is private, so outside
     * code can only address tracks by track_id.
     */
    public static final class Columns{

        private static final String ID = "id";
        public static final String TRACK_ID = "track_id";
        public static final String TRACK_NAME = "track_name";
        public static final String DESCRIPTION = "description";
        public static final String TRACK_URL = "track_url";
        public static final String FILE_PATH = "file_path";
        public static final String IMAGE_URL = "image_url";
    }

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(CREATE_STATEMENT);
    }

    /**
     * Drops the tracks table if present; the version numbers are not read.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        database.execSQL("DROP TABLE IF EXISTS tracks");
    }

    public static StandardTrack [] convertToStandardTrack(Cursor cursor){
        // The array is sized from the row count, and each row is written at its cursor position,
        // so element i matches row i.
        StandardTrack [] tracks = new StandardTrack[cursor.getCount()];
        // Rewinds to before the first row so the loop covers every row, even if the cursor was
        // already read.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()){
            String trackId = cursor.getString(cursor.getColumnIndex(Columns.TRACK_ID));
            String trackName = cursor.getString(cursor.getColumnIndex(Columns.TRACK_NAME));
            String trackDescription = cursor.getString(cursor.getColumnIndex(Columns.DESCRIPTION));
            String trackUrl = cursor.getString(cursor.getColumnIndex(Columns.TRACK_URL));
            String imageUrl = cursor.getString(cursor.getColumnIndex(Columns.IMAGE_URL));

            Log.d("DownloadStuff", "Creating track with ID: "+trackId+" name: "+trackName+" url: "+trackUrl+" image url: "+imageUrl);
            tracks[cursor.getPosition()] = new StandardTrack(trackId, trackName, trackDescription, trackUrl, imageUrl);
        }
        return tracks;
    }

    /** DATABASE METHODS **/

    public static Cursor getTracks(SQLiteDatabase database){
        // A null projection and selection return every column of every row, in no set order.
        return database.query(NAME, null, null, null, null, null, null);
    }

    public static Cursor getTrack(SQLiteDatabase database, String id){
        // The id is bound to the ? placeholder rather than joined into the SQL, so its characters
        // are matched literally.
        return database.query(NAME, null,  Columns.TRACK_ID +" = ?", new String []{ id }, null, null, null);
    }

    /**
     * Returns the new row id, or -1 if SQLite reports an error.
     */
    public static long insert(SQLiteDatabase database, ContentValues values){
        return database.insert(NAME, null, values);
    }

    /**
     * Returns the number of rows changed. The selection may use ? placeholders filled from
     * selectionArgs.
     */
    public static int updateTracks(SQLiteDatabase database, ContentValues values, String selection, String[] selectionArgs){
        return database.update(NAME, values, selection, selectionArgs);
    }

    public static int updateTrack(SQLiteDatabase database, ContentValues values, String id){
        return updateTracks(database, values, Columns.TRACK_ID + " = ?", new String[]{id});
    }

    public static int deleteTracks(SQLiteDatabase database, String selection, String[]selectionArgs){
        return database.delete(NAME, selection, selectionArgs);

    }

    public static int deleteTrack(SQLiteDatabase database, String id){
        return deleteTracks(database, Columns.TRACK_ID + " = ?", new String[]{id});
    }

    public static int deleteAll(SQLiteDatabase database){
        // A null selection deletes every row, and the number of rows removed is returned.
        return deleteTracks(database, null, null);
    }

    /** END DATABASE METHODS **/
}
