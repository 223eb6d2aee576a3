/*
 * Shows the locally stored user records for one village of the tenant saved in SharedPreferences,
 * with optional search by card or by name. At startup it asks the server for the village list and
 * reads all users from the local database. If the table is empty it downloads the users, rebuilds
 * the table and then asks for the villages again. Choosing a village queries that village's rows
 * into a CustemAdptUserList, whose filters are fed by the search fields. villageMap (id to name)
 * and village_Id tie the village spinner to the database queries and to the details screen opened
 * by a row tap.
 */
package com.jalvara.bhaskar.fragments;

import com.jalvara.bhaskar.library.ConnectionUrl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.activity.ViewUserDetails;
import com.jalvara.bhaskar.adapter.CustemAdptUserList;
import com.jalvara.bhaskar.dbconfig.DBControllerUserList;
import com.jalvara.bhaskar.utils.ConnectionDetector;
import com.jalvara.bhaskar.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitRegisterFragment extends Fragment {

    /**
     * Tag for the Log lines that print the raw server responses.
     */
    public static final String TAG = "UnitRegisterFragment";

    private AQuery aQuery;
    private ConnectionDetector connectionDetector;
    private  DBControllerUserList controllerUsers;
    private EditText edit_searchCard,edit_searchName;
    private LinearLayout linearLayout;
    private RelativeLayout layout_search;

    private ImageView refresh;
    private ListView myList;
    private ProgressDialog prgDialog;
    private SharedPreferences pref;
    private CustemAdptUserList adapter;
    /**
     * Overwritten in onActivityCreated with the stored "tenant_id", which is null if none was
     * saved; it is sent with both server requests and passed to the details screen.
     */
    private String tenant_id=" ";
    /**
     * Rows from the local table, each a map keyed by column name such as "u_id" or
     * "ration_card_no"; every query replaces the list instead of filling it in place.
     */
    ArrayList<HashMap<String, String>> usersList=new ArrayList<HashMap<String,String>>();
    /**
     * queryValues holds one downloaded row's columns while it is inserted into the local table.
     */
    HashMap<String,String> cardTypeMap,queryValues;

    private AppCompatSpinner spinner_vellage,spinner_search;
    /**
     * villageList keeps village names in server order for the spinner, while villageMap maps id to
     * name and is searched by value to turn a selected name back into an id.
     */
    List<String> villageList;
    HashMap<String,String> villageMap;
    /**
     * village_Id stays empty until a village is resolved, and onResume and setDataAdapter query
     * only when it is non-empty.
     */
    private String villageName="",village_Id="";
    Animation rotationrefresh;

    boolean flag_loading = false;

    View rootView;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because onActivityCreated finds every child view through this root, which works
		// only after onCreateView has run.
		rootView=inflater.inflate(R.layout.fragment_unit_reg, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        aQuery = new AQuery(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());

        controllerUsers = new DBControllerUserList(getActivity());
        rotationrefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate02);
        // The tenant id read here is the only request parameter besides the tag, so both downloads
        // depend on it.
        pref = getActivity().getSharedPreferences("MyPref",getActivity().MODE_PRIVATE);
        tenant_id = pref.getString("tenant_id", null);

        spinner_vellage = rootView.findViewById(R.id.spinner_village);
        spinner_search  = rootView.findViewById(R.id.spinner_search);
        myList   = rootView.findViewById(android.R.id.list);
        edit_searchCard  = rootView.findViewById(R.id.edit_searchcard);
        edit_searchName  = rootView.findViewById(R.id.edit_searchName);
        refresh     =rootView.findViewById(R.id.img_refresh);
        linearLayout=rootView.findViewById(R.id.layout_linear1);
        layout_search=rootView.findViewById(R.id.layout_search);

        /* ---------------- Search Spinner ----------------*/

        ArrayAdapter<CharSequence> searchUser = ArrayAdapter.createFromResource(getActivity(),
               R.array.user_search, android.R.layout.simple_spinner_item);
        searchUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_search.setAdapter(searchUser);

        // Shown only by the refresh button; it cannot be cancelled, so the user waits until
        // getUsersCallBack dismisses it.
        prgDialog = new ProgressDialog(getActivity());
        // Set Progress Dialog Text
        prgDialog.setMessage(getString(R.string.loading_info));
        prgDialog.setIndeterminate(false);
        prgDialog.setCancelable(false);

        // The request is asynchronous: the village spinner is filled later in getVillageName, not
        // here.
        if(connectionDetector.isConnectedToInternet()){    /* Check Internet Connection*/
            getVillageInfo();
        }

            // An empty local table triggers a full download; these rows are not shown directly,
            // since the list fills only once a village is selected.
            usersList.clear();
            usersList = controllerUsers.getuserDetails();
            if (usersList.size()==0) {  // If Rations data not found
                if (connectionDetector.isConnectedToInternet()) {  /* Check Internet Connection*/
                    getUserList();
                } else {
                    connectionDetector.showToast();
                }
            }

            // Refresh downloads every user again and replaces the local table; the rotation and
            // the dialog are stopped in getUsersCallBack whatever the outcome.
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectionDetector.isConnectedToInternet()) {
                        refresh.startAnimation(rotationrefresh);
                        prgDialog.show();
                        getUserList();
                    } else {
                        connectionDetector.showToast();
                    }
                }
            });

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reverse lookup by name, for example villageMap {"3":"A","7":"B"} with "B"
                // selected gives village_Id "7"; if the name is absent, the previous id is kept.
                villageName = spinner_vellage.getSelectedItem().toString();
                for (String key : villageMap.keySet()) {
                    if(villageMap.get(key).equals(villageName)){
                        village_Id = key;
                    }
                }
                // Only the ration card number, tenant and village id go to ViewUserDetails.
                HashMap<String, String> item = adapter.getItem(i);
                String u_id=item.get("u_id");
                String rc_number=item.get("ration_card_no");
                Intent intent = new Intent(getActivity(), ViewUserDetails.class);
                intent.putExtra("tenant_id", tenant_id);
                intent.putExtra("village_Id", village_Id);
                intent.putExtra("rc_number", rc_number);
                getActivity().startActivity(intent);
            }
        });

            spinner_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Positions follow the R.array.user_search order: 1 shows the card field, 2
                    // the name field, any other hides both. Clearing both fields first sends empty
                    // text through the watchers below, so the list is not left filtered by a field
                    // that is now hidden.
                    int pos = spinner_search.getSelectedItemPosition();
                    edit_searchCard.setText("");
                    edit_searchName.setText("");
                    if (pos == 1) { // If search by Card Type
                        layout_search.setVisibility(View.VISIBLE);
                        edit_searchCard.setVisibility(View.VISIBLE);
                        edit_searchName.setVisibility(View.GONE);
                    } else if (pos == 2) { // If Search by Name
                        layout_search.setVisibility(View.VISIBLE);
                        edit_searchCard.setVisibility(View.GONE);
                        edit_searchName.setVisibility(View.VISIBLE);
                    } else {
                        edit_searchCard.setText("");
                        edit_searchName.setText("");
                        layout_search.setVisibility(View.GONE);
                        edit_searchCard.setVisibility(View.GONE);
                        edit_searchName.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


        // Each keystroke filters the current adapter by card; typing does nothing until a village
        // selection has created an adapter.
        edit_searchCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same as the card field, but uses the adapter's name filter.
        edit_searchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilterName().filter(s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

	}

    /**
     * Replaces villageList and villageMap with new empty collections before the request, so the
     * callback fills fresh objects; the request posts the tag and tenant_id to GENERAL_DETAILS.
     */
    private void getVillageInfo() {
        String url = ConnectionUrl.GENERAL_DETAILS;

        HashMap<String, String> mParams = new HashMap<>();
        villageList = new ArrayList<>();
        villageMap = new HashMap<>();
        mParams.put("tag", "getVillageDetails");
        mParams.put("tenant_id", tenant_id);

        aQuery.ajax(url, mParams, JSONObject.class, getVillageName);


    }
    /**
     * Parses the "tblvillage" array of {id, village_name} objects. On a null response or a parse
     * error the spinner still gets an adapter over whatever was collected, which may be empty.
     */
    AjaxCallback<JSONObject> getVillageName = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Log.d(TAG, "Response -->" + jsonObject);
            super.callback(url, jsonObject, status);


            if (jsonObject!=null){

                try {
                    villageList.clear();
                    villageMap.clear();
                    JSONArray ja = jsonObject.getJSONArray("tblvillage");

                    // An exception partway through leaves the entries added so far in both
                    // collections.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        villageMap.put(jo.get("id").toString(),jo.get("village_name").toString());
                        villageList.add(jo.get("village_name").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, villageList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_vellage.setAdapter(dataAdapter);

            spinner_vellage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The rows come from the local database, yet a selection is handled only while
                    // online; offline it shows a toast and leaves the list as it was.
                    if (connectionDetector.isConnectedToInternet()) {
                        villageName = spinner_vellage.getSelectedItem().toString();

                        for (String key : villageMap.keySet()) {
                            if(villageMap.get(key).equals(villageName)){
                                village_Id = key;
                            }
                        }
                            usersList.clear();
                            usersList = controllerUsers.getuserDetailsbyVillage(village_Id);
                            // No rows for the village clears the list instead of showing an empty
                            // adapter.
                            if (usersList.size() != 0) {
                                adapter = new CustemAdptUserList(getActivity(), usersList);
                                myList.setAdapter(adapter);
                            } else {
                                myList.setAdapter(null);
                            }
                    }else{
                        connectionDetector.showToast();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    };

    /**
     * Posts to USER_DETAILS. The village collections are emptied here too, and getVillageInfo,
     * called from the callback, replaces them again.
     */
    private void getUserList(){
            String url = ConnectionUrl.USER_DETAILS;

            HashMap<String, String> mParams = new HashMap<>();
            villageList = new ArrayList<>();
            villageMap = new HashMap<>();
            mParams.put("tag", "getUserDetails");
            mParams.put("tenant_id", tenant_id);

            aQuery.ajax(url, mParams, JSONObject.class, getUsersCallBack);
    }


    AjaxCallback<JSONObject> getUsersCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Log.d(TAG, "Response --->" + jsonObject);
            super.callback(url, jsonObject, status);
            if (jsonObject!=null){
                try {
                    JSONArray categories = jsonObject.getJSONArray("tbluserdetails");
                    // The table is wiped only after "tbluserdetails" is found, so a response
                    // without that key throws before anything is deleted. A failure during the
                    // loop leaves the table partly filled.
                    controllerUsers.resetTables();

                    for (int i = 0 ; i < categories.length() ; i++){
                        JSONObject catObj = (JSONObject) categories.get(i);
                        // A new map for each row; the server field "id" is stored as "u_id", and
                        // the other keys keep the server's names.
                        queryValues = new HashMap<String,String>();
                        queryValues.put("u_id",catObj.get("id").toString());
                        queryValues.put("village_id",catObj.get("village_id").toString());
                        queryValues.put("english_name",catObj.get("english_name").toString());
                        queryValues.put("marathi_name",catObj.get("marathi_name").toString());
                        queryValues.put("contact",catObj.get("contact").toString());
                        queryValues.put("adhar_card_no",catObj.get("adhar_card_no").toString());
                        queryValues.put("card_type",catObj.get("card_type").toString());
                        queryValues.put("ration_card_no", catObj.get("ration_card_no").toString());
                        controllerUsers.insert(queryValues);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after any response, null included, so the animation and dialog always stop. The
            // village reload that follows lets a new selection read from the rebuilt table.
            refresh.clearAnimation();
            prgDialog.dismiss();
            flag_loading=false;
            getVillageInfo();
        }
    };


   /**
    * Repeats the village spinner's lookup and query without the connectivity check; it needs the
    * village spinner to have a selection and villageMap to be filled first.
    */
   private void setDataAdapter() {

       villageName = spinner_vellage.getSelectedItem().toString();
       villageName = spinner_vellage.getSelectedItem().toString();

       for (String key : villageMap.keySet()) {
            if(villageMap.get(key).equals(villageName)){
                village_Id = key;
            }
        }
        // Skips the query when no village id has been resolved yet.
        if (!village_Id.equals("") && village_Id.length()>0) {
            usersList.clear();
            usersList = controllerUsers.getuserDetailsbyVillage(village_Id);
            if (usersList.size()!=0) {
                adapter = new CustemAdptUserList(this.getActivity(),usersList);
                myList.setAdapter(adapter);
            }
            else{
                myList.setAdapter(null);
            }
        }
   }

    @Override
	public void onResume() {
		super.onResume();

        // Reads the local table again for the last resolved village each time the fragment
        // resumes. On the first resume village_Id is still empty, so nothing is queried.
        if (!village_Id.equals("") && village_Id.length()>0) {
            usersList.clear();
            usersList = controllerUsers.getuserDetailsbyVillage(village_Id);
            if (usersList.size() != 0) {
                adapter = new CustemAdptUserList(getActivity(), usersList);
                myList.setAdapter(adapter);
            } else {
                myList.setAdapter(null);
            }
        }

        // Reports a view of this screen under a fixed name through the application-wide tracker.
        MyApplication.getInstance().trackScreenView("Unit Register Module");
	}
}
