/*
 * Keeps a list of project sheet file names in a local SQLite database named iregand, in one table
 * of auto-assigned integer ids and file_name text. The Android open helper calls onCreate on first
 * open and onUpgrade when DATABASE_VERSION exceeds the stored version. Each public method opens
 * the database, does one insert, delete or query, and closes it.
 */
package com.example.benny.ireg.Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number triggers onUpgrade, which drops the table and so discards every stored
     * file name.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "iregand";
    private static final String TABLE_PROJECT_SHEET = "project_sheet";
    private static final String KEY_ID = "id";
    private static final String FILE_NAME = "file_name";
    private static final int INDEX_ID = 0;
    /**
     * These positions follow the column order in the CREATE statement, so SELECT * returns id
     * first and file_name second.
     */
    private static final int INDEX_FILE_NAME = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_PROJECT_SHEET + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + FILE_NAME + " TEXT "
                + ")";

        db.execSQL(CREATE_CONTACT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECT_SHEET);

        // Creating tables again
        onCreate(db);
    }

    public void addProjectSheet(String file_name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only file_name is set, and SQLite assigns the INTEGER PRIMARY KEY id. The column has no
        // unique constraint, so the same name can be stored twice.
        values.put(FILE_NAME, file_name);
        // Inserting Row
        db.insert(TABLE_PROJECT_SHEET, null, values);
        db.close(); // Closing database connection
    }

    public void deleteProjectSheet(String file_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose name equals file_name, which may be zero, one or several rows.
        db.delete(TABLE_PROJECT_SHEET, FILE_NAME + " = ?", new String[]{file_name});
        db.close();
    }

    public ArrayList<String> getProjectSheetNames() {
        ArrayList<String> listProjectSheet = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_PROJECT_SHEET;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, so the result list stays empty.
        if (cursor.moveToFirst()) {
            do {
                String fileName = cursor.getString(INDEX_FILE_NAME);
                listProjectSheet.add(fileName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listProjectSheet;
    }
}
