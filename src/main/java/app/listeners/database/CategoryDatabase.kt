/*
 * SQLiteOpenHelper for category_video.db at schema version 1. It creates both tables when the file
 * is first opened. The companion hands out one helper tied to the application context, which
 * CategoryRepository fetches for every read and write.
 */
package app.listeners.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite database: category_list and video_list, booleans stored as 0/1.
 */
class CategoryDatabase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "category_video.db", null, 1) {

    /**
     * Neither table declares a key or unique constraint, so uniqueness of youtube_video_id depends
     * on callers, such as Splash updating before it inserts.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE category_list (category_id TEXT, title TEXT, position INTEGER, " +
                "is_active INTEGER, is_deleted INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE video_list (categories TEXT, youtube_video_id TEXT, title TEXT, " +
                "youtube_title TEXT, youtube_default_thumb TEXT, is_active INTEGER, is_featured INTEGER, " +
                "is_deleted INTEGER, position INTEGER, featured_position INTEGER, " +
                "is_fav_flag INTEGER DEFAULT 0, is_fav_position INTEGER DEFAULT 0)"
        )
    }

    /**
     * At version 1 this is never reached. Raising the version passed to the constructor makes it
     * run on existing files, where it changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var instance: CategoryDatabase? = null

        // One helper for the running application.
        @Synchronized
        fun getInstance(context: Context): CategoryDatabase? {
            val app = context.applicationContext
            // The comparison is by identity, so a new helper is built only on the first call or if
            // the application context object differs. Within one process that means one helper.
            if (instance?.appContext !== app) {
                instance = CategoryDatabase(app)
            }
            return instance
        }
    }
}
