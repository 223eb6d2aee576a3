/*
 * Lists customers, showing each entry's "mrName" and "ration_card_no", and offers two filters that
 * narrow the list by card number or by "enName". The items field keeps the list passed to the
 * constructor, while usersList is what getCount, getItem and getView read. Each filter scans
 * items, and publishResults replaces usersList with the matches and then calls
 * notifyDataSetChanged. Because every search starts from items, a later, broader query can bring
 * back rows that an earlier query removed.
 */
package com.jalvara.bhaskar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

    public class CustemAdapterBlack extends BaseAdapter {
        public static final String TAG = "CustemAdptUnitReg";
        ArrayList<HashMap<String, String>> usersList;
        Context context;
        private ConnectionDetector connectionDetector;
        private static LayoutInflater mInflater = null;
        /**
         * This is the full list each filter searches; it starts as the same reference as usersList
         * and is left unchanged when a filter replaces usersList.
         */
        private ArrayList<HashMap<String, String>> items;

        public CustemAdapterBlack(Context context, ArrayList<HashMap<String, String>> usersList) {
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
        public HashMap<String, String> getItem(int position) {
            return usersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The index comes from the currently shown usersList, so after filtering it is a
            // position in the filtered list; equal maps share the first matching index.
            return (usersList.indexOf(getItem(position)));
        }

        public class ViewHolder {


            TextView cust_name;
            TextView txt_cardNumber;
            TextView txt_number;

        }

        AQuery aQuery;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so text set for one position never shows up in
            // another.
            final ViewHolder holder = new ViewHolder();

            LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = myInflater.inflate(R.layout.adapter_black_userlist, parent, false);
            holder.cust_name = view.findViewById(R.id.txt_name);
            holder.txt_cardNumber = view.findViewById(R.id.txt_cardNumber);

            view.setTag(holder);

            holder.cust_name.setText(usersList.get(position).get("mrName"));
            holder.txt_cardNumber.setText(usersList.get(position).get("ration_card_no"));

            return view;

        }

        /**
         * Matches when the lowercased "ration_card_no" contains the lowercased query; "ab" keeps a
         * card "XAB12", and an empty query keeps every row.
         */
        public Filter getFilter() {
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults oReturn = new FilterResults();
                    ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                    // Falls back to the current usersList when no full list has been kept.
                    if (items == null) {
                        items = usersList;
                    }

                    if (constraint != null) {


                        if (items != null && items.size() > 0) {
                            // Loops over items rather than usersList, so each query is run against
                            // the whole list.
                            for (final HashMap<String, String> g : items) {

                                if (g.get("ration_card_no").toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        oReturn.values = results;
                    }
                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Filter calls this on the UI thread after performFiltering finishes off it,
                    // so the list is swapped and redrawn safely for the view.
                    usersList = (ArrayList<HashMap<String, String>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Works like getFilter but compares the "enName" key, which differs from the "mrName" key
         * shown in each row.
         */
        public Filter getFilterName() {
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults oReturn = new FilterResults();
                    ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                    if (items == null) {
                        items = usersList;
                    }

                    if (constraint != null) {


                        if (items != null && items.size() > 0) {
                            for (final HashMap<String, String> g : items) {

                                // Matching is a case-insensitive substring test; "sin" keeps a
                                // name containing "Singh" because both sides are lowercased first.
                                if (g.get("enName").toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        oReturn.values = results;
                    }
                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list with the name matches, and notifyDataSetChanged
                    // makes the list view rebind its rows.
                    usersList = (ArrayList<HashMap<String, String>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
