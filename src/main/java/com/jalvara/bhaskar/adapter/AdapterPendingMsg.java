/*
 * Lists pending messages, one row per map, inflating adapterpendingmsg and copying name, category,
 * message, note, a ration card line and village into its text views. The row date comes from the
 * "date" key, parsed as "yyyy-MM-dd HH:mm:ss" and shown as day, short month and 12-hour time with
 * AM/PM, or as a single space if parsing fails. The list passed in is read by reference, so
 * changes show once the list view redraws.
 */
package com.jalvara.bhaskar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdapterPendingMsg extends BaseAdapter {
	// Declare Variables
	Context context;
	ArrayList<HashMap<String, String>> usersList;
	private ArrayList<HashMap<String, String>> items;
	private static LayoutInflater mInflater = null;
	 public static final String TAG = "AdapterEditMessage";

	public AdapterPendingMsg(Context context,ArrayList<HashMap<String, String>> usersList) {
		this.context = context;
		this.usersList = usersList;
		items = usersList;
		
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
		// Equal maps share an id, since indexOf returns the first match.
		return usersList.indexOf(getItem(position));
	}

	public class ViewHolder {
		TextView txt_name, txt_category, txt_message,txt_date,text_RCnum,text_village, text_note;
		ImageView img_edit;
	}

	/**
	 * Each call inflates a new view and makes seven lookups; convertView is not reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mInflater.inflate(R.layout.adapterpendingmsg, parent,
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
		// The card line reads label, " - ", number, " , "; a null number prints as "null".
		holder.text_RCnum.setText(context.getString(R.string.hint_card_number)+" - "+usersList.get(position).get("ration_card_no")+" , ");
		holder.text_village.setText(usersList.get(position).get("village_name"));

		// Unlike the resolved-message rows, this row's time comes from the "date" key.
		String mydate = usersList.get(position).get("date");

		SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays a single space when the date string does not match the input pattern.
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
