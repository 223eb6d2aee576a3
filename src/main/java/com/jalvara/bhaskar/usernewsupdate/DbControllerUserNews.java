/*
 * Keeps news items in one SQLite table, tbl_newsupdateuser, inside rationNewsUser.db. The notify
 * services and MyServiceUserNews write to it, and getgeneralnews reads it back. Every method opens
 * the writable database and closes it before returning, so no connection is held between calls.
 * Rows go in and come out as string maps keyed by column name, and insert turns any missing key
 * into NULL.
 */
package com.jalvara.bhaskar.usernewsupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DbControllerUserNews extends SQLiteOpenHelper {


    public DbControllerUserNews(Context context) {
        // This is version 1. Raising the number triggers onUpgrade, which discards every stored
        // row.
        super(context, "rationNewsUser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. msg_id is UNIQUE, but SQLite allows
        // many NULLs in such a column, so the locally built items, which have no msg_id, never
        // collide with each other.
        String query = "CREATE TABLE tbl_newsupdateuser(Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "m_id BIGINT, "
                + "msg_id BIGINT UNIQUE, "
                + "cur_date TEXT, "
                + "order_status TEXT,"
                + "title TEXT, "
                + "message TEXT, "
                + "image INT, "
                + "video_url TEXT,"
                + "order_count TEXT"
                + ")";

        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so every stored item is lost on a version
        // change.
        String query = "DROP TABLE IF EXISTS tbl_newsupdateuser";
        db.execSQL(query);
        onCreate(db);
    }

    public void insert(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("m_id", queryValues.get("m_id"));
        values.put("msg_id", queryValues.get("msg_id"));
        values.put("cur_date", queryValues.get("cur_date"));
        values.put("order_status", queryValues.get("order_status"));
        values.put("title", queryValues.get("title"));
        values.put("message", queryValues.get("message"));
        values.put("image", queryValues.get("image"));
        values.put("video_url", queryValues.get("video_url"));
        values.put("order_count", queryValues.get("order_count"));

        // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing. A second
        // item with an already stored msg_id is therefore skipped, and the first row is kept.
        db.insert("tbl_newsupdateuser", null, values);
        db.close();
    }


    public  ArrayList<HashMap<String, String>> getgeneralnews() {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        // select * returns columns in CREATE TABLE order, and the index reads below depend on that
        // order.
        String selectQuery = "select * from tbl_newsupdateuser ORDER BY cur_date DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);


        //looping through all rows and adding to list
        cursor.moveToFirst();
        // An empty table gives an empty list. The count check, not moveToFirst's result, guards
        // the do-while loop.
        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                // Index 0 is Id and index 9 is order_count. Adding or reordering columns in
                // onCreate shifts every one of these reads.
                user.put("Id", cursor.getString(0));
                user.put("m_id", cursor.getString(1));
                user.put("msg_id", cursor.getString(2));
                user.put("cur_date", cursor.getString(3));
                user.put("order_status", cursor.getString(4));
                user.put("title", cursor.getString(5));
                user.put("message", cursor.getString(6));
                user.put("image", cursor.getString(7));
                user.put("video_url", cursor.getString(8));
                user.put("order_count", cursor.getString(9));
                usersList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return usersList;
    }

    /**
     * Matches on m_id, which MyServiceUserNews fills from the server's id field, not on the local
     * Id. Rows from the notify services have NULL m_id, so this call never deletes them.
     */
    public void delete_byID(String m_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // a null id matches no row
        if (m_id != null) {
            db.delete("tbl_newsupdateuser", "m_id=?", new String[]{m_id});
        }
        db.close();
    }

    /**
     * Rows are found by msg_id. A match gets the given order_count and order_status "1"; with no
     * match, nothing changes.
     */
    public void updateLike(String id, String count) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_count", count);
        cv.put("order_status", "1");
        // a null id matches no row
        if (id != null) {
            db.update("tbl_newsupdateuser", cv, "msg_id = ?", new String[]{id});
        }


        db.close();
    }

    public void resetTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. AUTOINCREMENT keeps counting Id from the last
        // value used.
        db.delete("tbl_newsupdateuser", null, null);
        db.close();
    }
}
