/*
 * Binds a list of member maps to rows that show each member's name and ration card number. The
 * list passed to the constructor is kept by reference, so entries the caller adds or clears change
 * what getCount and getItem report.
 */
package com.jalvara.bhaskar.editcard.adhar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEditAdhar extends BaseAdapter {

    AQuery aQuery;
    ArrayList<HashMap<String, String>> usersList;
    private ArrayList<HashMap<String, String>> items;
    private static LayoutInflater mInflater = null;
    Context context;
    private ConnectionDetector cd;
    public static final String TAG = "CustemAdptUnitReg";

    public AdapterEditAdhar(Context context, ArrayList<HashMap<String, String>> results) {

        this.context = context;
        this.usersList = results;
        items = results;
        cd = new ConnectionDetector(context);
        aQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return this.usersList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares maps by content, so duplicate rows share the first matching index. For
        // example, equal maps at positions 0 and 1 both get id 0.
        return usersList.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Every call inflates a new row and replaces the view argument, and the holder tagged on
        // it is never read back.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.adapter_edit_adhar, parent, false);

        holder.cust_name = view.findViewById(R.id.txt_name);
        holder.txt_cardNumber = view.findViewById(R.id.txt_cardNumber);
        view.setTag(holder);

        // Both values come from the map keys "marathi_name" and "ration_card_no", and a missing
        // key yields null.
        String name = usersList.get(position).get("marathi_name");
        holder.cust_name.setText(name);
        holder.txt_cardNumber.setText(usersList.get(position).get("ration_card_no"));
        return view;
    }

    public class ViewHolder {
        TextView cust_name, txt_cardNumber;
    }
}
