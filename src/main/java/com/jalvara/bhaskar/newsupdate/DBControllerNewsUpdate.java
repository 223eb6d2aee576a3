/*
 * Stores news items from the server in one SQLite table, tbl_newsupdate, and returns them as lists
 * of string maps keyed by column name. Each method opens the writable database, runs one statement
 * and closes it again, so calls share no open connection. insert writes rows built from parsed
 * server replies, and getgeneralnews reads them back ordered by cur_date, newest first. Rows are
 * removed one m_id at a time or all together by resetTables.
 */
package com.jalvara.bhaskar.newsupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerNewsUpdate extends SQLiteOpenHelper {

    public DBControllerNewsUpdate(Context applicationcontext) {
        // Version 1 of rationNews1.db; raising this number makes onUpgrade run on existing
        // installs.
        super(applicationcontext, "rationNews1.db", null, 1);
    }

    //creating table
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // msg_id is UNIQUE, so a second row with the same msg_id breaks the constraint and is not
        // stored.
        query = "CREATE TABLE tbl_newsupdate(Id INTEGER PRIMARY KEY AUTOINCREMENT, m_id BIGINT, msg_id BIGINT UNIQUE, cur_date TEXT, order_status TEXT,title TEXT, message TEXT, image INT, video_url TEXT,order_count TEXT)";
        database.execSQL(query);
    }

    //deleting old tables
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        // Drops every stored row before the schema is rebuilt, so an upgrade starts from an empty
        // table.
        query = "DROP TABLE IF EXISTS tbl_newsupdate";
        database.execSQL(query);
        onCreate(database);

    }

    //insert values
    public void insert(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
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
        // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks the msg_id UNIQUE
        // rule, so items the server sends again are skipped without error. Keys missing from the
        // map are stored as NULL.
        database.insert("tbl_newsupdate", null, values);
        database.close();
    }

    //get general news
    public ArrayList<HashMap<String, String>> getgeneralnews() {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery;
        Cursor cursor;

        // cur_date is TEXT, so rows are ordered by string comparison and follow whatever date
        // format the server sends.
        selectQuery = "select * from tbl_newsupdate ORDER BY cur_date DESC";

        cursor = database.rawQuery(selectQuery, null);
        // On an empty table moveToFirst fails and getCount is 0, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                // Indexes 0 to 9 follow the column order of the CREATE TABLE in onCreate; a schema
                // change must change these too.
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
        database.close();
        return usersList;

    }


    //delete News update
    public void delete_byID(String m_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        String delete_Query = "m_id=?";
        // Removes every row whose m_id matches, which may be more than one because m_id is not
        // unique.
        database.delete("tbl_newsupdate", delete_Query, new String[]{String.valueOf(m_id)});
        database.close();
    }

    //update like num
    public void updateLike(String msg_id, String order_count) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_count", order_count);
        // Marks the row with order_status "1" together with the new count; nothing changes if that
        // msg_id is not stored.
        values.put("order_status", "1");
        database.update("tbl_newsupdate", values, "msg_id = ?", new String[]{String.valueOf(msg_id)});
        database.close();
    }

    //resetting table values
    public void resetTables() {
        SQLiteDatabase database = this.getWritableDatabase();
        String delete_Query = null;
        // A null where clause deletes all rows but keeps the table, and SQLite keeps the
        // AUTOINCREMENT counter, so new Ids continue from the old highest.
        database.delete("tbl_newsupdate", delete_Query, null);
        database.close();
    }
}
