/*
 * Fills a list with one row per message map, showing name, category, message text, note, a ration
 * card line, village and a resolved date. Each getView call inflates adapter_edit_message and
 * copies that position's map values into its text views. The list given to the constructor is read
 * by reference, so changes to it appear once the list view redraws. The date is parsed from a
 * "yyyy-MM-dd HH:mm:ss" string and shown as day, short month and 12-hour time, or as a single
 * space when parsing fails.
 */
package com.jalvara.bhaskar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdapterEditMessage extends BaseAdapter {
	// Declare Variables
	Context context;
	/**
	 * Backing rows, each a map with keys such as "ch_name", "category", "message", "note",
	 * "ration_card_no", "village_name" and "resolved_date"; the constructor stores the reference
	 * it is given.
	 */
	ArrayList<HashMap<String, String>> usersList;
	AQuery aQuery;
	private ArrayList<HashMap<String, String>> items;
	private static LayoutInflater mInflater = null;
	 public static final String TAG = "AdapterEditMessage";
	private ConnectionDetector connectionDetector;

	public AdapterEditMessage(Context context,ArrayList<HashMap<String, String>> usersList) {
		this.context = context;
		this.usersList = usersList;
		items = usersList;
		 connectionDetector = new ConnectionDetector(context);
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return usersList.size();
	}

	@Override
	public Object getItem(int position) {
		return usersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf compares maps by content, so two equal rows both report the first one's index as
		// their id.
		return usersList.indexOf(getItem(position));
	}

	public class ViewHolder {
		TextView txt_name, txt_category, txt_message,txt_date,text_RCnum,text_village, text_note;
		ImageView img_edit;
	}

	/**
	 * A new row view is built on each call and convertView is not reused; the holder set as the
	 * tag is not read back here.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mInflater.inflate(R.layout.adapter_edit_message, parent,
				false);
		holder.txt_date = view.findViewById(R.id.text_date);
		
		holder.txt_name = view.findViewById(R.id.text_name);
		holder.txt_category = view.findViewById(R.id.text_category);
		holder.txt_message = view.findViewById(R.id.text_message);
		holder.text_note= view.findViewById(R.id.text_note);
		holder.text_RCnum= view.findViewById(R.id.text_RCnum);
		holder.text_village= view.findViewById(R.id.text_village);

		view.setTag(holder);
		String name = usersList.get(position).get("ch_name");
		
		holder.txt_name.setText(name);
		
		holder.txt_category.setText(usersList.get(position).get("category"));
		holder.txt_message.setText(usersList.get(position).get("message"));
		holder.text_note.setText(usersList.get(position).get("note"));
		// Shows the card label, " - ", the card number and " , ", e.g. label + " - 1234 , ", with
		// the village in the next view; a missing number prints as "null" through string joining.
		holder.text_RCnum.setText(context.getString(R.string.hint_card_number)+" - "+usersList.get(position).get("ration_card_no")+" , ");
		holder.text_village.setText(usersList.get(position).get("village_name"));

		String mydate = usersList.get(position).get("resolved_date");

		// The source string must match this pattern with 24-hour hours; the output pattern turns a
		// time of 14:30 into "02:30 PM", with month names from the default locale.
		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Kept as a single space when parsing fails, so the date view shows blank rather than the
		// raw string.
		String dateStr = " ";
		try {

			Date df = datef.parse(mydate);
			DateFormat destDf = new SimpleDateFormat("dd MMM hh:mm a");
			dateStr = destDf.format(df);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.txt_date.setText(dateStr);
		
		return view;

	}
}
