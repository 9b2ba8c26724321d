/*
 * Data access for the two tables, built on CategoryDatabase's shared helper. Writes map Category
 * and Song fields to ContentValues column by column. The favourite columns are written only by
 * setFavourite, so backend updates never overwrite them. Reads go through querySongs, which turns
 * each cursor row back into a Song, mapping 0/1 columns to booleans.
 */
package app.listeners.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.listeners.models.Category;
import app.listeners.models.Song;

import java.util.ArrayList;

/**
 * Reads and writes category_list and video_list. Each call opens the database through the
 * helper and closes it again.
 */
public final class CategoryRepository {
    public final Context context;

    public CategoryRepository(Context context) {
        this.context = context;
    }

    /**
     * All writes obtain the database here and close it in their own finally blocks.
     */
    private SQLiteDatabase writable() {
        return CategoryDatabase.Companion.getInstance(context).getWritableDatabase();
    }

    public void insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("category_id", category.category_id);
        values.put("title", category.title);
        values.put("position", category.position);
        values.put("is_active", category.is_active);
        values.put("is_deleted", category.is_deleted);
        SQLiteDatabase db = writable();
        try {
            // A failed insert is signalled only by insert's -1 return value, which is not read
            // here. The close below runs either way.
            db.insert("category_list", null, values);
        } finally {
            db.close();
        }
    }

    // Every column but the favourite ones, which belong to this device.
    private static ContentValues videoValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("categories", song.categories);
        values.put("youtube_video_id", song.youtubeVideoId);
        values.put("title", song.title);
        values.put("youtube_title", song.youtubeTitle);
        values.put("youtube_default_thumb", song.youtubeDefaultThumb);
        values.put("is_active", song.isActive);
        values.put("is_featured", song.isFeatured);
        values.put("is_deleted", song.isDeleted);
        values.put("position", song.position);
        values.put("featured_position", song.featuredPosition);
        return values;
    }

    public void insertVideo(Song song) {
        SQLiteDatabase db = writable();
        try {
            db.insert("video_list", null, videoValues(song));
        } finally {
            db.close();
        }
    }

    // Updates the stored video with the same youtube_video_id, keeping its favourite columns;
    // returns the number of rows updated.
    public int updateVideo(Song song) {
        SQLiteDatabase db = writable();
        try {
            // The value 0 means no stored row has that id; Splash then inserts the song. If
            // duplicate rows share the id, all of them are updated.
            return db.update("video_list", videoValues(song), "youtube_video_id = ?", new String[]{song.youtubeVideoId});
        } finally {
            db.close();
        }
    }

    // Sets a favourite on top of the others (highest is_fav_position), or clears it.
    public void setFavourite(String youtubeVideoId, boolean favourite) {
        SQLiteDatabase db = writable();
        try {
            if (favourite) {
                // The subquery takes the maximum over the whole table, so cleared and
                // never-favourited rows count as 0. For example, with positions 1 and 4 in use,
                // the new favourite gets 5. Gaps left by clearing are never compacted, and
                // ordering still holds. IFNULL covers a MAX of NULL.
                db.execSQL("UPDATE video_list SET is_fav_flag = 1, is_fav_position = "
                        + "(SELECT IFNULL(MAX(is_fav_position), 0) + 1 FROM video_list) WHERE youtube_video_id = ?",
                        new Object[]{youtubeVideoId});
            } else {
                // Resetting the position to 0 also stops the old value from raising the next MAX.
                db.execSQL("UPDATE video_list SET is_fav_flag = 0, is_fav_position = 0 WHERE youtube_video_id = ?",
                        new Object[]{youtubeVideoId});
            }
        } finally {
            db.close();
        }
    }

    // Active, not deleted videos whose categories list holds categoryId, by position.
    public ArrayList<Song> getVideosByCategory(String categoryId) {
        // Wrapping in commas and removing spaces turns "3, 17" into ",3,17,", so the pattern
        // "%,3,%" matches only a whole id and never "13". A % or _ inside categoryId acts as a
        // LIKE wildcard.
        return querySongs("SELECT * FROM video_list WHERE (',' || REPLACE(categories, ' ', '') || ',') LIKE ? "
                + "AND is_active = 1 AND is_deleted = 0 ORDER BY position", "%," + categoryId + ",%");
    }

    // Favourite videos, newest favourite first.
    public ArrayList<Song> getFavouriteVideos() {
        // Unlike the category query, this one does not filter on is_active or is_deleted.
        return querySongs("SELECT * FROM video_list WHERE is_fav_flag = 1 ORDER BY is_fav_position DESC");
    }

    /**
     * Columns are looked up by name, so a missing column throws IllegalArgumentException. Only a
     * stored 1 reads as true. The cursor is closed by try-with-resources before the finally block
     * closes the database.
     */
    private ArrayList<Song> querySongs(String sql, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        SQLiteDatabase db = CategoryDatabase.Companion.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                songs.add(new Song(
                        cursor.getString(cursor.getColumnIndexOrThrow("categories")),
                        cursor.getString(cursor.getColumnIndexOrThrow("youtube_video_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("youtube_title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("youtube_default_thumb")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_active")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_featured")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("position")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("featured_position")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_fav_flag")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_fav_position"))));
            }
        } finally {
            db.close();
        }
        return songs;
    }
}
