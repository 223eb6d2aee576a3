/*
 * Keeps a local SQLite table of message records, each tied to a user and a ration card, in its own
 * database file. insert copies ten named fields from a map, getuserDetails returns every row as a
 * map ordered by resolved_date with the latest first, and resetTables clears the table. mid is
 * declared UNIQUE, so the table holds at most one row per message id.
 */
package com.jalvara.bhaskar.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerEditMessage extends SQLiteOpenHelper {

	public DBControllerEditMessage(Context context) {
		super(context, "rationuserEdit02.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// resolved_date has no declared type, so each row keeps whatever type its insert supplied.
		// mid UNIQUE makes a second insert with the same mid fail.
		String query = "CREATE TABLE tbleditMessage1("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, mid BIGINT UNIQUE, u_id BIGINT,"
				+ "ration_card_no TEXT, ch_name TEXT, category TEXT, message TEXT, note TEXT,date TEXT,resolved_date,"
				+ "village_name TEXT)";
	    db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
		String query = "DROP TABLE IF EXISTS tbleditMessage1";
		db.execSQL(query);
		onCreate(db);
	}

	public void insert(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("mid", queryValues.get("mid"));
		values.put("u_id", queryValues.get("u_id"));
		values.put("ration_card_no", queryValues.get("ration_card_no"));
		values.put("ch_name", queryValues.get("ch_name"));
		values.put("category", queryValues.get("category"));
		values.put("message", queryValues.get("message"));
		values.put("note", queryValues.get("note"));
		values.put("date", queryValues.get("date"));
		values.put("resolved_date", queryValues.get("resolved_date"));
		values.put("village_name", queryValues.get("village_name"));

		// SQLiteDatabase.insert logs a constraint failure and returns -1 instead of throwing, so
		// inserting an existing mid again leaves the stored row unchanged.
		db.insert("tbleditMessage1", null, values);
		db.close();
	}

	public ArrayList<HashMap<String, String>> getuserDetails() {
		ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();

		// The order compares stored values, so text dates come out in time order only when written
		// year first; rows with NULL resolved_date come last in descending order.
		String sql = "SELECT * FROM tbleditMessage1 ORDER BY resolved_date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// Indexes follow the column order of onCreate, from 0 for Id to 10 for
				// village_name.
				map.put("Id", cursor.getString(0));
				map.put("mid", cursor.getString(1));
				map.put("u_id", cursor.getString(2));
				map.put("ration_card_no", cursor.getString(3));
				map.put("ch_name", cursor.getString(4));
				map.put("category", cursor.getString(5));
				map.put("message", cursor.getString(6));
				map.put("note", cursor.getString(7));
				map.put("date", cursor.getString(8));
				map.put("resolved_date", cursor.getString(9));
				map.put("village_name", cursor.getString(10));
				usersList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return usersList;
	}

	public void update(String payment_Id, String pending_payment) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sales_pending_amount", pending_payment);
		db.update("tbleditMessage", values, "tbl_users = ?", new String[]{String.valueOf(payment_Id)});
		db.close();
	}
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes all rows while the schema and the AUTOINCREMENT counter stay.
		db.delete("tbleditMessage1", null, null);
		db.close();
	}
}
