/*
 * Supplies the rows of a list from a list of string maps, one row per family member, showing the
 * member's name with a gender label and the ration card number. Each map must carry the keys
 * "marathi_name", "gender" and "ration_card_no", which getView reads for every row.
 */
package com.jalvara.bhaskar.editcard.gender;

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

public class AdapterChangeGender extends BaseAdapter {

    public static final String TAG = "CustemAdptUnitReg";

    /**
     * usersList and items are set to the same list given to the constructor, and every read goes
     * through usersList, so changes the caller makes to that list appear here as well.
     */
    ArrayList<HashMap<String, String>> usersList;
    Context context;

    private static LayoutInflater mInflater = null;

    // The data items
    private ArrayList<HashMap<String, String>> items;

    private ConnectionDetector connectionDetector;
    AQuery aQuery;

    public AdapterChangeGender(Context context, ArrayList<HashMap<String, String>> usersList) {
        this.context = context;
        this.usersList = usersList;
        this.items = usersList;
        connectionDetector = new ConnectionDetector(context);
        aQuery = new AQuery(context);
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares maps by content, so when two rows hold equal maps the first one's index
        // is returned. For example, if rows 0 and 2 are equal, row 2 gets id 0.
        return usersList.indexOf(getItem(position));
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    public  class ViewHolder {
        TextView cust_name, txt_cardNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

            // Each call inflates a fresh row and overwrites convertView, so the holder stored as
            // its tag is not read back here.
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_edit_adhar,
                    parent, false);
            holder.cust_name = convertView.findViewById(R.id.txt_name);
            holder.txt_cardNumber= convertView.findViewById(R.id.txt_cardNumber);
            convertView.setTag(holder);

            String gender;

            // Only the exact string "Male" gives the first label. Any other value, such as
            // "Female" or "male", gives the second. If the map has no "gender" key, get returns
            // null and this call throws a NullPointerException.
            if (usersList.get(position).get("gender").equals("Male")){
                gender = "पुरुष";
            } else {
                gender = "स्त्री";
            }

            // For example, marathi_name "Asha" with gender "Female" becomes "Asha (स्त्री)".
            String name = usersList.get(position).get("marathi_name") + " (" + gender + ")";

                holder.cust_name.setText(name);
                holder.txt_cardNumber.setText(usersList.get(position).get("ration_card_no"));

        return convertView;
    }

}
