/*
 * Lets the user browse the schools that the school-results endpoint returns for the program,
 * district, block and cluster passed in the launching intent, select some, mark some as focus, and
 * allot them to the signed-in user. GetSchoolResults loads the first page into schoolAddList, and
 * GetNextSchoolResults appends later pages when the list comes to rest at its end; page and
 * isLastPage carry the paging state between them. CustomAdapter draws and searches schoolAddList,
 * and its row clicks keep each row's Selected and Fav flags, schoolAddedList and countSelected in
 * step. The Show Selected dialog lists schoolAddedList through CustomAdapterAdded, and its Save
 * button starts AllotSelectedSchools. On success that task writes the schools, their returned
 * details and their tests into the local database, then closes the activity with RESULT_OK. All
 * three tasks share the progressDialog field: each replaces it in onPreExecute and dismisses it
 * when done.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchoolsAdd;
import com.syvitix.govpartner.Database.DOSchoolsAdded;
import com.syvitix.govpartner.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one kind of state matters across callbacks here: the loaded schools, the current selection
 * and its count, and the paging position. Every callback runs on the main thread except the three
 * doInBackground methods, and those touch only the request fields.
 */
public class SchoolAddResults extends AppCompatActivity {

    /**
     * Read once in onCreate from the app preferences, with "" when no user id is stored. It is
     * sent as "user" in the allot request and compared with each returned owner_id to choose how a
     * school row is updated.
     */
    private String USER_ID;
    Context context;
    /**
     * Used only by the Save button of the selected-schools dialog, which opens it, checks which
     * selected schools are already stored, and closes it again.
     */
    DBHelper dbHelper;
    SharedPreferences sharedPreferences;
    Button btnShowSelected;
    EditText etSearch;
    /**
     * ssSelectedList is set only when the selected-schools dialog is built, so it is null until
     * Show Selected is first tapped; only rows inside that dialog use it.
     */
    ListView schoolAddListView, ssSelectedList;
    /**
     * Every school loaded so far, in server order. GetSchoolResults swaps in a new list and
     * GetNextSchoolResults appends to it. Adapters keep a reference to the list they were built
     * with, so after a swap a new CustomAdapter must be set, or the screen keeps showing the old
     * list.
     */
    ArrayList<DOSchoolsAdd> schoolAddList = new ArrayList<>();
    CustomAdapter customAdapter;
    /**
     * The current selection, one DOSchoolsAdded per selected school. It is matched by
     * SchoolProgramID when rows are deselected or their focus flag changes, and it is what Save
     * turns into the allot request.
     */
    ArrayList<DOSchoolsAdded> schoolAddedList = new ArrayList<>();
    CustomAdapterAdded customAdapterAdded;
    Toolbar toolbar;
    LayoutInflater layoutInflater;
    View inflateView;
    TextView ssTitle;
    /**
     * Shared by GetSchoolResults, GetNextSchoolResults and AllotSelectedSchools. Each onPreExecute
     * creates a new dialog here, so a dismiss call always acts on the dialog of the task that
     * started most recently.
     */
    ProgressDialog progressDialog;
    /**
     * Gates the scroll loader. It becomes true when last_page is "true", when status is not
     * "success", or on a JSON error in the first load. Once true, scrolling loads nothing more.
     */
    private boolean isLastPage = false;
    /**
     * Number of selected schools, shown in the button label as "Show Selected (n)". It changes
     * only together with an add to or remove from schoolAddedList, so the two stay equal as long
     * as every path pairs them.
     */
    public int countSelected = 0;

