/*
 * Stores ration card holders in a local SQLite database, "rationuser3.db", in table tbl_users.
 * Rows come in through insert and are read back as string maps keyed by column name: all rows, the
 * rows of one village, the rows with one card number, or a single holder matched on card number
 * and village. Card numbers can be renamed across every matching row, a card removed within one
 * village, and the whole table emptied. Every method opens the database, runs one statement and
 * closes it, and the read methods depend on the column order fixed in onCreate.
 */
package com.jalvara.bhaskar.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerUserList extends SQLiteOpenHelper {

    public DBControllerUserList(Context context) {
        // Version 1; a higher number triggers onUpgrade, which drops the table and its rows.
        super(context, "rationuser3.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // The column order here fixes the cursor indexes 0 to 8 used by every read method below.
        query = "CREATE TABLE tbl_users(" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, u_id BIGINT, village_id BIGINT," +
                "english_name TEXT," +
                "marathi_name TEXT, contact TEXT, adhar_card_no TEXT," +
                "card_type TEXT, ration_card_no BIGINT)";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String query;
        // Old rows are discarded, not migrated, before the schema is recreated.
        query = "DROP TABLE IF EXISTS tbl_users";
        database.execSQL(query);
        onCreate(database);
    }

    public void insert(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Keys missing from queryValues become SQL NULL columns.
        values.put("u_id", queryValues.get("u_id"));
        values.put("village_id", queryValues.get("village_id"));
        values.put("english_name", queryValues.get("english_name"));
        values.put("marathi_name", queryValues.get("marathi_name"));
        values.put("contact", queryValues.get("contact"));
        values.put("adhar_card_no", queryValues.get("adhar_card_no"));
        values.put("card_type", queryValues.get("card_type"));
        values.put("ration_card_no", queryValues.get("ration_card_no"));
        database.insert("tbl_users", null, values);
        database.close();
    }

    public ArrayList<HashMap<String, String>> getuserDetails() {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();

        // ration_card_no is declared BIGINT, so numeric text stored there gets integer affinity
        // and sorts numerically, e.g. 9 before 10; any non-numeric value stays text and sorts
        // after all numbers.
        String sql = "select * from tbl_users ORDER BY ration_card_no ASC";
        Cursor cursor = database.rawQuery(sql, null);
        // moveToFirst positions on the first row and the getCount check guards the do-while, so an
        // empty table returns an empty list, never null.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                // Index 0 is Id, then indexes 1 to 8 follow the onCreate column order.
                user.put("Id", cursor.getString(0));
                user.put("u_id", cursor.getString(1));
                user.put("village_id", cursor.getString(2));
                user.put("english_name", cursor.getString(3));
                user.put("marathi_name", cursor.getString(4));
                user.put("contact", cursor.getString(5));
                user.put("adhar_card_no", cursor.getString(6));
                user.put("card_type", cursor.getString(7));
                user.put("ration_card_no", cursor.getString(8));
                usersList.add(user);

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return usersList;
    }

    public ArrayList<HashMap<String, String>> getuserDetailsbyVillage(String villageId) {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "select * from tbl_users where village_id =? ORDER BY ration_card_no asc";
        // The village id is bound as an argument rather than joined into the SQL; SQLite applies
        // the column's integer affinity to the bound text before comparing, so "12" still matches
        // a stored 12.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(villageId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                user.put("Id", cursor.getString(0));
                user.put("u_id", cursor.getString(1));
                user.put("village_id", cursor.getString(2));
                user.put("english_name", cursor.getString(3));
                user.put("marathi_name", cursor.getString(4));
                user.put("contact", cursor.getString(5));
                user.put("adhar_card_no", cursor.getString(6));
                user.put("card_type", cursor.getString(7));
                user.put("ration_card_no", cursor.getString(8));
                usersList.add(user);

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return usersList;
    }

    public ArrayList<HashMap<String, String>> getuserVillageCardType(String rationCardNo) {
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();

        // Ordering by Id gives matches in insertion order; the schema does not make ration_card_no
        // unique, so several rows can come back.
        String sql = "select * from tbl_users where ration_card_no =? ORDER BY Id asc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(rationCardNo)});
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            do {
                HashMap<String, String> user = new HashMap<String, String>();
                user.put("Id", cursor.getString(0));
                user.put("u_id", cursor.getString(1));
                user.put("village_id", cursor.getString(2));
                user.put("english_name", cursor.getString(3));
                user.put("marathi_name", cursor.getString(4));
                user.put("contact", cursor.getString(5));
                user.put("adhar_card_no", cursor.getString(6));
                user.put("card_type", cursor.getString(7));
                user.put("ration_card_no", cursor.getString(8));
                usersList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return usersList;
    }

    public HashMap<String, String> getCardHolder(String cardNumber, String villageId) {
        // Stays null when no row matches both the card number and the village.
        HashMap<String, String> user = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM tbl_users WHERE ration_card_no =? AND village_id =?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cardNumber), String.valueOf(villageId)});
        // If several rows match, each pass replaces user, so the last matching row is the one
        // returned.
        if (cursor.moveToFirst()) {
            do {
                user = new HashMap<String, String>();
                user.put("Id", cursor.getString(0));
                user.put("u_id", cursor.getString(1));
                user.put("village_id", cursor.getString(2));
                user.put("english_name", cursor.getString(3));
                user.put("marathi_name", cursor.getString(4));
                user.put("contact", cursor.getString(5));
                user.put("adhar_card_no", cursor.getString(6));
                user.put("card_type", cursor.getString(7));
                user.put("ration_card_no", cursor.getString(8));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return user;
    }

    public void deleteCard(String villageId, String cardNumber) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Both conditions must hold, so the same card number in another village is left in place.
        database.delete("tbl_users", "village_id=? AND ration_card_no=?", new String[]{String.valueOf(villageId), String.valueOf(cardNumber)});
        database.close();
    }

    public void updateRCNum(String old_RC, String new_RC) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ration_card_no", new_RC);
        // No village condition here: every row holding old_RC gets new_RC, so if two villages each
        // have card 15, both rows take the new number.
        database.update("tbl_users", values, "ration_card_no = ?", new String[]{String.valueOf(old_RC)});
        database.close();
    }

    public void resetTables() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Empties tbl_users while keeping the table.
        database.delete("tbl_users", null, null);
        database.close();
    }
}
