/*
 * Records job opening ids in a one-column SQLite table capped at 200 entries. Each add inserts the
 * id and then trims the table. getAllVisitedJobOpenings returns every stored id as a list, the
 * form JobOpeningStatusViewBinder takes.
 */
package de.ixdetec.Interamt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VisitedDataBaseConnection extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "visitedjobopenings.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Upper bound on stored ids, enforced by trimDataBase after every insert.
     */
    private static final int DATABASE_MAX_SIZE = 200;

    public static final String VISITED_OPENINGS_TABLE = "visitedOpenings";
    private static final String KEY_ID = "id";

    public VisitedDataBaseConnection(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + VISITED_OPENINGS_TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VISITED_OPENINGS_TABLE);
        onCreate(sqLiteDatabase);
    }

    public void addVisitedJobOpening(Integer opening) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Ids are the primary key, so recording an id that is already stored makes insert fail and
        // return -1 while the existing row stays.
        values.put(KEY_ID, opening);

        sqLiteDatabase.insert(VISITED_OPENINGS_TABLE, null, values);
        sqLiteDatabase.close();

        trimDataBase(DATABASE_MAX_SIZE);
    }

    public List<Integer> getAllVisitedJobOpenings() {
        List<Integer> visitedOpeningIdList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + VISITED_OPENINGS_TABLE;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                visitedOpeningIdList.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return visitedOpeningIdList;
    }

    public void trimDataBase(int size) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Keeps the size largest ids and deletes the rest, e.g. with size 200 and 201 rows the
        // smallest id goes; the order is by id value, not by insertion time.
        String delQuery = "ID NOT IN (SELECT ID FROM " + VISITED_OPENINGS_TABLE + " ORDER BY " + KEY_ID + " DESC LIMIT " + size + ")";

        sqLiteDatabase.delete(VISITED_OPENINGS_TABLE, delQuery, null);
    }
}
