/*
 * Stores one table, tbl_blackuser, in its own SQLite file and moves rows between it and maps keyed
 * by column name. insert writes nine fields from a map, getuserDetails reads every row back sorted
 * by ration card number, and resetTables empties the table. Each method opens the database through
 * the helper and closes it before returning, so calls never share an open handle. A schema version
 * change drops and recreates the table, which discards stored rows.
 */
package com.jalvara.bhaskar.dbconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBControllerBlackUser extends SQLiteOpenHelper {

	public DBControllerBlackUser(Context context) {
		// The last argument is the schema version; raising it makes the helper call onUpgrade on
		// the next open.
		super(context, "rationuser011.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indexes used in getuserDetails, so adding or
		// reordering columns means changing those indexes too. BIGINT columns get integer
		// affinity, so numeric text compares and sorts as numbers.
		String query = "CREATE TABLE tbl_blackuser("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, uid BIGINT,"
				+ "enName TEXT, mrName TEXT, contact TEXT,"
				+ "card_type TEXT,ration_card_no BIGINT,family_member TEXT,gas_connection TEXT,cardName TEXT"
				+ ")";
	    db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
		// Runs only when the constructor's version rises above the stored one; all rows are lost
		// and an empty table is rebuilt.
		String query = "DROP TABLE IF EXISTS tbl_blackuser";
		db.execSQL(query);
		onCreate(db);
	}

	public void insert(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A key missing from the map gives null, which ContentValues stores as SQL NULL instead of
		// failing.
		values.put("uid", queryValues.get("uid"));
		values.put("enName", queryValues.get("enName"));
		values.put("mrName", queryValues.get("mrName"));
		values.put("contact", queryValues.get("contact"));
		values.put("card_type", queryValues.get("card_type"));
		values.put("ration_card_no", queryValues.get("ration_card_no"));
		values.put("family_member", queryValues.get("family_member"));
		values.put("gas_connection", queryValues.get("gas_connection"));
		values.put("cardName", queryValues.get("cardName"));
		db.insert("tbl_blackuser", null, values);
		db.close();
	}

	public ArrayList<HashMap<String, String>> getuserDetails() {
		ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();

		// ration_card_no has integer affinity, so card numbers sort numerically: "9" comes before
		// "10", not after it as text would.
		String sql = "SELECT * FROM tbl_blackuser ORDER BY ration_card_no ASC";
		Cursor cursor = db.rawQuery(sql, null);

		// moveToFirst comes before the count check so the do-while can read the first row before
		// advancing; an empty table gives an empty list.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// Indexes follow the CREATE TABLE order, from 0 for Id to 9 for cardName, and
				// getString returns integer columns as decimal text.
				map.put("Id", cursor.getString(0));
				map.put("uid", cursor.getString(1));
				map.put("enName", cursor.getString(2));
				map.put("mrName", cursor.getString(3));
				map.put("contact", cursor.getString(4));
				map.put("card_type", cursor.getString(5));
				map.put("ration_card_no", cursor.getString(6));
				map.put("family_member", cursor.getString(7));
				map.put("gas_connection", cursor.getString(8));
				map.put("cardName", cursor.getString(9));

				usersList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return usersList;
	}

	public ArrayList<HashMap<String, String>> getuserDetailsbyVillage(String village_id) {
		ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "select * from tbl_blackuser where village_id = ?  ORDER BY ration_card_no ASC";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(village_id)});

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Id", cursor.getString(0));
				map.put("mid", cursor.getString(1));
				map.put("village_id", cursor.getString(2));
				map.put("first_name", cursor.getString(3));
				map.put("middle_name", cursor.getString(4));
				map.put("last_name", cursor.getString(5));
				map.put("contact", cursor.getString(6));
				map.put("birth_date", cursor.getString(7));
				map.put("adhar_card_no", cursor.getString(8));
				map.put("bank_name", cursor.getString(9));
				map.put("bank_account_no", cursor.getString(10));
				map.put("card_type", cursor.getString(11));
				map.put("ration_card_no", cursor.getString(12));
				map.put("family_member", cursor.getString(13));
				map.put("ifc_code", cursor.getString(14));
				map.put("gas_connection", cursor.getString(15));
				map.put("village_name", cursor.getString(16));
				map.put("name", cursor.getString(17));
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
		db.update("tbl_blackuser", values, "tbl_users = ?", new String[]{String.valueOf(payment_Id)});
		db.close();
	}
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row but keeps the table; with AUTOINCREMENT the next Id continues past the
		// highest one used before.
		db.delete("tbl_blackuser", null, null);
		db.close();
	}

}
