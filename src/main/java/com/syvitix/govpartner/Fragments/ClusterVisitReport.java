/*
 * Shows, for one program parameter, how the poll counts split across the locations of a cluster,
 * with one list row per location. onCreateView reads programID, parameterID and locationID from
 * the arguments. It loads up to six option labels and IDs from the local database through
 * getParameterOptions, then starts GetVisitResults, which posts those IDs to the server and turns
 * each returned location into a DOMyVisitReport. Each poll count is placed into the option slot
 * whose ID matches, so dataOptionIds must be filled before onPostExecute runs. ReportAdapter
 * renders the rows, and tapping a row opens SchoolVisitReport for that row's location.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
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

public class ClusterVisitReport extends Fragment {

    private Spinner spinnerPrograms;
    private Spinner spinnerQuestions;
    private DBHelper dbHelper;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayList<DOPrograms> doPrograms;
    private ArrayList<DOVisitParamter> doQuestions;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    /**
     * Six fixed option slots, each a row and its label; options past the sixth have nowhere to go
     * and are not shown.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    private TextView optionTxtOne, optionTxtTwo, optionTxtThree, optionTxtFour, optionTxtFive, optionTxtSix;
    /**
     * Raw option rows from getOptionsData; each map is read only through the keys "option_value"
     * and "option_id".
     */
    ArrayList<HashMap<String, String>> options;
    private ListView report_list;
    /**
     * Rows for the list, rebuilt from scratch on every successful server response in
     * onPostExecute.
     */
    ArrayList<DOMyVisitReport> quickReportDataList;
    private ReportAdapter reportAdapter;
    String locationID, parameterID, programID;
    String[] colors;
    /**
     * Holds only the six option IDs, in slot order, used as lookup keys when onPostExecute maps
     * server stats to slots.
     */
    DOMyVisitReport dataOptionIds = new DOMyVisitReport();
    private Toolbar toolbar;
    /**
     * Shared with GetVisitResults: created in onPreExecute and dismissed on each path that ends
     * the request, including IOException, a non-success status, success and a JSON error.
     */
    ProgressDialog progressDialog;

    /**
     * The host must be a VisitReport, because of the cast below, and the fragment must carry an
     * arguments bundle, since getArguments() is dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((VisitReport) getActivity()).setActionBarTitle("Visit Report (cluster)");
        View view = inflater.inflate(R.layout.fragment_visit_report, container, false);

        dbHelper = new DBHelper(getActivity());
        spinnerPrograms = (Spinner) view.findViewById(R.id.choose_program);
        spinnerQuestions = (Spinner) view.findViewById(R.id.choose_question);

        optionOne = (LinearLayout) view.findViewById(R.id.option1);
        optionTwo = (LinearLayout) view.findViewById(R.id.option2);
        optionThree = (LinearLayout) view.findViewById(R.id.option3);
        optionFour = (LinearLayout) view.findViewById(R.id.option4);
        optionFive = (LinearLayout) view.findViewById(R.id.option5);
        optionSix = (LinearLayout) view.findViewById(R.id.option6);

        optionTxtOne = (TextView) view.findViewById(R.id.optionTxt1);
        optionTxtTwo = (TextView) view.findViewById(R.id.optionTxt2);
        optionTxtThree = (TextView) view.findViewById(R.id.optionTxt3);
        optionTxtFour = (TextView) view.findViewById(R.id.optionTxt4);
        optionTxtFive = (TextView) view.findViewById(R.id.optionTxt5);
        optionTxtSix = (TextView) view.findViewById(R.id.optionTxt6);
        // All slots start hidden; getParameterOptions shows only the ones that have an option row.
        optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        report_list = (ListView) view.findViewById(R.id.report_list);

        // The helper stays open for the program list; getParameterOptions opens and closes it
        // again inside this span.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        programID = getArguments().getString("programID");
        parameterID = getArguments().getString("parameterID");
        locationID = getArguments().getString("locationID");
        // Runs synchronously before the task starts, so the option IDs are already in
        // dataOptionIds when the results are matched against them.
        getParameterOptions(parameterID);

        // Results are fetched on a background thread; the list fills in only after the response is
        // parsed.
        new GetVisitResults(getActivity(), programID, parameterID, locationID).execute();


        adapterPrograms = new ArrayAdapter<DOPrograms>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Android fires onItemSelected for the initial selection once the adapter is set, so the
        // question spinner gets filled for the first program without any user action.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                getParameters(((DOPrograms)spinnerPrograms.getSelectedItem()).ProgramID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dbHelper.close();
        return view;
    }


    /**
     * Replaces the question spinner's contents with the radio-button questions of program ID,
     * building a new adapter on each call; the selection listener does nothing, so picking a
     * question changes nothing on this screen.
     */
    public void getParameters(String ID) {
        dbHelper.open();

        doQuestions = dbHelper.getRadioButtonQuestionData(ID);
        adapterQuestions = new ArrayAdapter<DOVisitParamter>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doQuestions);
        spinnerQuestions.setAdapter(adapterQuestions);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        dbHelper.close();
    }

    /**
     * Fills the option slots for parameter id. For example, three option rows make slots one to
     * three visible with their labels and IDs, while slots four to six stay hidden; an empty
     * result hides all six.
     */
    public void getParameterOptions(String id) {
        dbHelper.open();
        // Reset first so that slots shown for an earlier parameter do not stay visible when the
        // new one has fewer options.
        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        options = dbHelper.getOptionsData(id);

        // The index picks the slot: i == 0 is slot one and i == 5 is slot six. Rows with i of 6 or
        // more match no branch and are skipped.
        for (int i = 0; i < options.size(); i++) {
            HashMap<String, String> entry = options.get(i);
            if (i == 0) {
                optionOne.setVisibility(View.VISIBLE);
                optionTxtOne.setText(entry.get("option_value"));
                dataOptionIds.setOptionOneID(entry.get("option_id"));
            } else if (i == 1) {
                optionTwo.setVisibility(View.VISIBLE);
                optionTxtTwo.setText(entry.get("option_value"));
                dataOptionIds.setOptionTwoID(entry.get("option_id"));
            } else if (i == 2) {
                optionThree.setVisibility(View.VISIBLE);
                optionTxtThree.setText(entry.get("option_value"));
                dataOptionIds.setOptionThreeID(entry.get("option_id"));
            } else if (i == 3) {
                optionFour.setVisibility(View.VISIBLE);
                optionTxtFour.setText(entry.get("option_value"));
                dataOptionIds.setOptionFourID(entry.get("option_id"));
            } else if (i == 4) {
                optionFive.setVisibility(View.VISIBLE);
                optionTxtFive.setText(entry.get("option_value"));
                dataOptionIds.setOptionFiveID(entry.get("option_id"));
            } else if (i == 5) {
                optionSix.setVisibility(View.VISIBLE);
                optionTxtSix.setText(entry.get("option_value"));
                dataOptionIds.setOptionSixID(entry.get("option_id"));
            }
        }

        dbHelper.close();
    }


    /**
     * Posts the filter to the visit-results URL and builds the report rows on the UI thread. It
     * keeps its own copies of the three IDs, passed in through the constructor, which shadow the
     * fragment's fields of the same names.
     */
    private class GetVisitResults extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient;
        Context context;
        String SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
        DBHelper dbHelper;
        String parameterID = "";
        String programID = "";
        String locationID = "";



        public GetVisitResults(Context context,String programID,String parameterID,String locationID) {
            okHttpClient = new OkHttpClient();
            this.context = context;
              SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
            dbHelper = new DBHelper(context);
            this.programID = programID;
            this.parameterID = parameterID;
            this.locationID = locationID;
        }

        /**
         * Runs on the UI thread before the request. The dialog cannot be dismissed by touching
         * outside it, so it stays until the code dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            // The server is asked to filter by "block", with locationID as the value, for this
            // program and parameter.
            FormBody formBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("parameter_id",parameterID)
                    .add("filter","block")
                    .add("filter_value",locationID)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                // A blocking call, which is acceptable here only because doInBackground runs off
                // the UI thread.
                Response response1 = okHttpClient.newCall(request).execute();
                // A non-successful response leaves the result as "". new JSONObject("") then
                // throws in onPostExecute, so the catch there dismisses the dialog and shows an
                // error toast. The same happens after an IOException.
                if (response1.isSuccessful()) {
                    response = response1.body().string();
                }
                // Releases the connection; the body, if read, has already been consumed into
                // response.
                response1.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return response;
        }


        /**
         * Expects {"status", "data":[{"total_visits", "location_id", "location_name",
         * "parameter_stats":[{"value_id", "poll_count"}]}]}. A missing key at any level throws
         * JSONException, which discards every row and shows the error toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONObject jsonObject = new JSONObject(result);
                Log.d("response", jsonObject.toString());
                // Any status other than "success" leaves the current list unchanged and only shows
                // a toast.
                if (!jsonObject.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();


                } else {
                    progressDialog.dismiss();

                    quickReportDataList = new ArrayList<>();
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    for(int i = 0; i < dataArray.length(); i++)
                    {
                        DOMyVisitReport dom=new DOMyVisitReport();

                        JSONObject dataObj = dataArray.getJSONObject(i);
                        JSONArray pollArr = dataObj.getJSONArray("parameter_stats");

                        // The programID and parameterID come from the task, not from the JSON, so
                        // a tapped row reopens the same program and parameter.
                        dom.setTotalVisit(dataObj.getString("total_visits"));
                        dom.setLocationID(dataObj.getString("location_id"));
                        dom.setProgramID(programID);
                        dom.setParameterID(parameterID);
                        dom.setSchoolName(dataObj.getString("location_name"));
                        // Map each poll count to the option slot whose ID matches
                        for(int j = 0; j < pollArr.length(); j++)
                        {
                            JSONObject obj=pollArr.getJSONObject(j);
                                // For example, with slot IDs "11", "12" and "13", a stat with
                                // value_id "12" sets optionTwo to its poll_count. A value_id that
                                // matches no slot is dropped. A slot that no stat matches stays
                                // null and later shows "N/A". If two slots hold the same ID, only
                                // the first one receives the count.
                                if(obj.getString("value_id").equals(dataOptionIds.getOptionOneID()))
                                {
                                    dom.setOptionOne(obj.getString("poll_count"));
                                }
                                else if(obj.getString("value_id").equals(dataOptionIds.getOptionTwoID()))
                                {
                                    dom.setOptionTwo(obj.getString("poll_count"));
                                }
                                else if(obj.getString("value_id").equals(dataOptionIds.getOptionThreeID()))
                                {
                                    dom.setOptionThree(obj.getString("poll_count"));
                                }
                                else if(obj.getString("value_id").equals(dataOptionIds.getOptionFourID()))
                                {
                                    dom.setOptionFour(obj.getString("poll_count"));
                                }
                                else if(obj.getString("value_id").equals(dataOptionIds.getOptionFiveID()))
                                {
                                    dom.setOptionFive(obj.getString("poll_count"));
                                }
                                else if(obj.getString("value_id").equals(dataOptionIds.getOptionSixID()))
                                {
                                    dom.setOptionSix(obj.getString("poll_count"));
                                }


                        }

                        quickReportDataList.add(dom);
                    }

                    // The fragment may be detached by the time the response arrives, and the
                    // ReportAdapter constructor calls getActivity(), so the list is set only while
                    // the fragment is attached.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                        reportAdapter.notifyDataSetChanged();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds each DOMyVisitReport to a my_visit_report row, and turns a tap on a row into
     * navigation to the school-level report.
     */
    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        View anchorConvertview = null;
        ArrayList<DOMyVisitReport> quickReportData = new ArrayList<>();


        /**
         * Keeps the caller's list itself instead of a copy, and needs an attached activity to get
         * the inflater.
         */
        public ReportAdapter(ArrayList<DOMyVisitReport> prtnrtData) {
            quickReportData = prtnrtData;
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
            return position;
        }

        /**
         * Uses the view-holder pattern: the child views are looked up once per inflated row and
         * kept in its tag. The holder created on the first line is replaced by the tagged one when
         * a row is recycled.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QReportView holder = new QReportView();
            final DOMyVisitReport data = quickReportData.get(position);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_visit_report, null);

                holder.tvSchoonName = (TextView) convertView.findViewById(R.id.schoolName);
                holder.relParentView = (RelativeLayout) convertView.findViewById(R.id.parentView);

                holder.tvOptionOne = (TextView) convertView.findViewById(R.id.optionOne);
                holder.tvOptionTwo = (TextView) convertView.findViewById(R.id.optionTwo);
                holder.tvOptionThree = (TextView) convertView.findViewById(R.id.optionThree);
                holder.tvOptionFour = (TextView) convertView.findViewById(R.id.optionFour);
                holder.tvOptionFive = (TextView) convertView.findViewById(R.id.optionFive);
                holder.tvOptionSix = (TextView) convertView.findViewById(R.id.optionSix);
                holder.tvTotalVisit = (TextView) convertView.findViewById(R.id.totalVisitCount);
                holder.info = (ImageButton) convertView.findViewById(R.id.info);

                convertView.setTag(holder);
            } else {
                holder = (QReportView) convertView.getTag();
            }

            // The visit total and the location name share one TextView; tvTotalVisit is blanked so
            // a recycled row shows no stale text.
            holder.tvSchoonName.setText("Total Visit : "+data.getTotalVisit() +"    "+data.getSchoolName());
            holder.tvTotalVisit.setText("");

            // A null count means no server stat matched that slot's option ID, as decided in
            // onPostExecute.
            holder.tvOptionOne.setText(data.getOptionOne() == null ? "N/A" : data.getOptionOne());
            holder.tvOptionTwo.setText(data.getOptionTwo() == null ? "N/A" : data.getOptionTwo());
            holder.tvOptionThree.setText(data.getOptionThree() == null ? "N/A" : data.getOptionThree());
            holder.tvOptionFour.setText(data.getOptionFour() == null ? "N/A" : data.getOptionFour());
            holder.tvOptionFive.setText(data.getOptionFive() == null ? "N/A" : data.getOptionFive());
            holder.tvOptionSix.setText(data.getOptionSix() == null ? "N/A" : data.getOptionSix());

            // The listener is set again on every call because a recycled row can now stand for a
            // different location; it captures that row's data.
            holder.relParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's program, parameter and location on under the same keys this
                    // fragment reads, so SchoolVisitReport receives the same kind of arguments.
                    Fragment someFragment = new SchoolVisitReport();
                    Bundle args = new Bundle();
                    args.putString("programID",data.getProgramID());
                    args.putString("parameterID",data.getParameterID());
                    args.putString("locationID",data.getLocationID());

                    someFragment.setArguments(args);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment_container, someFragment);
                    transaction.addToBackStack(null);  // if written, this transaction will be added to backstack
                    transaction.commit();
                }
            });

            holder.tvTotalVisit.setOnClickListener(new View.OnClickListener(){


                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views, stored as the row's tag so that recycled rows skip
         * findViewById.
         */
        class QReportView {
            TextView tvSchoonName;
            RelativeLayout relParentView;
            TextView tvOptionOne;
            TextView tvOptionTwo;
            TextView tvOptionThree;
            TextView tvOptionFour;
            TextView tvOptionFive;
            TextView tvOptionSix;
            TextView tvTotalVisit;
            ImageButton info;
        }
    }

}
