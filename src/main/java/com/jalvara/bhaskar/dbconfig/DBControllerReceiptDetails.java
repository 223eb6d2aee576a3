/*
 * Stores receipt line items in tbl_receiptDetails and exposes them as maps keyed by column name.
 * Rows are added with insert, listed with getDetails, changed or removed by d_id with
 * updateMaterial and delete, and totalled with getTotalRate. d_id is not declared unique, so an
 * update or delete by d_id affects every row carrying that value. Each call opens the database and
 * closes it before returning.
 */
package com.jalvara.bhaskar.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerReceiptDetails extends SQLiteOpenHelper {

	public DBControllerReceiptDetails(Context context) {
		super(context, "rationuser0002.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// rate and quantity are BIGINT with integer affinity, so numeric strings from the maps are
		// stored as integers and can be summed directly. SQLite ignores case in column names, but
		// the map key "village_Id" must match exactly in insert and getDetails.
		String query = "CREATE TABLE tbl_receiptDetails("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, d_id BIGINT,u_id BIGINT,m_id BIGINT,rate BIGINT,quantity BIGINT,"
				+ "date TEXT,name TEXT,per_rate TEXT,tenant_id TEXT,village_Id TEXT,"
				+ "card_type TEXT,receipt_no TEXT)";
	    db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
		String query = "DROP TABLE IF EXISTS tbl_receiptDetails";
		db.execSQL(query);
		onCreate(db);
	}

	public void insert(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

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
		values.put("receipt_no", queryValues.get("receipt_no"));

		db.insert("tbl_receiptDetails", null, values);
		db.close();
	}

	public ArrayList<HashMap<String, String>> getDetails(){
		ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();

		// There is no ORDER BY, so the SQL does not fix the order of the rows.
		String sql = "select * from tbl_receiptDetails";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Id", cursor.getString(0));
				map.put("d_id", cursor.getString(1));
				map.put("u_id", cursor.getString(2));
				map.put("m_id", cursor.getString(3));
				map.put("rate", cursor.getString(4));
				map.put("quantity", cursor.getString(5));
				map.put("date", cursor.getString(6));
				map.put("name", cursor.getString(7));
				map.put("per_rate", cursor.getString(8));
				map.put("tenant_id", cursor.getString(9));
				map.put("village_Id", cursor.getString(10));
				map.put("card_type", cursor.getString(11));
				map.put("receipt_no", cursor.getString(12));

				usersList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return usersList;
	}

	public void updateMaterial(String id, String rate, String quantity) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rate", rate);
		values.put("quantity", quantity);
		values.put("rate", rate);
		// Only rate and quantity change, and every row whose d_id equals id is updated.
		db.update("tbl_receiptDetails", values, "d_id = ?", new String[]{String.valueOf(id)});
		db.close();
	}

	public HashMap<String, String> getTotalRate(String u_id) {
		HashMap<String, String> map = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// The sum covers every row of the table. An aggregate without GROUP BY returns exactly one
		// row, so map is always created: with rates 20 and 35 it holds "55", and on an empty table
		// SUM yields NULL, so "rate" maps to null.
		String selectQuery = "select SUM(rate) as rate from tbl_receiptDetails";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				//assign values
				map = new HashMap<String, String>();
				map.put("rate", cursor.getString(0));

			}while(cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return map;
	}

	public void delete(String detailsId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this d_id; an id with no match deletes nothing.
		db.delete("tbl_receiptDetails", "d_id=?", new String[]{String.valueOf(detailsId)});
		db.close();
	}

	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table but keeps its schema for later inserts.
		db.delete("tbl_receiptDetails", null, null);
		db.close();
	}
}
