/*
 * Keeps a local SQLite store, "rockeluser.db", of detail rows in one table, tbl_rockelDetails.
 * Callers add rows through insert, read them all back as string maps or read only the last one,
 * change rate and quantity or delete by d_id, and empty the table with resetTables. Each method
 * opens the database, does its one operation and closes it again, so no connection is held between
 * calls. Column positions in the read methods follow the column order in onCreate, so the two must
 * change together.
 */
package com.jalvara.bhaskar.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerRockel extends SQLiteOpenHelper {
    public DBControllerRockel(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper run onUpgrade, which throws
        // away every stored row.
        super(context, "rockeluser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // Id is filled in by SQLite, and every other column comes from insert; BIGINT columns get
        // integer affinity, so numeric text put in by insert is stored as an integer.
        query = "CREATE TABLE tbl_rockelDetails(" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, d_id BIGINT," +
                "u_id BIGINT,m_id BIGINT," +
                "rate BIGINT,quantity BIGINT,date TEXT,name TEXT,per_rate TEXT,tenant_id TEXT,village_Id TEXT,card_type TEXT)";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String query;
        // The old table and its data are dropped rather than migrated, then the empty schema is
        // rebuilt through onCreate.
        query = "DROP TABLE IF EXISTS tbl_rockelDetails";
        database.execSQL(query);
        onCreate(database);
    }

    public void insert(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A key missing from queryValues gives null here, which stores SQL NULL in that column.
        values.put("d_id", queryValues.get("d_id"));
        values.put("u_id", queryValues.get("u_id"));
        values.put("m_id", queryValues.get("m_id"));
        values.put("rate", queryValues.get("rate"));
        values.put("quantity", queryValues.get("quantity"));
        values.put("date", queryValues.get("date"));
        values.put("name", queryValues.get("name"));
        values.put("per_rate", queryValues.get("per_rate"));
        values.put("tenant_id", queryValues.get("tenant_id"));
        values.put("village_Id", queryValues.get("village_Id"));
        values.put("card_type", queryValues.get("card_type"));
        // The row id returned by insert is not used.
        database.insert("tbl_rockelDetails", null, values);
        database.close();
    }

    public ArrayList<HashMap<String, String>> getDetails() {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "select * from tbl_rockelDetails";
        Cursor cursor = database.rawQuery(sql, null);
        // moveToFirst lands on the first row before the do-while, and the count check keeps the
        // loop from reading an empty cursor, so an empty table gives an empty list.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                // Index 0 is Id, then indexes 1 to 11 follow the column order in onCreate; every
                // value is read as a string.
                user.put("Id", cursor.getString(0));
                user.put("d_id", cursor.getString(1));
                user.put("u_id", cursor.getString(2));
                user.put("m_id", cursor.getString(3));
                user.put("rate", cursor.getString(4));
                user.put("quantity", cursor.getString(5));
                user.put("date", cursor.getString(6));
                user.put("name", cursor.getString(7));
                user.put("per_rate", cursor.getString(8));
                user.put("tenant_id", cursor.getString(9));
                user.put("village_Id", cursor.getString(10));
                user.put("card_type", cursor.getString(11));
                usersList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return usersList;
    }

    public HashMap<String, String> getRockelDetails() {
        // Stays null when the table has no rows.
        HashMap<String, String> user = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select * from tbl_rockelDetails";
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        // Each pass replaces user with a new map, so only the last row in table order is returned;
        // with three rows stored, the third one comes back.
        if (cursor.moveToFirst()) {
            do {
                user = new HashMap<String, String>();
                user.put("Id", cursor.getString(0));
                user.put("d_id", cursor.getString(1));
                user.put("u_id", cursor.getString(2));
                user.put("m_id", cursor.getString(3));
                user.put("rate", cursor.getString(4));
                user.put("quantity", cursor.getString(5));
                user.put("date", cursor.getString(6));
                user.put("name", cursor.getString(7));
                user.put("per_rate", cursor.getString(8));
                user.put("tenant_id", cursor.getString(9));
                user.put("village_Id", cursor.getString(10));
                user.put("card_type", cursor.getString(11));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return user;
    }

    public void updateMaterial(String id,String rate,String quantity) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rate", rate);
        values.put("quantity", quantity);
        values.put("rate", rate);
        // Matches on d_id, not Id, so every row sharing that d_id gets the new rate and quantity.
        database.update("tbl_rockelDetails", values, "d_id = ?", new String[]{String.valueOf(id)});
        database.close();
    }

    public void delete(String detailsId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every row whose d_id equals detailsId; nothing changes if none match.
        database.delete("tbl_rockelDetails", "d_id=?", new String[]{String.valueOf(detailsId)});
        database.close();
    }

    public void resetTables() {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where-clause deletes all rows but keeps the table and its schema.
        database.delete("tbl_rockelDetails", null, null);
        database.close();
    }
}
