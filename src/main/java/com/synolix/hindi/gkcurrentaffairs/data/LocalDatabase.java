/*
 * Opens the synolix.db SQLite database through a process-wide singleton and creates the
 * recommendations2 table from PACKAGE_COLUMNS. replaceRows swaps a table's whole content for a
 * JSON array of packages in one transaction. query returns rows as maps of strings. Writers and
 * readers share the one helper instance.
 */
package com.synolix.hindi.gkcurrentaffairs.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local store. The table recommendations2 keeps the store's study packages, a column a
 * key, features as their JSON text.
 */
public class LocalDatabase extends SQLiteOpenHelper {
    /**
     * This list drives both the CREATE TABLE text and the values copied in replaceRows, so the two
     * stay in step for these columns.
     */
    private static final String[] PACKAGE_COLUMNS = {"product_id", "name", "image", "image_2", "price_1",
            "price_2", "upto_percent", "href", "features", "description_for_tag"};
    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context, "synolix.db", null, 1);
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The join yields "product_id TEXT, name TEXT, ... description_for_tag", and the appended
        // " TEXT" types the last column. The result is ten TEXT columns followed by orders_count
        // INTEGER.
        db.execSQL("CREATE TABLE recommendations2 (" + TextUtils.join(" TEXT, ", PACKAGE_COLUMNS)
                + " TEXT, orders_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void replaceRows(String table, JSONArray packages) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // If any JSON element fails, the exception skips setTransactionSuccessful, so
            // endTransaction rolls back and the old rows survive.
            db.delete(table, null, null);
            for (int i = 0; i < packages.length(); i++) {
                JSONObject packageData = packages.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : PACKAGE_COLUMNS) {
                    // optString gives "" for a missing key and the JSON text for nested values, so
                    // features is stored as its array text.
                    values.put(column, packageData.optString(column));
                }
                // optInt yields 0 when the key is missing or not numeric.
                values.put("orders_count", packageData.optInt("orders_count"));
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Each row as a map from column to value; a negative limit means none. */
    public List<HashMap<String, String>> query(String table, String selection, String orderBy, int limit) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // Passing null for the columns selects all of them. The selection takes no arguments, so
        // any values must be written into it.
        Cursor cursor = getReadableDatabase().query(table, null, selection, null, null, null, orderBy,
                limit < 0 ? null : String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as text, so orders_count comes back as a string such as
                    // "30".
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
