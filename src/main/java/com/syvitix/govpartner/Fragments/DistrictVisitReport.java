/*
 * Shows visit statistics for one program parameter, with one row per location returned by the
 * server. onCreateView reads programID, parameterID and locationID from the arguments.
 * getParameterOptions then loads up to six answer options from the local database into the option
 * header rows and stores their ids in dataOptionIds. After that, GetVisitResults posts the ids to
 * the server and builds one DOMyVisitReport per returned location, matching each poll count to an
 * option slot by id. ReportAdapter renders those rows. Tapping a row opens BlockVisitReport for
 * that location, and the home action opens StateVisitReport.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Activities.VisitReport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOMyVisitReport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DistrictVisitReport extends Fragment {

    /**
     * Opened and closed around each batch of queries in onCreateView, getParameters and
     * getParameterOptions, so every method that reads the database opens it itself.
     */
    private DBHelper dbHelper;
    /**
     * Backs spinnerPrograms; labels come from each item's toString through the ArrayAdapter.
     */
    private ArrayList<DOPrograms> doPrograms;
    /**
     * Replaced with a new list, and given a new adapter, every time a program is selected.
     */
    private ArrayList<DOVisitParamter> doQuestions;

    private Spinner spinnerPrograms;
    private Spinner spinnerQuestions;

    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    /**
     * Copied from the fragment arguments; the home action forwards only programID and parameterID
     * to the previous screen.
     */
    String programID,parameterID,locationID;
    /**
     * Rebuilt from scratch on each successful server response and handed to a new ReportAdapter.
     */
    ArrayList<DOMyVisitReport> quickReportDataList;
    private ListView report_list;
    private ReportAdapter reportAdapter;

    /**
     * Header rows for up to six answer options, all hidden until getParameterOptions shows one per
     * option; list position i maps to row i+1.
     */
    private LinearLayout optionOne,optionTwo,optionThree,optionFour,optionFive,optionSix;
    private TextView optionTxtOne,optionTxtTwo,optionTxtThree,optionTxtFour,optionTxtFive,optionTxtSix;

    private Toolbar toolbar;

    String[] colors;

    /**
     * Holds the option ids by position (one to six); onPostExecute compares each returned value_id
     * against these slots to decide which column a poll count belongs to.
     */
    DOMyVisitReport dataOptionIds = new DOMyVisitReport();
    /**
     * Each map holds the keys "option_value" (label text) and "option_id" (the id stored in
     * dataOptionIds).
     */
    ArrayList<HashMap<String, String>> options;

    /**
     * Kept as a fragment field so onPreExecute can create it and the later callbacks of
     * GetVisitResults can dismiss it.
     */
    ProgressDialog progressDialog;

    public DistrictVisitReport() {
        // Required empty public constructor
    }

//************************************************************************************************************************
    //       ON CREATE
