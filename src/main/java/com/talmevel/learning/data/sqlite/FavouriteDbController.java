/*
 * Stores bookmarked posts in a local SQLite table and reads them back as ModelBase objects. Each
 * insert adds a row with an autoincrement _id. getAllData sorts by that _id descending, so the
 * latest insert comes first. Rows are removed by post id or all at once. Inserting a post id that
 * is already present adds a second row, and deleteFav then removes both rows.
 */
package com.talmevel.learning.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmevel.learning.model.ModelBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarked posts, kept in a local SQLite table; the latest bookmark comes first.
 */
public class FavouriteDbController extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favourite.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which loses every saved
     * bookmark.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "favourite";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_POST_ID = "post_id";
    private static final String COLUMN_POST_IMAGE = "post_image";
    private static final String COLUMN_POST_TITLE = "post_title";
    private static final String COLUMN_POST_DATE = "post_date";
    private static final String COLUMN_POST_CATEGORY = "post_category";

    public FavouriteDbController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id serves only for ordering. Posts are matched by post_id, which has no unique
        // constraint.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_POST_ID + " INTEGER, "
                + COLUMN_POST_IMAGE + " TEXT, "
                + COLUMN_POST_TITLE + " TEXT, "
                + COLUMN_POST_DATE + " TEXT, "
                + COLUMN_POST_CATEGORY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away every stored row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long insertData(int postId, String imageUrl, String title, String date, String category) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_ID, postId);
        values.put(COLUMN_POST_IMAGE, imageUrl);
        values.put(COLUMN_POST_TITLE, title);
        values.put(COLUMN_POST_DATE, date);
        values.put(COLUMN_POST_CATEGORY, category);
        // Returns the new row's _id, or -1 when SQLite fails to insert the row.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public List<ModelBase> getAllData() {
        List<ModelBase> favouriteList = new ArrayList<>();
        // With null columns and a null selection, every column and every row is read. "_id DESC"
        // puts the newest row first; for example, rows with _id 1, 2 and 3 come back as 3, 2, 1.
        // An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " DESC");
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column name changes without the table being
            // rebuilt.
            favouriteList.add(new ModelBase(
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POST_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_IMAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_TITLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_DATE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_CATEGORY))));
        }
        // Closed after every row has been copied into the list, which releases the cursor's
        // memory.
        cursor.close();
        return favouriteList;
    }

    public void deleteFav(int postId) {
        // Deletes by post_id, so every row of that post goes, including any duplicates. The id is
        // passed as a bound argument.
        getWritableDatabase().delete(TABLE_NAME, COLUMN_POST_ID + " = ?", new String[]{String.valueOf(postId)});
    }

    public void deleteAllFav() {
        // A null where clause deletes all rows. The table remains, and so does its AUTOINCREMENT
        // counter, so new rows keep getting higher _ids.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
