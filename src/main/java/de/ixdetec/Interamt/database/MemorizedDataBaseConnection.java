/*
 * Stores memorized job offers in a local SQLite table keyed by offer id, holding employer, title,
 * deadline as epoch milliseconds and a viewed flag. SQLiteOpenHelper creates the table on first
 * open; on a version change it drops and recreates the table, discarding stored offers. Writers
 * open the database, change it and close it. Readers map cursor columns by position back into
 * MemorizedJobOffer objects, so their indices depend on the column order in createTable.
 */
package de.ixdetec.Interamt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.ixdetec.Interamt.model.MemorizedJobOffer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MemorizedDataBaseConnection extends SQLiteOpenHelper {
    private static final String TAG = "MDBConnection";
    private static final String DATABASE_NAME = "memorizedjobopenings.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "memorizedOpenings";

    private static final String KEY_ID = "id";
    private static final String KEY_EMPLOYER = "employer";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DEADLINE = "deadline";
    private static final String KEY_VIEWED = "viewed_once";

    public MemorizedDataBaseConnection(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase) {
        // The readers' indices 0 to 4 rely on this column order: id, employer, title, deadline,
        // viewed flag.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_EMPLOYER + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_DEADLINE + " INTEGER,"
                + KEY_VIEWED + " INTEGER"
                + ")");

    }

    public void addMemorizedJobOpening(MemorizedJobOffer opening) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        ContentValues values = new ContentValues();
        // The id is the primary key, so adding an offer that is already stored makes insert fail
        // and return -1, leaving the existing row unchanged.
        values.put(KEY_ID, opening.getId());
        values.put(KEY_EMPLOYER, opening.getEmployer());
        values.put(KEY_TITLE, opening.getTitle());
        // Stored as epoch milliseconds, which the readers turn back into the same instant with new
        // Date(cursor.getLong(3)).
        values.put(KEY_DEADLINE, opening.getDeadlineDate().getTime());
        values.put(KEY_VIEWED, opening.isViewedOnce());

        // This pattern only formats the debug log line; storage does not use it.
        Log.d(TAG, "Deadline date upon store: " + format.format(opening.getDeadlineDate().getTime()));
        sqLiteDatabase.insert(TABLE_NAME, null, values);
        sqLiteDatabase.close();
    }

    public MemorizedJobOffer getMemorizedJobOpening(int id) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Matches on the primary key, so at most one row can come back.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            MemorizedJobOffer memorizedJobOffer = new MemorizedJobOffer();

            // Column 0 is read as text and parsed back to int; this works because SQLite returns
            // an integer column as its decimal string.
            memorizedJobOffer.setId(Integer.parseInt(cursor.getString(0)));
            memorizedJobOffer.setEmployer(cursor.getString(1));
            memorizedJobOffer.setTitle(cursor.getString(2));
            memorizedJobOffer.setDeadlineDate(new Date(cursor.getLong(3)));
            // addMemorizedJobOpening writes true as 1 and false as 0.
            boolean viewedOnce = cursor.getInt(4) != 0;
            memorizedJobOffer.setViewedOnce(viewedOnce);

            cursor.close();

            return memorizedJobOffer;
        }

        cursor.close();
        // Null means the id is not memorized, so callers have to check for it.
        return null;
    }


    public List<MemorizedJobOffer> getAllMemorizedJobOpenings() {
        List<MemorizedJobOffer> memorizedJobOfferList = new ArrayList<>();

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // An empty table skips the loop, and the method returns an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                MemorizedJobOffer memorizedJobOffer = new MemorizedJobOffer();
                memorizedJobOffer.setId(Integer.parseInt(cursor.getString(0)));
                memorizedJobOffer.setEmployer(cursor.getString(1));
                memorizedJobOffer.setTitle(cursor.getString(2));
                memorizedJobOffer.setDeadlineDate(new Date(cursor.getLong(3)));
                // Same mapping as in getMemorizedJobOpening: a stored 1 reads as viewed.
                boolean viewedOnce = cursor.getInt(4) != 0;
                memorizedJobOffer.setViewedOnce(viewedOnce);

                Log.d(TAG, "Deadline date upon retrieval: " + format.format(memorizedJobOffer.getDeadlineDate().getTime()));
                memorizedJobOfferList.add(memorizedJobOffer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return memorizedJobOfferList;
    }

    public void deleteMemorizedJobOpening (MemorizedJobOffer opening) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Deletion goes by id only, so the passed offer's other fields are ignored; an id that is
        // not stored deletes nothing.
        sqLiteDatabase.delete(TABLE_NAME, KEY_ID + " = ?", new String[] {String.valueOf(opening.getId())});
        sqLiteDatabase.close();
    }

    public void clearDataBase() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Dropping and recreating the table removes every offer while keeping the database file
        // and its version.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(sqLiteDatabase);
    }
}