//************************************************************************************************************************
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Needed so the fragment receives menu events, including the home item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        ((VisitReport)getActivity()).setActionBarTitle("Visit Report (district)");

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_visit_report, container, false);
        // A new helper per view creation; it is opened only around the reads below.
        dbHelper = new DBHelper(getActivity());

        spinnerPrograms = (Spinner)view.findViewById(R.id.choose_program);
        spinnerQuestions = (Spinner)view.findViewById(R.id.choose_question);

        optionOne = (LinearLayout)view.findViewById(R.id.option1);
        optionTwo = (LinearLayout)view.findViewById(R.id.option2);
        optionThree = (LinearLayout)view.findViewById(R.id.option3);
        optionFour = (LinearLayout)view.findViewById(R.id.option4);
        optionFive = (LinearLayout)view.findViewById(R.id.option5);
        optionSix = (LinearLayout)view.findViewById(R.id.option6);

        optionTxtOne = (TextView)view.findViewById(R.id.optionTxt1);
        optionTxtTwo = (TextView)view.findViewById(R.id.optionTxt2);
        optionTxtThree = (TextView)view.findViewById(R.id.optionTxt3);
        optionTxtFour = (TextView)view.findViewById(R.id.optionTxt4);
        optionTxtFive = (TextView)view.findViewById(R.id.optionTxt5);
        optionTxtSix = (TextView)view.findViewById(R.id.optionTxt6);

       // Start with every option row hidden; getParameterOptions re-shows only as many as the
       // parameter has options.
       optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        report_list = (ListView)view.findViewById(R.id.report_list);

        // Must be open before getPrograms; it is closed after the program adapter is built, and
        // getParameters opens it again itself when the listener fires.
        dbHelper.open();

        doPrograms = dbHelper.getPrograms();

        // getArguments() must be non-null, so this fragment has to be created with a bundle
        // holding these three keys; a missing bundle throws here.
        programID = getArguments().getString("programID");
        parameterID = getArguments().getString("parameterID");
        locationID = getArguments().getString("locationID");

        // Runs before the task starts so dataOptionIds is filled by the time onPostExecute matches
        // value_id against it.
        getParameterOptions(parameterID);
        //initialize get visit result get stats
        new GetVisitResults(getActivity(),programID,parameterID,locationID).execute();

        // Items are displayed through DOPrograms.toString in the default dropdown layout.
        adapterPrograms  = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Each selection reloads the question spinner for the chosen program, including the
        // initial selection that Spinner reports after the adapter is set.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the program from getSelectedItem rather than the position argument; both
                // refer to the same entry.
                getParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        dbHelper.close();

        // Focusable in touch mode and given focus so key events reach the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("keycode","keyCode: "+ keyCode);

                // Returning false leaves every key, including back, to normal handling; the
                // listener only logs the key code.
                return false;
            }
        });
        return view;
    }

    /**
     * Loads the radio-button questions for the given program from the database and binds them to
     * spinnerQuestions; selecting a question has no effect here.
     */
    public void getParameters(String ProgramID)
    {
        dbHelper.open();
        doQuestions = dbHelper.getRadioButtonQuestionData(ProgramID);

        adapterQuestions  = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doQuestions);
        spinnerQuestions.setAdapter(adapterQuestions);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        dbHelper.close();
    }
    /**
     * Resets all six option rows, then shows one row per option from the database, setting its
     * label and recording its id in the matching dataOptionIds slot. Options past the sixth are
     * ignored. With three options, for example, rows one to three become visible with their
     * labels, rows four to six stay gone, and only the first three id slots are set. Zero options
     * leave every row hidden.
     */
    public void getParameterOptions(String ParameterId)
    {
        dbHelper.open();

        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        options=dbHelper.getOptionsData(ParameterId);
        // The if/else chain maps list index 0 to 5 onto the six fixed rows; there is no row for
        // any higher index.
        for(int i=0;i<options.size();i++) {
            HashMap<String, String> singleOption = options.get(i);
            if(i==0)
            {
                optionOne.setVisibility(View.VISIBLE);
                optionTxtOne.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionOneID(singleOption.get("option_id"));
            }
            else if(i==1)
            {
                optionTwo.setVisibility(View.VISIBLE);
                optionTxtTwo.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionTwoID(singleOption.get("option_id"));
            }
            else if(i==2)
            {
                optionThree.setVisibility(View.VISIBLE);
                optionTxtThree.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionThreeID(singleOption.get("option_id"));
            }
            else if(i==3)
            {
                optionFour.setVisibility(View.VISIBLE);
                optionTxtFour.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionFourID(singleOption.get("option_id"));
            }
            else if(i==4)
            {
                optionFive.setVisibility(View.VISIBLE);
                optionTxtFive.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionFiveID(singleOption.get("option_id"));
            }
            else if(i==5)
            {
                optionSix.setVisibility(View.VISIBLE);
                optionTxtSix.setText(singleOption.get("option_value"));
                dataOptionIds.setOptionSixID(singleOption.get("option_id"));
            }
        }
        dbHelper.close();
    }
    /////////////////////backpresshandle
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home item is handled; every other item goes to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Goes up to the state-level report and passes only the program and parameter, since
            // that screen is not tied to one location.
            Fragment myFragment = new StateVisitReport();
            Bundle args = new Bundle();
            args.putString("programID",programID);
            args.putString("parameterID",parameterID);
            myFragment.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, myFragment);
            // Adding to the back stack lets the system back button return to this district screen.
            transaction.addToBackStack(null);
            transaction.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the visit results off the main thread. onPreExecute shows a blocking spinner,
     * doInBackground performs the HTTP POST, and onPostExecute parses the JSON and fills the
     * report list. Its program, parameter and location fields are copies taken when it is
     * constructed.
     */
    private class GetVisitResults extends AsyncTask<String, String, String> {
        /**
         * A new client is created for each task instance.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
        Context context;
        String programID,parameterID,locationID;

        public GetVisitResults(Context context,String programID,String paramID,String loctID) {
            this.context = context;
            this.SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
            this.dbHelper = new DBHelper(context);
            this.programID = programID;
            this.parameterID = paramID;
            this.locationID = loctID;
        }

        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the context passed in the constructor (the activity) so the dialog can be shown
            // over it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty when the call fails or the HTTP status is not successful. The empty
            // string then makes new JSONObject(s) throw, and the catch in onPostExecute dismisses
            // the dialog and shows a toast.
            String responseString = "";
            // Sends the program, the parameter, a filter of "state" and the location from the
            // arguments as filter_value, all as form fields.
            FormBody formBody = new FormBody.Builder().add("program_id", programID).add("parameter_id", parameterID).add("filter", "state").add("filter_value", locationID).build();
            okhttp3.Request request = new okhttp3.Request.Builder().url(SERVER).post(formBody).build();

            try {
                // A blocking call, allowed here because doInBackground runs on a worker thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseString = response.body().string();
                }
                // Closes the response to release its connection; the body has already been read
                // into a string when the status was successful.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonResponse = new JSONObject(s);
                Log.d("response",jsonResponse.toString());
                // A missing "status" key throws JSONException and lands in the catch below; any
                // value other than "success" shows the no-results toast.
                if (jsonResponse.getString("status").equals("success"))
                {
                    progressDialog.dismiss();

                    // A fresh list per response, so results from an earlier run never mix with
                    // these.
                    quickReportDataList = new ArrayList<>();
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    for (int i = 0; i< jsonArray.length(); i++)
                    {
                        DOMyVisitReport myVisitReportDO = new DOMyVisitReport();

                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        // Each entry must have parameter_stats, total_visits, location_id and
                        // location_name; a missing key throws, which discards the whole response
                        // and shows the generic error toast.
                        JSONArray statsArray = itemObject.getJSONArray("parameter_stats");

                        myVisitReportDO.setTotalVisit(itemObject.getString("total_visits"));
                        myVisitReportDO.setLocationID(itemObject.getString("location_id"));
                        // Program and parameter come from the task, not the response, so a row
                        // click can drill down with the same selection.
                        myVisitReportDO.setProgramID(programID);
                        myVisitReportDO.setParameterID(parameterID);
                        myVisitReportDO.setSchoolName(itemObject.getString("location_name"));

                        // Each stat goes to the first option slot whose id equals its value_id;
                        // stats matching no slot are dropped. For example, with option ids "11"
                        // and "12" and stats [{value_id:"12", poll_count:"4"}], optionTwo becomes
                        // "4" and optionOne stays null, which the adapter shows as "N/A".
                        for (int j = 0; j< statsArray.length(); j++)
                        {
                            JSONObject subItemObject = statsArray.getJSONObject(j);
                            if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionOneID()))
                            {
                                myVisitReportDO.setOptionOne(subItemObject.getString("poll_count"));
                            }
                            else if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionTwoID()))
                            {
                                myVisitReportDO.setOptionTwo(subItemObject.getString("poll_count"));
                            }
                            else if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionThreeID()))
                            {
                                myVisitReportDO.setOptionThree(subItemObject.getString("poll_count"));
                            }
                            else if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionFourID()))
                            {
                                myVisitReportDO.setOptionFour(subItemObject.getString("poll_count"));
                            }
                            else if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionFiveID()))
                            {
                                myVisitReportDO.setOptionFive(subItemObject.getString("poll_count"));
                            }
                            else if (subItemObject.getString("value_id").equals(dataOptionIds.getOptionSixID()))
                            {
                                myVisitReportDO.setOptionSix(subItemObject.getString("poll_count"));
                            }
                        }
                        quickReportDataList.add(myVisitReportDO);
                    }

                    // The fragment may be detached by the time the request finishes, and
                    // ReportAdapter's constructor calls getActivity(), so the list is only bound
                    // while attached.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                        reportAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // The server replied, but without success status.
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //list adapter to show summary
    private class ReportAdapter extends BaseAdapter {
        /**
         * Holds the caller's list by reference, so the adapter reads the same objects that
         * onPostExecute built.
         */
        ArrayList<DOMyVisitReport> quickReportData;
        private LayoutInflater layoutInflater = null;
        View anchorConvertview = null;


        public ReportAdapter(ArrayList<DOMyVisitReport> quickReportData) {
            this.quickReportData = new ArrayList<>();
            this.quickReportData = quickReportData;
            // Taken from the fragment's activity, which must be attached when the adapter is
            // constructed.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return quickReportData.size();
        }

        @Override
        public Object getItem(int position) {
            return quickReportData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions; they are not stable across a reload.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Replaced by the cached holder below whenever the list passes in a recycled view.
            QReportView qReportView = new QReportView();
            final DOMyVisitReport data = quickReportData.get(position);

            // Inflate and look up child views only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_visit_report, null);

                qReportView.tvSchoonName = (TextView) convertView.findViewById(R.id.schoolName);

                qReportView.relParentView = (RelativeLayout) convertView.findViewById(R.id.parentView);

                qReportView.tvOptionOne = (TextView) convertView.findViewById(R.id.optionOne);
                qReportView.tvOptionTwo = (TextView) convertView.findViewById(R.id.optionTwo);
                qReportView.tvOptionThree = (TextView) convertView.findViewById(R.id.optionThree);
                qReportView.tvOptionFour = (TextView) convertView.findViewById(R.id.optionFour);
                qReportView.tvOptionFive = (TextView) convertView.findViewById(R.id.optionFive);
                qReportView.tvOptionSix = (TextView) convertView.findViewById(R.id.optionSix);

                qReportView.tvTotalVisit = (TextView)convertView.findViewById(R.id.totalVisitCount);
                qReportView.info = (ImageButton)convertView.findViewById(R.id.info);

                convertView.setTag(qReportView);
            }
            else
            {
                qReportView = (QReportView)convertView.getTag();
            }

            // The first line combines the total visits and the location name, so the separate
            // total field is cleared.
            qReportView.tvSchoonName.setText("Total Visit : "+data.getTotalVisit()+"    "+ data.getSchoolName());
            qReportView.tvTotalVisit.setText("");
            // A null count means no stat in the response matched this option's id.
            qReportView.tvOptionOne.setText(data.getOptionOne() == null ? "N/A" : data.getOptionOne());
            qReportView.tvOptionTwo.setText(data.getOptionTwo()  == null ? "N/A" : data.getOptionTwo());
            qReportView.tvOptionThree.setText(data.getOptionThree() == null ? "N/A" : data.getOptionThree());
            qReportView.tvOptionFour.setText(data.getOptionFour() == null ? "N/A" : data.getOptionFour());
            qReportView.tvOptionFive.setText(data.getOptionFive() == null ? "N/A" : data.getOptionFive());
            qReportView.tvOptionSix.setText(data.getOptionSix() == null ? "N/A" : data.getOptionSix());

            // Listeners are set again on every bind because a recycled view still carries the
            // previous row's listener; each click uses the data captured for this position.
            qReportView.relParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drill down to the block wise report
                    Fragment myFragment = new BlockVisitReport();
                    Bundle args = new Bundle();
                    // Passes this row's own ids, so the next screen shows the breakdown below the
                    // tapped location.
                    args.putString("programID",data.getProgramID());
                    args.putString("parameterID",data.getParameterID());
                    args.putString("locationID",data.getLocationID());
                    myFragment.setArguments(args);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment_container, myFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            qReportView.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a fixed-text tooltip above the tapped info button with an opaque
                    // overlay.
                    new SimpleTooltip.Builder(getActivity())
                            .anchorView(v)
                            .text("Cluster:ABC \nBlock:B \nDistrict:Thane \n")
                            .textColor(Color.WHITE)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build()
                            .show();
                }
            });

            // Clicks on the total field are consumed without any action.
            qReportView.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        /**
         * View holder stored in each row's tag so rebinding skips findViewById.
         */
        class QReportView {
            TextView tvSchoonName, tvOptionOne, tvOptionTwo,tvOptionThree, tvOptionFour,tvOptionFive, tvOptionSix,tvTotalVisit;
            RelativeLayout relParentView;
            ImageButton info;
        }
    }

}
