/*
 * Reads the categories chosen for the home screen from a local SQLite table, as ModelBase pairs of
 * category id and title. getAllData sorts by the autoincrement _id ascending, so the list follows
 * the order in which the rows were inserted.
 */
package com.talmevel.learning.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmevel.learning.model.ModelBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories chosen for posts by category on the home screen (id and title), kept in a local
 * SQLite table in the order they were chosen.
 */
public class SelectableCatDbController extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "selectable_category.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which clears every saved
     * choice.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "selectable_category";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CATEGORY_ID = "category_id";
    private static final String COLUMN_CATEGORY_TITLE = "category_title";

    public SelectableCatDbController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // category_id has no unique constraint, so the same category can appear in more than one
        // row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CATEGORY_ID + " INTEGER, "
                + COLUMN_CATEGORY_TITLE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public List<ModelBase> getAllData() {
        List<ModelBase> categoryList = new ArrayList<>();
        // "_id ASC" returns the oldest row first; rows with _id 1, 2 and 3 come back in that
        // order. An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC");
        while (cursor.moveToNext()) {
            // Uses the two-argument ModelBase constructor, so each entry holds only the id and the
            // title.
            categoryList.add(new ModelBase(
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY_TITLE))));
        }
        // Closed once all rows have been copied into the list.
        cursor.close();
        return categoryList;
    }
}
