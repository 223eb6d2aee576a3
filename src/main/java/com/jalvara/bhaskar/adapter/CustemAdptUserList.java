/*
 * Binds a list of row maps to list rows that show each row's "marathi_name" and "ration_card_no",
 * and opens EditTypeActivityy with that row's fields when its edit icon is tapped. usersList is
 * the list that every count, item and view call reads, and each filter replaces it with a new list
 * of matches. items keeps the list given to the constructor, so each filter pass scans the full
 * set rather than the previous result. One filter matches on card number, the other on English
 * name ignoring case.
 */
package com.jalvara.bhaskar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.editcard.EditTypeActivityy;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class CustemAdptUserList extends BaseAdapter {

    /**
     * Rows currently shown: it starts as the constructor list and is replaced as a whole by
     * publishResults, so position-based lookups always refer to the latest filtered list.
     */
    ArrayList<HashMap<String, String>> usersList;
    private AQuery aQuery;
    Context context;
    private static LayoutInflater mInflater = null;
    public final static String TAG = "CustemAdptUnitReg";
    private ConnectionDetector connectionDetector;
    /**
     * Source for every filter pass: it keeps the constructor's list after usersList is swapped, so
     * narrowing a query from "12" to "123" and then back to "1" scans all rows again and finds
     * rows that an earlier pass dropped.
     */
    private ArrayList<HashMap<String, String>> items;

    public CustemAdptUserList(Context context, ArrayList<HashMap<String, String>> usersList) {
        this.context = context;
        this.usersList = usersList;
        this.items = usersList;
        connectionDetector = new ConnectionDetector(context);
        aQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares maps by content, so the id is the first index that holds an equal map;
        // if rows 0 and 3 carry identical entries, both get id 0.
        return usersList.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false so that the ListView, not the inflater, adds the row to the
        // parent, while passing the parent still lets the row's layout params be resolved.
        convertView = inflater.inflate(R.layout.adapter_user_list, parent, false);

        holder.cust_name = convertView.findViewById(R.id.txt_name);
        holder.img_edit = convertView.findViewById(R.id.img_edit);
        holder.txt_cardNumber = convertView.findViewById(R.id.txt_cardNumber);

        convertView.setTag(holder);

        final String name = usersList.get(position).get("marathi_name");
        holder.cust_name.setText(name);

        String rcNum = usersList.get(position).get("ration_card_no");
        holder.txt_cardNumber.setText(rcNum);

        holder.img_edit.setTag(position);

        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from usersList when the tap happens, using the position captured
                // when the row was drawn, so after a filter swap the row at that index in the
                // current list is the one sent.
                String name = usersList.get(position).get("marathi_name");
                Intent in = new Intent(context,EditTypeActivityy.class);
                in.putExtra("name",name);
                in.putExtra("u_id",usersList.get(position).get("u_id"));
                in.putExtra("village_id",usersList.get(position).get("village_id"));
                in.putExtra("ration_card_no",usersList.get(position).get("ration_card_no"));
                in.putExtra("card_type",usersList.get(position).get("card_type"));
                context.startActivity(in);

            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView cust_name;
        ImageView img_edit;
        TextView txt_cardNumber;
    }

    public Filter getFilter()
    {
        return new Filter()
        {

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults oReturn = new FilterResults();
                ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                // Falls back to the list on display if items has become null, so a pass still has
                // rows to scan.
                if (items == null)
                    items = usersList;
                if (constraint != null)
                {
                    if (items != null && items.size() > 0)
                    {
                        for (final HashMap<String, String> g: items)
                        {

                            // Substring match against the lowercased card number, with the
                            // constraint used as typed. Every row must hold a non-null
                            // ration_card_no, because it is lowercased before the test. Example:
                            // constraint "45" keeps "1452" and "345" and drops "1254".
                            if (g.get("ration_card_no").toLowerCase().contains(constraint.toString()))
                                results.add(g);

                        }
                    }
                    // An empty items list still publishes an empty result, which clears the
                    // display.
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Filter runs this on the UI thread, and swapping the reference before notifying
                // makes the list redraw from the filtered rows.
                usersList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * This filter is the same as getFilter but matches on "english_name", in any case, which every
     * row must carry.
     */
    public Filter getFilterName()
    {
        return new Filter()
        {

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults oReturn = new FilterResults();
                ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                if (items == null)
                    items = usersList;
                if (constraint != null)
                {
                    if (items != null && items.size() > 0)
                    {
                        for (final HashMap<String, String> g: items)
                        {

                            // Both sides are lowercased, so constraint "Ab" keeps rows whose name
                            // is "abc" or "xAB".
                            if (g.get("english_name").toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);

                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Same swap as the card-number filter: the list built in performFiltering becomes
                // usersList.
                usersList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