    /**
     * Page number sent as "z" by the next-page request. The first request sends no "z", and each
     * successful reply that is not the last page increments this. Example: first load succeeds
     * with last_page "false", so page goes from 1 to 2, and the first scroll load asks for z=2 and
     * then moves page to 3.
     */
    public int page=1;
    /**
     * The "" defaults are overwritten in onCreate by getStringExtra, which yields null for any
     * extra the intent does not carry.
     */
    private String selectedProgram = "", selectedDistrict = "", selectedBlock = "", selectedCluster = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_add_results);
        context=this;
        dbHelper=new DBHelper(context);
        //Set toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar's action bar here only because
        // setSupportActionBar ran just above; reordering these lines would hand back a null bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");
        //Widgets
        btnShowSelected=findViewById(R.id.sar_show_selected);
        etSearch=findViewById(R.id.search_parameter);
        schoolAddListView=findViewById(R.id.school_add_list);

        //Get Intent Values
        Intent intent=getIntent();
        // The four extras are the filter sent unchanged as p, d, b and c by both school requests,
        // for the first page and for every later page.
        selectedProgram=intent.getStringExtra("PID");
        selectedDistrict=intent.getStringExtra("DID");
        selectedBlock=intent.getStringExtra("BID");
        selectedCluster=intent.getStringExtra("CID");

       // Wraps the still-empty schoolAddList. This adapter is replaced as soon as the first page
       // arrives, because GetSchoolResults builds a new list rather than filling this one.
       customAdapter=new CustomAdapter(schoolAddList);
       schoolAddListView.setAdapter(customAdapter);
       schoolAddListView.setOnScrollListener(new AbsListView.OnScrollListener() {
           @Override
           public void onScrollStateChanged(AbsListView view, int scrollState) {
               // Loading starts only when the list comes to rest, not during a fling, and only if
               // the last visible row is within threshold of the end. Example: 20 rows shown, so
               // count is 20; a last visible position of 19 passes 19 >= 19 and loads, while 18
               // does not.
               int threshold = 1;
               // getCount is the adapter's count of shown rows, so while a search is active the
               // end of the filtered rows also triggers a load. Example: three matches all on
               // screen gives 2 >= 2 once scrolling stops.
               int count = schoolAddListView.getCount();
               if (scrollState == SCROLL_STATE_IDLE) {
                   // isLastPage is the only guard against further loads. Nothing here checks
                   // whether a load is already running, so every idle stop at the end starts a new
                   // request while paging is still open.
                   if (schoolAddListView.getLastVisiblePosition() >= count - threshold && !isLastPage) {
                       // Load the next page of schools
                       new GetNextSchoolResults(context).execute();
                   }
               }
           }

           @Override
           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

           }
       });

        // The first-page request sends no "z". On success it sets page and isLastPage, which the
        // scroll listener above relies on.
        new GetSchoolResults(context).execute();

       etSearch.addTextChangedListener(new TextWatcher() {
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Filtering runs asynchronously against the adapter's full list, and its results
               // replace the rows on the main thread. An empty string restores the full list.
               customAdapter.getFilter().filter(s.toString());
           }

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void afterTextChanged(Editable editable) {

           }
       });

       btnShowSelected.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The dialog shows the selection as it stands at the moment of the tap.
               ShowAlertDialog();
           }
       });
    }

    @Override
    protected void onResume() {
        super.onResume();
        customAdapter=new CustomAdapter(schoolAddList);
        schoolAddListView.setAdapter(customAdapter);
    }

    /**
     * Builds a fresh dialog each time, with a fresh CustomAdapterAdded over the same
     * schoolAddedList object. Rows removed from inside the dialog are therefore removed from the
     * real selection. Save posts only schools that are not yet in the local database; Cancel just
     * closes.
     */
    private void ShowAlertDialog() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflateView != null) {
            inflateView = null;
        }
        // Inflated with no parent because AlertDialog.Builder.setView attaches it.
        inflateView = layoutInflater.inflate(R.layout.layout_show_selected, null);
        ssSelectedList = inflateView.findViewById(R.id.ss_selected_list);
        ssTitle = inflateView.findViewById(R.id.ss_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        customAdapterAdded=new CustomAdapterAdded(schoolAddedList);
        ssSelectedList.setAdapter(customAdapterAdded);
        // The title count is set once, when the dialog is built; it is not redrawn when rows are
        // removed inside the dialog.
        ssTitle.setText("Selected Schools ("+schoolAddedList.size()+")");
        builder.setView(inflateView).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The database is opened only for the isSchoolAvailable checks and closed before
                // the network task starts; AllotSelectedSchools uses its own helper and opens it
                // again on success.
                dbHelper.open();
                String selectedSchoolPrograms="";
                // Joins the SchoolProgramIDs of selected schools missing from the local database
                // with commas, in selection order. Example: the selection holds 5, 9 and 12, and 9
                // is already stored, giving "5,12". If every selected school is stored, or nothing
                // is selected, the string stays "" and is still sent.
                for(DOSchoolsAdded doSchoolsAdded : schoolAddedList) {
                    if (!dbHelper.isSchoolAvailable(doSchoolsAdded.SchoolProgramID)) {
                        if (selectedSchoolPrograms.equals("")) {
                            selectedSchoolPrograms = doSchoolsAdded.SchoolProgramID;
                        } else {
                            selectedSchoolPrograms = selectedSchoolPrograms + "," + doSchoolsAdded.SchoolProgramID;
                        }
                    }
                }
                dbHelper.close();
                // Nothing is written locally here; the schools are stored only after the server
                // answers "success", so a failed allot leaves the database unchanged.
                new AllotSelectedSchools(context,selectedSchoolPrograms).execute();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen without setting a result; only a
        // successful allot sets RESULT_OK.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the page named by page with the same filter as the first load and appends its
     * schools to schoolAddList. It then advances page or closes paging. Started only from the
     * scroll listener.
     */
    private class GetNextSchoolResults extends AsyncTask<String, String, String> {
        /**
         * Each task instance makes its own OkHttpClient; the call is synchronous and runs on the
         * AsyncTask worker thread.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS;
        DBHelper dbHelper;
        Context context;

        public GetNextSchoolResults(Context context) {
            this.context = context;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner replaces the progressDialog field, so its dismiss calls below close this
            // dialog, not one left over from an earlier task.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting next set of schools. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on a non-2xx reply or an IOException. new JSONObject("") then throws
            // JSONException in onPostExecute, which shows a message and leaves paging on.
            String SERVER_RESPONSE = "";
            // Same form as the first-page request plus "z", the current page number sent as text.
            // Example: page 3 sends z=3.
            RequestBody requestBody = new FormBody.Builder()
                    .add("action", "filter")
                    .add("d", selectedDistrict)
                    .add("b", selectedBlock)
                    .add("c", selectedCluster)
                    .add("p", selectedProgram)
                    .add("z", page+"")
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();
            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it. The result is parsed only in
                    // onPostExecute, on the main thread.
                    SERVER_RESPONSE = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return SERVER_RESPONSE;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Any status other than "success" closes paging for good, so after one failed page
                // the user gets no more pages on this screen.
                if (!status.equals("success")) {
                    isLastPage=true;
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                } else {
                    // optJSONArray returns null when "schools" is missing or is not an array. The
                    // loop below needs it to be a non-null array.
                    JSONArray jsonArray = jsonObject.optJSONArray("schools");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String SchoolProgramID = jsonObject1.getString("school_program_id");
                        String SchoolID = jsonObject1.getString("school_id");
                        String ProgramID = jsonObject1.getString("program_id");
                        // school_detail_id is optional: a missing key leaves it "" instead of
                        // ending the page. Each of the other getString keys below is required, and
                        // one missing key throws JSONException, which ends the whole page with an
                        // error message.
                        String SchoolDetailID = "";
                        try {
                            SchoolDetailID = jsonObject1.getString("school_detail_id");
                        } catch (Exception e) {
                            SchoolDetailID = "";
                        }
                        String SchoolName = jsonObject1.getString("school_name");
                        String DICECode = jsonObject1.getString("dise_code");
                        String SchoolType = jsonObject1.getString("school_type");
                        String StateID = jsonObject1.getString("state_id");
                        String DistrictID = jsonObject1.getString("district_id");
                        String BlockID = jsonObject1.getString("block_id");
                        String ClusterID = jsonObject1.getString("cluster_id");
                        String ClusterName = jsonObject1.getString("cluster_name");
                        String VillageID = jsonObject1.getString("village_id");
                        String VillageName = jsonObject1.getString("village_name");
                        // Schools are appended, so a page that repeats entries already loaded
                        // shows them twice; nothing here removes duplicates.
                        schoolAddList.add(new DOSchoolsAdd(SchoolProgramID, SchoolID, ProgramID, SchoolDetailID, DICECode, SchoolName, SchoolType, StateID, DistrictID, BlockID, ClusterID, ClusterName, VillageID, VillageName));
                    }
                    // last_page is compared as text. Any value other than "true", such as "false",
                    // keeps paging open and advances page. A missing key throws JSONException
                    // after the schools have already been appended, and page is then left
                    // unchanged.
                    String lastPage=jsonObject.getString("last_page");
                    if(lastPage.equals("true")){
                        isLastPage=true;
                    }else{
                        isLastPage=false;
                        page++;
                    }
                    progressDialog.dismiss();

                    // A new adapter over the grown list redraws it. The new adapter starts
                    // unfiltered, so search text typed before the load is not applied to the new
                    // rows.
                    customAdapter = new CustomAdapter(schoolAddList);
                    schoolAddListView.setAdapter(customAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the first page for the intent's filter and replaces schoolAddList with it, then sets
     * page and isLastPage for the scroll loader. It runs once, from onCreate.
     */
    private class GetSchoolResults extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER;
        DBHelper dbHelper;
        Context context;

        public GetSchoolResults(Context context) {
            this.context = context;
            this.SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting school results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on a non-2xx reply or an IOException. new JSONObject("") then throws
            // JSONException in onPostExecute, and the catch there closes paging without a message.
            String SERVER_RESPONSE = "";
            // No "z" field is sent, so this request names no page.
            RequestBody requestBody = new FormBody.Builder()
                    .add("action", "filter")
                    .add("d", selectedDistrict)
                    .add("b", selectedBlock)
                    .add("c", selectedCluster)
                    .add("p", selectedProgram)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();
            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    SERVER_RESPONSE = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return SERVER_RESPONSE;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // A non-success status leaves schoolAddList as it was, empty on first start, and
                // closes paging so that scrolling cannot try again.
                if (!status.equals("success")) {
                    isLastPage=true;
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                } else {
                    // A new list, not a cleared one: the adapter currently set still points at the
                    // old list. That is why a new CustomAdapter is built below.
                    schoolAddList=new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("schools");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String SchoolProgramID = jsonObject1.getString("school_program_id");
                        String SchoolID = jsonObject1.getString("school_id");
                        String ProgramID = jsonObject1.getString("program_id");
                        String SchoolDetailID = "";
                        try {
                            SchoolDetailID = jsonObject1.getString("school_detail_id");
                        } catch (Exception e) {
                            SchoolDetailID = "";
                        }
                        String SchoolName = jsonObject1.getString("school_name");
                        String DICECode = jsonObject1.getString("dise_code");
                        String SchoolType = jsonObject1.getString("school_type");
                        String StateID = jsonObject1.getString("state_id");
                        String DistrictID = jsonObject1.getString("district_id");
                        String BlockID = jsonObject1.getString("block_id");
                        String ClusterID = jsonObject1.getString("cluster_id");
                        String ClusterName = jsonObject1.getString("cluster_name");
                        String VillageID = jsonObject1.getString("village_id");
                        String VillageName = jsonObject1.getString("village_name");
                        schoolAddList.add(new DOSchoolsAdd(SchoolProgramID, SchoolID, ProgramID, SchoolDetailID, DICECode, SchoolName, SchoolType, StateID, DistrictID, BlockID, ClusterID, ClusterName, VillageID, VillageName));
                    }
                    // Same rule as the next-page loader. Example: last_page "false" leaves
                    // isLastPage false and moves page from 1 to 2, ready for the first scroll
                    // load.
                    String lastPage=jsonObject.getString("last_page");
                    if(lastPage.equals("true")){
                        isLastPage=true;
                    }else{
                        isLastPage=false;
                        page++;
                    }
                    progressDialog.dismiss();

                    // The adapter is rebuilt over the new list and set on the ListView, which
                    // shows the new rows.
                    customAdapter = new CustomAdapter(schoolAddList);
                    schoolAddListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isLastPage=true;
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows either the full school list or the current search results, and turns row and icon taps
     * into selection and focus changes. During a search the shown rows are copies, so every change
     * is made on the shown row and again on the matching base entry, found by SchoolProgramID.
     */
    private class CustomAdapter extends BaseAdapter implements Filterable {

        /**
         * Created on the first getFilter call and reused after that, so a single filter object
         * serves every keystroke.
         */
        private SearchFilter searchFilter;
        private LayoutInflater layoutInflater = null;
        /**
         * doSchoolsAdd is the full list passed in. doSchoolsAddFilter is what is shown: the same
         * list object until a search publishes results, then the filtered copy.
         */
        ArrayList<DOSchoolsAdd> doSchoolsAdd = new ArrayList<>();
        ArrayList<DOSchoolsAdd> doSchoolsAddFilter = new ArrayList<>();

        /**
         * Both fields point at the same list, so an unfiltered adapter shows every entry, and
         * changes made to shown rows are changes to the base list.
         */
        public CustomAdapter(ArrayList<DOSchoolsAdd> doSchoolsAdd) {
            this.doSchoolsAdd = doSchoolsAdd;
            this.doSchoolsAddFilter = this.doSchoolsAdd;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doSchoolsAddFilter.size();
        }

        @Override
        public Object getItem(int i) {
            return doSchoolsAddFilter.get(i);
        }

        @Override
        public Filter getFilter() {
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            return searchFilter;
        }


        /**
         * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        class VHSchoolAdd {
            TextView tvDICECode, tvSchoolName, tvClusterName, tvVillageName;
            CardView cardView;
            RelativeLayout container;
            ImageView ivFav, ivFavFill;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final VHSchoolAdd holder;
            // A null convertView means a new row is needed; otherwise the row is recycled and its
            // holder comes from the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_school_add, null);
                holder = new VHSchoolAdd();
                holder.container = convertView.findViewById(R.id.school_add_inflater);
                holder.cardView = convertView.findViewById(R.id.school_add_card);
                holder.tvDICECode = convertView.findViewById(R.id.school_dice_code);
                holder.tvSchoolName = convertView.findViewById(R.id.school_name);
                holder.tvClusterName = convertView.findViewById(R.id.school_cluster_name);
                holder.tvVillageName = convertView.findViewById(R.id.school_village_name);
                holder.ivFav = convertView.findViewById(R.id.school_favourite);
                holder.ivFavFill = convertView.findViewById(R.id.school_favourite_fill);
                convertView.setTag(holder);
            } else {
                holder = (VHSchoolAdd) convertView.getTag();
            }
            holder.tvDICECode.setText(doSchoolsAddFilter.get(position).DICECode);
            holder.tvSchoolName.setText(doSchoolsAddFilter.get(position).SchoolName);
            holder.tvClusterName.setText(doSchoolsAddFilter.get(position).ClusterName);
            holder.tvVillageName.setText(doSchoolsAddFilter.get(position).VillageName);
            // Fav is 1 for a focus school: the filled icon shows and the empty one hides. Any
            // other value shows the empty icon. Both branches set both icons, because a recycled
            // row may have shown the other state.
            if (doSchoolsAddFilter.get(position).Fav == 1) {
                holder.ivFav.setVisibility(View.GONE);
                holder.ivFavFill.setVisibility(View.VISIBLE);
            } else {
                holder.ivFav.setVisibility(View.VISIBLE);
                holder.ivFavFill.setVisibility(View.GONE);
            }
            // Selected rows get a partly transparent highlight (alpha 0x40 in ARGB) and unselected
            // rows white. The else branch clears a highlight left on a recycled row.
            if (doSchoolsAddFilter.get(position).Selected) {
                holder.cardView.setBackgroundColor(0x4000838F);
            } else {
                holder.cardView.setBackgroundColor(Color.WHITE);
            }
            // Tapping the empty focus icon asks for confirmation before marking the school as
            // focus; marking it also selects it if it is not selected yet.
            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want set this school as FOCUS?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The icons are swapped directly on the holder so the row
                                    // updates without a redraw of the list.
                                    holder.ivFav.setVisibility(View.GONE);
                                    holder.ivFavFill.setVisibility(View.VISIBLE);
                                    // Fav is set before the DOSchoolsAdded copy below is built, so
                                    // a school that is selected through this path enters
                                    // schoolAddedList with Fav already 1.
                                    doSchoolsAddFilter.get(position).changeFav(1);
                                    // Copies the flag to the base entry with the same
                                    // SchoolProgramID. During a search the shown row is a copy,
                                    // and without this the flag would be lost when the search is
                                    // cleared. Unfiltered, the loop finds the same object and the
                                    // change is repeated harmlessly.
                                    for(int i=0;i<doSchoolsAdd.size();i++){
                                        if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                            doSchoolsAdd.get(i).changeFav(1);
                                            break;
                                        }
                                    }
                                    // An already-selected school gets its entry in schoolAddedList
                                    // updated too, because that entry's Fav is what the allot step
                                    // stores.
                                    for(int i=0;i<schoolAddedList.size();i++){
                                        if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(schoolAddedList.get(i).SchoolProgramID)){
                                            schoolAddedList.get(i).changeFav(1);
                                            break;
                                        }
                                    }
                                    // Only an unselected school is added, so an already-selected
                                    // school is not entered twice. Example: focus on a selected
                                    // school changes Fav only and leaves countSelected as it is.
                                    if (!doSchoolsAddFilter.get(position).Selected) {
                                        schoolAddedList.add(new DOSchoolsAdded(doSchoolsAddFilter.get(position).SchoolProgramID, doSchoolsAddFilter.get(position).SchoolID,
                                                doSchoolsAddFilter.get(position).ProgramID, doSchoolsAddFilter.get(position).SchoolDetailID, doSchoolsAddFilter.get(position).DICECode,
                                                doSchoolsAddFilter.get(position).SchoolName, doSchoolsAddFilter.get(position).SchoolType, doSchoolsAddFilter.get(position).StateID,
                                                doSchoolsAddFilter.get(position).DistrictID, doSchoolsAddFilter.get(position).BlockID, doSchoolsAddFilter.get(position).ClusterID,
                                                doSchoolsAddFilter.get(position).ClusterName, doSchoolsAddFilter.get(position).VillageID, doSchoolsAddFilter.get(position).VillageName,
                                                doSchoolsAddFilter.get(position).Fav));
                                        holder.cardView.setBackgroundColor(0x4000838F);
                                        // Selected is set on both the shown row and the base
                                        // entry, for the same reason as Fav above, so the
                                        // highlight survives when the search changes.
                                        doSchoolsAddFilter.get(position).changeSelected(true);
                                        for(int i=0;i<doSchoolsAdd.size();i++){
                                            if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                                doSchoolsAdd.get(i).changeSelected(true);
                                                break;
                                            }
                                        }
                                        // Counted only inside the add branch, which keeps
                                        // countSelected equal to the size of schoolAddedList.
                                        countSelected++;
                                        btnShowSelected.setText("Show Selected ("+countSelected+")");
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create();
                    builder.show();
                }
            });

            // Tapping the filled icon asks for confirmation, clears the focus flag everywhere, and
            // also deselects the school if it was selected.
            holder.ivFavFill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want unset this school as FOCUS school?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    holder.ivFav.setVisibility(View.VISIBLE);
                                    holder.ivFavFill.setVisibility(View.GONE);
                                    // Fav is cleared on the shown row, the matching base entry and
                                    // any matching selection entry, in the same order used when
                                    // focus is set.
                                    doSchoolsAddFilter.get(position).changeFav(0);
                                    for(int i=0;i<doSchoolsAdd.size();i++){
                                        if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                            doSchoolsAdd.get(i).changeFav(0);
                                            break;
                                        }
                                    }
                                    for(int i=0;i<schoolAddedList.size();i++){
                                        if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(schoolAddedList.get(i).SchoolProgramID)){
                                            schoolAddedList.get(i).changeFav(0);
                                            break;
                                        }
                                    }
                                    // Removing focus also removes the school from the selection,
                                    // so a school can leave the selection through this path as
                                    // well as by tapping its row.
                                    if (doSchoolsAddFilter.get(position).Selected) {
                                        // The loop breaks right after remove. Calling next on this
                                        // for-each iterator after a remove would throw
                                        // ConcurrentModificationException, so the break has to
                                        // stay where it is.
                                        for(DOSchoolsAdded doSchoolsAdded : schoolAddedList){
                                            if(doSchoolsAdded.SchoolProgramID.equals(doSchoolsAddFilter.get(position).SchoolProgramID)){
                                                schoolAddedList.remove(doSchoolsAdded);
                                                break;
                                            }
                                        }
                                        holder.cardView.setBackgroundColor(Color.WHITE);
                                        doSchoolsAddFilter.get(position).changeSelected(false);
                                        for(int i=0;i<doSchoolsAdd.size();i++){
                                            if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                                doSchoolsAdd.get(i).changeSelected(false);
                                                break;
                                            }
                                        }
                                        // Decremented only where an entry was removed above,
                                        // matching the increment on selection.
                                        countSelected--;
                                        btnShowSelected.setText("Show Selected ("+countSelected+")");
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create();
                    builder.show();
                }
            });

            // Tapping the row body toggles selection. The school's flags, the selection list, the
            // count and the button text change together in both directions.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselect path: drop the matching entry from schoolAddedList, clear the
                    // highlight, and clear Selected on the shown row and the base entry.
                    if (doSchoolsAddFilter.get(position).Selected) {
                        // Same rule as above: the break directly after remove keeps the for-each
                        // iterator from throwing.
                        for(DOSchoolsAdded doSchoolsAdded : schoolAddedList){
                            if(doSchoolsAdded.SchoolProgramID.equals(doSchoolsAddFilter.get(position).SchoolProgramID)){
                                schoolAddedList.remove(doSchoolsAdded);
                                break;
                            }
                        }
                        holder.cardView.setBackgroundColor(Color.WHITE);
                        doSchoolsAddFilter.get(position).changeSelected(false);
                        for(int i=0;i<doSchoolsAdd.size();i++){
                            if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                doSchoolsAdd.get(i).changeSelected(false);
                                break;
                            }
                        }
                        countSelected--;
                        btnShowSelected.setText("Show Selected ("+countSelected+")");
                    } else {
                        // Select path: the selection gets a new DOSchoolsAdded built from the
                        // shown row's fields, including its current Fav. Changing focus later
                        // therefore has to update this entry separately, which the focus handlers
                        // do.
                        schoolAddedList.add(new DOSchoolsAdded(doSchoolsAddFilter.get(position).SchoolProgramID, doSchoolsAddFilter.get(position).SchoolID,
                                doSchoolsAddFilter.get(position).ProgramID, doSchoolsAddFilter.get(position).SchoolDetailID, doSchoolsAddFilter.get(position).DICECode,
                                doSchoolsAddFilter.get(position).SchoolName, doSchoolsAddFilter.get(position).SchoolType, doSchoolsAddFilter.get(position).StateID,
                                doSchoolsAddFilter.get(position).DistrictID, doSchoolsAddFilter.get(position).BlockID, doSchoolsAddFilter.get(position).ClusterID,
                                doSchoolsAddFilter.get(position).ClusterName, doSchoolsAddFilter.get(position).VillageID, doSchoolsAddFilter.get(position).VillageName,
                                doSchoolsAddFilter.get(position).Fav));
                        holder.cardView.setBackgroundColor(0x4000838F);
                        doSchoolsAddFilter.get(position).changeSelected(true);
                        for(int i=0;i<doSchoolsAdd.size();i++){
                            if(doSchoolsAddFilter.get(position).SchoolProgramID.equals(doSchoolsAdd.get(i).SchoolProgramID)){
                                doSchoolsAdd.get(i).changeSelected(true);
                                break;
                            }
                        }
                        countSelected++;
                        btnShowSelected.setText("Show Selected ("+countSelected+")");
                    }
                }
            });
            return convertView;
        }

        /**
         * Matches the query against school name and DICE code as a case-insensitive substring.
         * Example: "ram" matches a school named "Ramnagar School" because both sides are
         * upper-cased before contains.
         */
        class SearchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    ArrayList<DOSchoolsAdd> temp = new ArrayList<>();
                    for (int i = 0; i < doSchoolsAdd.size(); i++) {
                        if (doSchoolsAdd.get(i).getSchoolName().toUpperCase().contains(charSequence.toString().toUpperCase()) ||
                                doSchoolsAdd.get(i).getDICECode().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            // Each match is a new DOSchoolsAdd that carries the current Fav and
                            // Selected, so icons and highlights are right in the results. Because
                            // these are copies, the click handlers must also update the base
                            // entries.
                            temp.add(new DOSchoolsAdd(doSchoolsAdd.get(i).SchoolProgramID, doSchoolsAdd.get(i).SchoolID,
                                    doSchoolsAdd.get(i).ProgramID, doSchoolsAdd.get(i).SchoolDetailID, doSchoolsAdd.get(i).DICECode,
                                    doSchoolsAdd.get(i).SchoolName, doSchoolsAdd.get(i).SchoolType, doSchoolsAdd.get(i).StateID,
                                    doSchoolsAdd.get(i).DistrictID, doSchoolsAdd.get(i).BlockID, doSchoolsAdd.get(i).ClusterID,
                                    doSchoolsAdd.get(i).ClusterName, doSchoolsAdd.get(i).VillageID, doSchoolsAdd.get(i).VillageName,
                                    doSchoolsAdd.get(i).Fav, doSchoolsAdd.get(i).Selected));
                        }
                    }
                    filterResults.count = temp.size();
                    filterResults.values = temp;
                } else {
                    filterResults.count = doSchoolsAdd.size();
                    filterResults.values = doSchoolsAdd;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shown list and redraws. The cast holds because performFiltering only
                // ever stores an ArrayList of DOSchoolsAdd in values.
                doSchoolsAddFilter = (ArrayList<DOSchoolsAdd>) filterResults.values;
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Lists the selection inside the Show Selected dialog. A tap on a row removes that school from
     * the selection and clears its flags in the main list.
     */
    private class CustomAdapterAdded extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
        ArrayList<DOSchoolsAdded> doSchoolsAdded = new ArrayList<>();

        /**
         * The list passed in is schoolAddedList itself, so removals made here change the real
         * selection.
         */
        public CustomAdapterAdded(ArrayList<DOSchoolsAdded> doSchoolsAdded) {
            this.doSchoolsAdded = doSchoolsAdded;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doSchoolsAdded.size();
        }

        @Override
        public Object getItem(int i) {
            return doSchoolsAdded.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class VHSchoolAdded{
            RelativeLayout container;
            TextView tvDICECode,tvSchoolName,tvClusterName,tvVillageName;
            ImageView ivFav,ivFavFill;

        }
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            VHSchoolAdded holder;
            if (convertView==null){
                convertView=layoutInflater.inflate(R.layout.layout_school_add,null);
                holder=new VHSchoolAdded();
                holder.container=convertView.findViewById(R.id.school_add_inflater);
                holder.tvDICECode=convertView.findViewById(R.id.school_dice_code);
                holder.tvSchoolName=convertView.findViewById(R.id.school_name);
                holder.tvClusterName=convertView.findViewById(R.id.school_cluster_name);
                holder.tvVillageName=convertView.findViewById(R.id.school_village_name);
                holder.ivFav=convertView.findViewById(R.id.school_favourite);
                holder.ivFavFill=convertView.findViewById(R.id.school_favourite_fill);
                convertView.setTag(holder);
            }else{
                holder= (VHSchoolAdded) convertView.getTag();
            }
            holder.tvDICECode.setText(doSchoolsAdded.get(position).DICECode);
            holder.tvSchoolName.setText(doSchoolsAdded.get(position).SchoolName);
            holder.tvClusterName.setText(doSchoolsAdded.get(position).ClusterName);
            holder.tvVillageName.setText(doSchoolsAdded.get(position).VillageName);
            if(doSchoolsAdded.get(position).Fav==1){
                holder.ivFav.setVisibility(View.GONE);
                holder.ivFavFill.setVisibility(View.VISIBLE);
            }else{
                holder.ivFav.setVisibility(View.VISIBLE);
                holder.ivFavFill.setVisibility(View.GONE);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears Selected and also Fav on every matching entry in schoolAddList and in
                    // the shown rows, because there is no break. Deselecting here therefore also
                    // unsets focus.
                    for(DOSchoolsAdd doSchoolsAdd : schoolAddList){
                        if(doSchoolsAdd.SchoolProgramID.equals(doSchoolsAdded.get(position).SchoolProgramID)){
                            doSchoolsAdd.changeSelected(false);
                            doSchoolsAdd.changeFav(0);
                        }
                    }
                    // customAdapter.doSchoolsAddFilter is the list on screen: during a search it
                    // holds copies that the first loop does not reach; unfiltered it is
                    // schoolAddList again and the flags are cleared a second time.
                    for(DOSchoolsAdd doSchoolsAdd : customAdapter.doSchoolsAddFilter){
                        if(doSchoolsAdd.SchoolProgramID.equals(doSchoolsAdded.get(position).SchoolProgramID)){
                            doSchoolsAdd.changeSelected(false);
                            doSchoolsAdd.changeFav(0);
                        }
                    }
                    // Setting the same adapter again redraws the main list, so its highlights and
                    // icons match the cleared flags.
                    schoolAddListView.setAdapter(customAdapter);
                    // Removes by object. The element comes from this same list, so it matches
                    // itself and exactly one entry is dropped.
                    schoolAddedList.remove(doSchoolsAdded.get(position));
                    // Setting the adapter again redraws the dialog list. The title count above it
                    // keeps the number it had when the dialog opened.
                    ssSelectedList.setAdapter(customAdapterAdded);
                    // One row was removed above, so the count drops by one to stay equal to the
                    // size of schoolAddedList.
                    countSelected--;
                    btnShowSelected.setText("Show Selected ("+countSelected+")");
                }
            });
            return convertView;
        }
    }

    /**
     * Posts the selected school ids to the server for allotment to the current user. Only on a
     * "success" reply does it write the schools, the details returned for them and their tests
     * into the local database, and then finish the activity with RESULT_OK. Any other outcome
     * shows a message and keeps the activity open.
     */
    private class AllotSelectedSchools extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS, selectedSchoolsCSV;
        DBHelper dbHelper;
        Context context;

        public AllotSelectedSchools(Context context, String selectedSchoolsCSV) {
            this.context = context;
            // The comma-joined id list built by the Save button; it may be "".
            this.selectedSchoolsCSV = selectedSchoolsCSV;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading, Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on a non-2xx reply or an IOException; new JSONObject("") then throws in
            // onPostExecute and the catch shows the failure message.
            String SERVER_RESPONSE = "";
            RequestBody requestBody = new FormBody.Builder()
                    .add("action", "allot")
                    .add("user", USER_ID)
                    .add("school_program_id", selectedSchoolsCSV)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();
            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    SERVER_RESPONSE = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return SERVER_RESPONSE;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Tracks whether the database was opened, so the catch closes it only when the success
            // path got as far as opening it.
            boolean dbOpened = false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                // Non-success writes nothing and leaves the selection and the activity as they
                // are, so the user can try Save again.
                if (!status.equals("success")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                } else {
                    // The database stays open for all three passes below, schools then school_info
                    // then tests, because the test pass reads test parameters from it.
                    dbHelper.open();
                    dbOpened = true;
                    // Inserts every selected school not yet stored, using the same
                    // isSchoolAvailable check as the Save button. The fields that are not known at
                    // this point are passed as "" or 0, and the school's current Fav is stored
                    // with it.
                    for(DOSchoolsAdded doSchoolsAdded : schoolAddedList) {
                        if (!dbHelper.isSchoolAvailable(doSchoolsAdded.SchoolProgramID)) {
                            dbHelper.insertSchool(doSchoolsAdded.SchoolProgramID, doSchoolsAdded.SchoolID,
                                    doSchoolsAdded.ProgramID, "", doSchoolsAdded.SchoolDetailID,
                                    doSchoolsAdded.DICECode, doSchoolsAdded.SchoolName, doSchoolsAdded.SchoolType, doSchoolsAdded.StateID, doSchoolsAdded.DistrictID, doSchoolsAdded.BlockID, doSchoolsAdded.ClusterID,
                                    doSchoolsAdded.VillageName, "", "", "", "", "", 0, "", "", "", "", doSchoolsAdded.Fav, 0, 0);
                        }
                    }
                    // school_info updates the rows just inserted. Entries whose status is not
                    // "success" are skipped without a message.
                    JSONArray jsonArray = jsonObject.optJSONArray("school_info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String status1 = jsonObject1.getString("status");
                        if (status1.equals("success")) {
                            String schoolProgramId = jsonObject1.getString("school_program_id");
                            String schoolDetailId = jsonObject1.getString("school_detail_id");
                            String ownerId = jsonObject1.getString("owner_id");
                            // A school owned by this user gets a short update with only its ids
                            // and owner. Any other owner brings the head-of-school and cluster
                            // contact fields, which are all required here. Example: USER_ID "7"
                            // and owner_id "7" take the first branch, while owner_id "3" takes the
                            // second.
                            if (USER_ID.equals(ownerId)) {
                                dbHelper.updateAllottedSchool(schoolProgramId, schoolDetailId, ownerId);
                            } else {
                                String hm_name = jsonObject1.getString("hm_name");
                                String hm_contact = jsonObject1.getString("hm_contact");
                                String crc_name = jsonObject1.getString("crcc_name");
                                String crc_contact = jsonObject1.getString("crcc_contact");
                                String total_teachers_trained = jsonObject1.getString("total_teachers_trained");
                                // Defaults to an empty object, so a missing or non-object
                                // geo_location is stored as "{}".
                                JSONObject geoJSONObject = new JSONObject();
                                try {
                                    if (jsonObject1.has("geo_location") && jsonObject1.optJSONObject("geo_location") != null) {
                                        geoJSONObject = jsonObject1.optJSONObject("geo_location");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // active is required. A missing required key throws JSONException,
                                // and the remaining schools and tests and finish() are all
                                // skipped. The DB is closed, a message is shown, and the
                                // activity stays open.
                                int active = jsonObject1.getInt("active");
                                String enrollments = "";
                                // class_enrollments is optional; when it is missing, "" is stored.
                                try {
                                    enrollments = jsonObject1.getString("class_enrollments");
                                } catch (Exception e) {
                                    enrollments = "";
                                }
                                dbHelper.updateAllottedSchool(schoolProgramId, schoolDetailId, ownerId, hm_name, hm_contact, crc_name, crc_contact, total_teachers_trained, enrollments, "", "", geoJSONObject.toString(), active);
                            }
                        }
                    }
                    // tests is processed after school_info. Each test is inserted if its TestID is
                    // new, updated if it exists and is active, or removed if it exists and is
                    // inactive.
                    JSONArray jsonArray1 = jsonObject.optJSONArray("tests");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        JSONObject geoLocaionObject = new JSONObject();
                        // isNull is true for a missing key and for JSON null, and the second check
                        // also skips the text "null". Any other value must be an object, because
                        // getJSONObject throws JSONException for anything else and that ends the
                        // whole save.
                        if (!jsonObject1.isNull("geo_location") && !jsonObject1.get("geo_location").equals("null")) {
                            geoLocaionObject = jsonObject1.getJSONObject("geo_location");
                        }
                        String SchoolProgramID = jsonObject1.getString("school_program_id");
                        String TestID = jsonObject1.getString("test_id");
                        String SchoolID = jsonObject1.getString("school_id");
                        String ProgramID = jsonObject1.getString("program_id");
                        String OwnerID = jsonObject1.getString("owner_id");
                        String TestDate = jsonObject1.getString("test_date");
                        String LatTestLocation = "";
                        String LongTestLocation = "";
                        // If lat is missing, both values stay "". If only long is missing, lat is
                        // kept and long is "".
                        try {
                            LatTestLocation = geoLocaionObject.getString("lat");
                            LongTestLocation = geoLocaionObject.getString("long");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LongTestLocation = "";
                        }
                        String TestType = jsonObject1.getString("test_type");
                        String TotalStudents = jsonObject1.getString("total_students");
                        String TotalStudentsEnrolled = "";
                        String GOIOfficials = "";
                        String FrontlineTeam = "";
                        String GradeSelected = "";
                        // ClassSelected comes from present_during_test, which is required, as are
                        // every key read with getString or getInt outside a has() check.
                        String ClassSelected = jsonObject1.getString("present_during_test");
                        String OrgDataCollection = "";
                        String SupportTracking = "";
                        String InitialLoginAt = "";
                        String ModifiedLoginAt = "";
                        // The keys below are optional: each one missing leaves its value as "".
                        if (jsonObject1.has("total_students_enrolled")) {
                            TotalStudentsEnrolled = jsonObject1.getString("total_students_enrolled");
                        }
                        if (jsonObject1.has("govt_officials")) {
                            GOIOfficials = jsonObject1.getString("govt_officials");
                        }
                        if (jsonObject1.has("syvitix_personnel")) {
                            FrontlineTeam = jsonObject1.getString("syvitix_personnel");
                        }
                        if (jsonObject1.has("applicable_class")) {
                            GradeSelected = jsonObject1.getString("applicable_class");
                        }
                        if (jsonObject1.has("testing_verified")) {
                            OrgDataCollection = jsonObject1.getString("testing_verified");
                        }
                        if (jsonObject1.has("type_of_data")) {
                            SupportTracking = jsonObject1.getString("type_of_data");
                        }
                        if (jsonObject1.has("local_created_at")) {
                            InitialLoginAt = jsonObject1.getString("local_created_at");
                        }
                        if (jsonObject1.has("local_modified_at")) {
                            ModifiedLoginAt = jsonObject1.getString("local_modified_at");
                        }
                        // Required here as well. Its value decides the update-or-remove choice for
                        // tests that already exist.
                        int Active = jsonObject1.getInt("active");
                        String languageBeginner = "";
                        String languageLetter = "";
                        String languageWord = "";
                        String languagePara = "";
                        String languageStory = "";
                        String languagePenpaper = "";
                        String numberBeginner = "";
                        String number19 = "";
                        String number1099 = "";
                        String number100999 = "";
                        String mathBeginner = "";
                        String mathAddition = "";
                        String mathSubtraction = "";
                        String mathMultiplication = "";
                        String mathDivision = "";
                        String mathWordproblem = "";
                        String mathFraction = "";
                        String mathPenpaper = "";
                        String englishBeginner = "";
                        String englishCapital = "";
                        String englishSmall = "";
                        String englishWord = "";
                        String englishSentence = "";
                        // The test parameter stored for the test's program decides which level
                        // objects are read. Each check is a plain substring test on that text. A
                        // parameter containing a checked name needs the matching levels object in
                        // the JSON, or getJSONObject throws and the save stops.
                        String testParameter = dbHelper.getTestParameter(ProgramID);
                        // Each level inside the object is optional and defaults to "". Only the
                        // object itself is required.
                        if (testParameter.contains("language_learning")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("language_learning_levels");
                            try {
                                languageBeginner = jsonObject2.getString("beginner");
                            } catch (Exception e) {
                                languageBeginner = "";
                            }
                            try {
                                languageLetter = jsonObject2.getString("letter");
                            } catch (Exception e) {
                                languageLetter = "";
                            }
                            try {
                                languageWord = jsonObject2.getString("word");

                            } catch (Exception e) {
                                languageWord = "";
                            }
                            try {
                                languagePara = jsonObject2.getString("para");
                            } catch (Exception e) {
                                languagePara = "";
                            }
                            try {
                                languageStory = jsonObject2.getString("story");
                            } catch (Exception e) {
                                languageStory = "";
                            }
                            try {
                                if (jsonObject2.has("language_pen_paper")) {
                                    languagePenpaper = jsonObject2.getString("language_pen_paper");
                                }
                            } catch (Exception e) {
                                languagePenpaper = "";
                            }
                        }
                        if (testParameter.contains("number_recognition")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("number_recognition_levels");
                            try {
                                numberBeginner = jsonObject2.getString("beginner");
                            } catch (Exception e) {
                                numberBeginner = "";
                            }
                            try {
                                number19 = jsonObject2.getString("1-9");
                            } catch (Exception e) {
                                number19 = "";
                            }
                            try {
                                number1099 = jsonObject2.getString("10-99");
                            } catch (Exception e) {
                                number1099 = "";
                            }
                            try {
                                number100999 = jsonObject2.getString("100-999");
                            } catch (Exception e) {
                                number100999 = "";
                            }
                        }
                        if (testParameter.contains("numerical_operations")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("numerical_operation_levels");
                            try {
                                mathBeginner = jsonObject2.getString("beginner");
                            } catch (Exception e) {
                                mathBeginner = "";
                            }
                            try {
                                mathAddition = jsonObject2.getString("addition");
                            } catch (Exception e) {
                                mathAddition = "";
                            }
                            try {
                                mathSubtraction = jsonObject2.getString("subtraction");
                            } catch (Exception e) {
                                mathSubtraction = "";
                            }
                            try {
                                mathMultiplication = jsonObject2.getString("multiplication");
                            } catch (Exception e) {
                                mathMultiplication = "";
                            }
                            try {
                                mathDivision = jsonObject2.getString("division");
                            } catch (Exception e) {
                                mathDivision = "";
                            }
                            // Only for program id "12" is a fraction level read; for other
                            // programs mathFraction stays "".
                            if (ProgramID.equals("12")) {
                                try {
                                    mathFraction = jsonObject2.getString("fraction");
                                } catch (Exception e) {
                                    mathFraction = "";
                                }
                            }

                        }
                        String math_learning_levels = "";
                        // The value is read as a string only to find out whether the key exists;
                        // the branch below parses the same key as an object.
                        if (jsonObject1.has("math_learning_levels")) {
                            math_learning_levels = jsonObject1.getString("math_learning_levels").toString();
                        }
                        // The empty branch is deliberate. math_learning_levels is used only when
                        // the parameter names neither number_recognition nor numerical_operations
                        // and the key exists. It then fills the number levels and the four
                        // operations, plus wordProblem and math_pen_paper when present;
                        // mathBeginner is not read here.
                        if (testParameter.contains("number_recognition") || testParameter.contains("numerical_operations") || math_learning_levels.equals("")) {
                        } else {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("math_learning_levels");
                            try {
                                numberBeginner = jsonObject2.getString("beginner");
                            } catch (Exception e) {
                                numberBeginner = "";
                            }
                            try {
                                number19 = jsonObject2.getString("1-9");
                            } catch (Exception e) {
                                number19 = "";
                            }
                            try {
                                number1099 = jsonObject2.getString("10-99");
                            } catch (Exception e) {
                                number1099 = "";
                            }
                            try {
                                number100999 = jsonObject2.getString("100-999");
                            } catch (Exception e) {
                                number100999 = "";
                            }
                            try {
                                mathAddition = jsonObject2.getString("addition");
                            } catch (Exception e) {
                                mathAddition = "";
                            }
                            try {
                                mathSubtraction = jsonObject2.getString("subtraction");
                            } catch (Exception e) {
                                mathSubtraction = "";
                            }
                            try {
                                mathMultiplication = jsonObject2.getString("multiplication");
                            } catch (Exception e) {
                                mathMultiplication = "";
                            }
                            try {
                                mathDivision = jsonObject2.getString("division");
                            } catch (Exception e) {
                                mathDivision = "";
                            }
                            try {
                                if (jsonObject2.has("wordProblem")) {
                                    mathWordproblem = jsonObject2.getString("wordProblem");
                                }
                            } catch (Exception e) {
                                mathWordproblem = "";
                            }
                            try {
                                if (jsonObject2.has("math_pen_paper")) {
                                    mathPenpaper = jsonObject2.getString("math_pen_paper");
                                }
                            } catch (Exception e) {
                                mathPenpaper = "";
                            }
                        }

                        if (testParameter.contains("english_learning")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("english_learning_levels");
                            try {
                                englishBeginner = jsonObject2.getString("beginner");
                            } catch (Exception e) {
                                englishBeginner = "";
                            }
                            // For program id "12" the English levels come from the keys letter,
                            // word, para and story, stored into the capital, small, word and
                            // sentence values. Other programs use the keys capital, small, word
                            // and sentence directly.
                            if (ProgramID.equals("12")) {
                                try {
                                    englishCapital = jsonObject2.getString("letter");
                                } catch (Exception e) {
                                    englishCapital = "";
                                }
                                try {
                                    englishSmall = jsonObject2.getString("word");
                                } catch (Exception e) {
                                    englishSmall = "";
                                }
                                try {
                                    englishWord = jsonObject2.getString("para");
                                } catch (Exception e) {
                                    englishWord = "";
                                }
                                try {
                                    englishSentence = jsonObject2.getString("story");
                                } catch (Exception e) {
                                    englishSentence = "";
                                }
                            } else {
                                try {
                                    englishCapital = jsonObject2.getString("capital");
                                } catch (Exception e) {
                                    englishCapital = "";
                                }
                                try {
                                    englishSmall = jsonObject2.getString("small");
                                } catch (Exception e) {
                                    englishSmall = "";
                                }
                                try {
                                    englishWord = jsonObject2.getString("word");
                                } catch (Exception e) {
                                    englishWord = "";
                                }
                                try {
                                    englishSentence = jsonObject2.getString("sentence");
                                } catch (Exception e) {
                                    englishSentence = "";
                                }
                            }

                        }
                        // Only a newly inserted test gets its data rows. For an existing test, any
                        // data array in the reply is ignored whether the test is updated or
                        // removed.
                        if (!dbHelper.isTestAvailable(TestID)) {
                            long idInsertedInTests = dbHelper.insertTest(TestID, SchoolProgramID, SchoolID, ProgramID, OwnerID, TestDate, LatTestLocation, LongTestLocation, TotalStudentsEnrolled, TotalStudents, GradeSelected, TestType, ClassSelected, GOIOfficials, FrontlineTeam, OrgDataCollection, SupportTracking, languageBeginner, languageLetter, languageWord, languagePara, languageStory, numberBeginner, number19, number1099, number100999, mathBeginner, mathAddition, mathSubtraction, mathMultiplication, mathDivision, mathWordproblem, mathFraction, englishBeginner, englishCapital, englishSmall, englishWord, englishSentence, languagePenpaper, mathPenpaper, InitialLoginAt, ModifiedLoginAt, Active, 1);
                            // data is optional. When present, each entry needs parameter_id,
                            // value_id, value_text, data_id and group_no.
                            if (jsonObject1.has("data")) {
                                JSONArray jsonArray2 = jsonObject1.optJSONArray("data");
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                                    String ParameterID = jsonObject2.getString("parameter_id");
                                    String ValueID = jsonObject2.getString("value_id");
                                    String ValueText = jsonObject2.getString("value_text");
                                    String DataID = jsonObject2.getString("data_id");
                                    String GroupNo = jsonObject2.getString("group_no");
                                    // The value insertTest returned for this test is passed, as
                                    // text, to every data row of the test.
                                    dbHelper.insertTestData(DataID, idInsertedInTests + "", ParameterID, ValueID, ValueText, GroupNo, 1, 1);
                                }
                            }
                        } else {
                            // An existing test reported with active 0 is removed from the local
                            // database rather than updated.
                            if (Active == 1) {
                                dbHelper.updateTest(TestID, SchoolProgramID, SchoolID, ProgramID, OwnerID, TestDate, LatTestLocation, LongTestLocation, TotalStudentsEnrolled, TotalStudents, GradeSelected, TestType, ClassSelected, GOIOfficials, FrontlineTeam, OrgDataCollection, SupportTracking, languageBeginner, languageLetter, languageWord, languagePara, languageStory, numberBeginner, number19, number1099, number100999, mathBeginner, mathAddition, mathSubtraction, mathMultiplication, mathDivision, mathWordproblem, mathFraction, englishBeginner, englishCapital, englishSmall, englishWord, englishSentence, languagePenpaper, mathPenpaper, InitialLoginAt, ModifiedLoginAt, Active, 1);
                            } else {
                                dbHelper.removeTest(TestID, 1);
                            }
                        }
                    }
                    // Reached only when every school and test was processed without a
                    // JSONException. The caller gets RESULT_OK and this activity closes.
                    dbHelper.close();
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException at any point stops processing where it happened. Rows written
                // before it stay in the database, and the activity stays open with the failure
                // message.
                if (dbOpened) {
                    dbHelper.close();
                }
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
