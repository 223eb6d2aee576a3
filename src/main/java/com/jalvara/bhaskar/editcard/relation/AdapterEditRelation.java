/*
 * Shows family-member rows, each map in the supplied list becoming one list row that joins its
 * "marathi_name" with its "relation" in parentheses and shows its "ration_card_no" beneath. The
 * list is kept by reference, not copied, so changes made to it by the caller are what the adapter
 * counts and displays.
 */
package com.jalvara.bhaskar.editcard.relation;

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

public class AdapterEditRelation extends BaseAdapter {
    public static final String TAG = "CustemAdptUnitReg";
    private ArrayList<HashMap<String, String>> items;
    Context context;
    ArrayList<HashMap<String, String>> usersList;
    AQuery aQuery;

    private static LayoutInflater mInflater = null;
    private ConnectionDetector connectionDetector;

    public AdapterEditRelation(Context context, ArrayList<HashMap<String, String>> worksetList) {
        this.context = context;
        this.usersList = worksetList;
        this.items = worksetList;
        connectionDetector=new ConnectionDetector(context);
       aQuery=new AQuery(context);
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public HashMap<String, String> getItem(int pos) {
        return usersList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Returns the position of the first map equal to this row. HashMap equality compares
        // contents, so two rows with identical keys and values report the same id.
        return usersList.indexOf(getItem(pos));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled convertView is replaced, so each
        // row reads its text from the list at display time.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.adapter_edit_adhar, parent, false);
        holder.cust_name = convertView.findViewById(R.id.txt_name);
        holder.txt_cardNumber = convertView.findViewById(R.id.txt_cardNumber);

        convertView.setTag(holder);

        // A map missing either key shows the text "null" in that place, for example "null (null)"
        // when both keys are absent.
        String name = usersList.get(position).get("marathi_name") +" ("+usersList.get(position).get("relation")+")";
        holder.cust_name.setText(name);
        holder.txt_cardNumber.setText(usersList.get(position).get("ration_card_no"));

        return convertView;
    }


    public class ViewHolder {
        TextView cust_name,txt_cardNumber;
    }
}
