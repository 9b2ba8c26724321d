/*
 * Runnable that handles the category response fetched during the splash and decides where the app
 * goes next. When the response has categories, it stores each one in the local database and hands
 * the response to Splash.handleResponse once the last one is stored. It inserts every category on
 * a first run and otherwise updates or inserts each one by category_id. A response with no
 * categories but some videos goes straight to handleResponse. Anything else opens MainActivity.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import app.listeners.models.Category;
import app.listeners.models.CategoryResponse;
import app.listeners.database.CategoryDatabase;
import app.listeners.database.CategoryRepository;

import eldetor.gana.cgsong.MainActivity;
import eldetor.gana.cgsong.Splash;

import java.util.Objects;

import retrofit2.Response;

public final class SplashResponseTask implements Runnable {
    public final Response<CategoryResponse> response;
    public final String isFirst;
    public final Splash splash;

    public SplashResponseTask(Response<CategoryResponse> response, String isFirst, Splash splash) {
        this.response = response;
        this.isFirst = isFirst;
        this.splash = splash;
    }

    @Override
    public final void run() {
        CategoryResponse categoryResponse = this.response.body();
        // Retrofit's body() is null for a non-2xx response; that goes to MainActivity like the
        // empty case below.
        if (categoryResponse != null && categoryResponse.category_data.size() != 0) {
            Log.d("orlin", "isFirst: ");
            // Only the exact string "1" counts as a first run; null or any other value takes the
            // update-or-insert path.
            if ("1".equals(this.isFirst)) {
                Log.d("orlin", "getData: ");
                int size = categoryResponse.category_data.size();
                for (int i = 0; i < size; i++) {
                    Log.d("orlin", "getStartData: ");
                    this.splash.categoryRepository.insertCategory(categoryResponse.category_data.get(i));
                    // handleResponse runs once, after the last category is inserted; for example,
                    // with 3 categories it fires at i == 2, after all three are stored.
                    if (categoryResponse.category_data.size() - 1 == i) {
                        Log.d("orlin", "getEndData: ");
                        Splash.handleResponse(this.splash, categoryResponse, this.isFirst);
                    }
                }
            } else {
                // Update categories already stored, insert the new ones
                int size = categoryResponse.category_data.size();
                for (int i = 0; i < size; i++) {
                    CategoryRepository repository = this.splash.categoryRepository;
                    String categoryId = categoryResponse.category_data.get(i).category_id;
                    SQLiteOpenHelper helper = CategoryDatabase.Companion.getInstance(repository.context);
                    // Throws NullPointerException if no database helper is returned, ending this
                    // run before any query.
                    Objects.requireNonNull(helper);
                    SQLiteDatabase readableDatabase = helper.getReadableDatabase();
                    boolean exists;
                    Cursor cursor = null;
                    try {
                        // Builds "SELECT * FROM category_list WHERE category_id=?", with the id
                        // bound as an argument rather than spliced into the SQL text.
                        String query = String.format("SELECT * FROM %s WHERE %s=?", "category_list", "category_id");
                        cursor = readableDatabase.rawQuery(query, new String[]{categoryId});
                        // The category exists only if the cursor has a first row; an empty result
                        // gives false.
                        exists = cursor != null && cursor.moveToFirst();
                    } catch (Exception e) {
                        Log.e("TAG", "Exception: " + e.getMessage());
                        Toast.makeText(repository.context, "Operation failed", Toast.LENGTH_SHORT).show();
                        // A failed lookup treats the category as new, so it falls through to an
                        // insert.
                        exists = false;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // The cursor and the read handle are closed on every path before the write
                        // below opens the database again.
                        readableDatabase.close();
                    }
                    if (exists) {
                        CategoryRepository updateRepository = this.splash.categoryRepository;
                        Category category = categoryResponse.category_data.get(i);
                        SQLiteOpenHelper writeHelper = CategoryDatabase.Companion.getInstance(updateRepository.context);
                        Objects.requireNonNull(writeHelper);
                        SQLiteDatabase writableDatabase = writeHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("category_id", category.category_id);
                        values.put("title", category.title);
                        values.put("position", category.position);
                        values.put("is_active", category.is_active);
                        values.put("is_deleted", category.is_deleted);
                        try {
                            // Overwrites the five columns only on rows with this category_id; a
                            // SQLiteException is logged and shown, and the loop carries on with
                            // the next category.
                            writableDatabase.update("category_list", values, "category_id = ? ", new String[]{category.category_id});
                        } catch (SQLiteException e) {
                            Log.e("TAG", "Exception: " + e.getMessage());
                            Toast.makeText(updateRepository.context, "Operation failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        } finally {
                            writableDatabase.close();
                        }
                    } else {
                        this.splash.categoryRepository.insertCategory(categoryResponse.category_data.get(i));
                    }
                    // Same rule as the first-run loop: hand off only after the final category has
                    // been updated or inserted.
                    if (categoryResponse.category_data.size() - 1 == i) {
                        Splash.handleResponse(this.splash, categoryResponse, this.isFirst);
                    }
                }
            }
        } else if (categoryResponse != null && categoryResponse.video_data.size() != 0) {
            // No categories but some videos: storage is skipped and the response is passed on
            // directly.
            Splash.handleResponse(this.splash, categoryResponse, this.isFirst);
        } else {
            // No body, or both lists empty: open MainActivity and finish the splash so it doesn't
            // stay on the back stack.
            this.splash.startActivity(new Intent(this.splash, MainActivity.class));
            this.splash.finish();
        }
    }

}
