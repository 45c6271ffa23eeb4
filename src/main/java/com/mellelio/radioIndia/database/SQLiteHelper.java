/*
 * Keeps favourite stations in one SQLite table, with title and language together identifying a
 * station. addFavoriteFm inserts rows, checkWhetherFavoriteAdded reads the flag of the first
 * match, and deleteFavorite removes every match. getFavorites turns a language's rows back into
 * playable items through MediaIDHelper.createPlayableItem. Each call gets its database from the
 * helper, which creates the table on first use.
 */
package com.mellelio.radioIndia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaBrowserCompat;

import com.mellelio.radioIndia.utils.MediaIDHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite stations, keyed by title and language.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "radioIndia.db";
    /**
     * Raising this number makes onUpgrade drop the table, so every stored favourite is lost on
     * that upgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "favorite";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_MEDIA_ID = "media_id";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_IS_FAVORITE = "is_favorite";
    /**
     * Shared by the lookup and the delete so both match the same rows; the two placeholders take
     * title first, then language.
     */
    private static final String WHERE_TITLE_AND_LANGUAGE = KEY_TITLE + " = ? AND " + KEY_LANGUAGE + " = ?";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so several rows with the same title and
        // language can coexist.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + KEY_TITLE + " TEXT, " + KEY_IMAGE_URL + " TEXT, "
                + KEY_MEDIA_ID + " TEXT, " + KEY_LANGUAGE + " TEXT, " + KEY_IS_FAVORITE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    /**
     * Inserts without looking for an existing row for the same title and language.
     */
    public void addFavoriteFm(String title, String imageUrl, String mediaId, String language, int isFavorite) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_IMAGE_URL, imageUrl);
        values.put(KEY_MEDIA_ID, mediaId);
        values.put(KEY_LANGUAGE, language);
        values.put(KEY_IS_FAVORITE, isFavorite);
        getWritableDatabase().insert(TABLE_FAVORITE, null, values);
    }

    /**
     * The stored flag as a String, or null when the station is no favourite in that language.
     */
    public String checkWhetherFavoriteAdded(String title, String language) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, new String[]{KEY_IS_FAVORITE},
                WHERE_TITLE_AND_LANGUAGE, new String[]{title, language}, null, null, null);
        try {
            // getString on the INTEGER column returns its text, so a stored 1 reads back as "1".
            // With duplicate rows, the first row returned decides.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void deleteFavorite(String title, String language) {
        getWritableDatabase().delete(TABLE_FAVORITE, WHERE_TITLE_AND_LANGUAGE, new String[]{title, language});
    }

    /**
     * The favourites of a language as playable items, in the order they were added.
     */
    public List<MediaBrowserCompat.MediaItem> getFavorites(String language) {
        List<MediaBrowserCompat.MediaItem> favorites = new ArrayList<>();
        // Columns are read back by index in this projection's order: 0 title, 1 media id, 2 image
        // URL.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, new String[]{KEY_TITLE, KEY_MEDIA_ID, KEY_IMAGE_URL},
                KEY_LANGUAGE + " = ?", new String[]{language}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The stored media id becomes the stream URL argument; subtitle is null because
                // the table does not store one.
                favorites.add(MediaIDHelper.createPlayableItem(cursor.getString(0), null, cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }
}
