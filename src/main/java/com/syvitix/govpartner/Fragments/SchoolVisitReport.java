/*
 * Shows, for one program parameter, how many visits chose each answer option at each location.
 * onCreateView reads the program, parameter and location IDs from the fragment arguments. It loads
 * the parameter's answer options from the local database into up to six labelled rows and records
 * each option ID by slot in dataOptionIds. It then starts GetVisitResults, which posts the IDs to
 * the server and turns each returned location into a DOMyVisitReport whose six counts are matched
 * to those slots by option ID. ReportAdapter then lists the results. The program spinner
 * separately refills the question spinner from the database.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class SchoolVisitReport extends Fragment {



    private Spinner spinnerPrograms, spinnerQuestions;
    /**
     * Six fixed answer rows, so at most six options can be shown; each starts hidden and is
     * revealed only by getParameterOptions.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    private TextView optionTxtOne, optionTxtTwo, optionTxtThree, optionTxtFour, optionTxtFive, optionTxtSix;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    private ArrayList<DOPrograms> doPrograms;
    private ArrayList<DOVisitParamter> doQuestions;
    private Toolbar toolbar;
    private DBHelper dbHelper;
    private ListView report_list;

    /**
     * Rows from getOptionsData, each a map read through the keys "option_value" (label) and
     * "option_id".
     */
    ArrayList<HashMap<String, String>> options;
    /**
     * Rebuilt from scratch on each successful response before it is handed to a new ReportAdapter.
     */
    ArrayList<DOMyVisitReport> quickReportDataList;
    String programID, parameterID, locationID;
    /**
     * Option IDs by slot position one to six; written by getParameterOptions and read in
     * onPostExecute to decide which count field a server statistic belongs to.
     */
    DOMyVisitReport dataOptionIds = new DOMyVisitReport();
    private ReportAdapter reportAdapter;
    /**
     * Shared with GetVisitResults: created in its onPreExecute and dismissed in whichever result
     * branch runs.
     */
    ProgressDialog progressDialog;
    String colors[];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((VisitReport) getActivity()).setActionBarTitle("Visit Report (school)");
        View v = inflater.inflate(R.layout.fragment_visit_report, container, false);
        dbHelper = new DBHelper(getActivity());
        spinnerPrograms = (Spinner) v.findViewById(R.id.choose_program);
        spinnerQuestions = (Spinner) v.findViewById(R.id.choose_question);

        optionOne = (LinearLayout) v.findViewById(R.id.option1);
        optionTwo = (LinearLayout) v.findViewById(R.id.option2);
        optionThree = (LinearLayout) v.findViewById(R.id.option3);
        optionFour = (LinearLayout) v.findViewById(R.id.option4);
        optionFive = (LinearLayout) v.findViewById(R.id.option5);
        optionSix = (LinearLayout) v.findViewById(R.id.option6);

        optionTxtOne = (TextView) v.findViewById(R.id.optionTxt1);
        optionTxtTwo = (TextView) v.findViewById(R.id.optionTxt2);
        optionTxtThree = (TextView) v.findViewById(R.id.optionTxt3);
        optionTxtFour = (TextView) v.findViewById(R.id.optionTxt4);
        optionTxtFive = (TextView) v.findViewById(R.id.optionTxt5);
        optionTxtSix = (TextView) v.findViewById(R.id.optionTxt6);

        optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        report_list = (ListView) v.findViewById(R.id.report_list);

        // The helper is opened here for getPrograms; getParameterOptions below opens and closes it
        // again on its own.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        // The arguments bundle must be present and carry these three keys; getString yields null
        // for a missing key, and the null is passed on to the query and the request body.
        programID = getArguments().getString("programID");
        parameterID = getArguments().getString("parameterID");
        locationID = getArguments().getString("locationID");
        // Runs synchronously before the task starts, so dataOptionIds already holds the option IDs
        // when onPostExecute, which runs later on the main thread, compares them.
        getParameterOptions(parameterID);
        new GetVisitResults(getActivity(), programID, parameterID, locationID).execute();

        // ArrayAdapter labels each program with its toString value.
        adapterPrograms = new ArrayAdapter<DOPrograms>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Android spinners also report their initial selection after layout, so the question
        // spinner is filled for the first program without a tap.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedProgramID = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
                getParameters(selectedProgramID);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dbHelper.close();
        return v;
    }

    /**
     * Each call replaces the question spinner's adapter with the parameters stored for the given
     * program; it leaves the option rows and the report list unchanged, since those come only from
     * the arguments.
     */
    public void getParameters(String programid) {
        dbHelper.open();
        doQuestions = dbHelper.getRadioButtonQuestionData(programid);
        adapterQuestions = new ArrayAdapter<DOVisitParamter>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doQuestions);
        spinnerQuestions.setAdapter(adapterQuestions);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dbHelper.close();
    }

    /**
     * Hides all six rows first so rows left from an earlier parameter do not linger. It then
     * reveals one row per option in list order. For example, three options show rows one to three
     * with their labels and fill slots one to three of dataOptionIds, while rows four to six stay
     * hidden. An empty list leaves every row hidden, and options past the sixth are ignored.
     */
    public void getParameterOptions(String parameterID) {
        dbHelper.open();

        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        options = dbHelper.getOptionsData(parameterID);

        // Index i fills slot i + 1; the if-chain has no branch past index five.
        for (int i = 0; i < options.size(); i++) {
            HashMap<String, String> map = options.get(i);
            if (i == 0) {
                optionOne.setVisibility(View.VISIBLE);
                optionTxtOne.setText(map.get("option_value"));
                dataOptionIds.setOptionOneID(map.get("option_id"));

            } else if (i == 1) {
                optionTwo.setVisibility(View.VISIBLE);
                optionTxtTwo.setText(map.get("option_value"));
                dataOptionIds.setOptionTwoID(map.get("option_id"));
            } else if (i == 2) {
                optionThree.setVisibility(View.VISIBLE);
                optionTxtThree.setText(map.get("option_value"));
                dataOptionIds.setOptionThreeID(map.get("option_id"));
            } else if (i == 3) {
                optionFour.setVisibility(View.VISIBLE);
                optionTxtFour.setText(map.get("option_value"));
                dataOptionIds.setOptionFourID(map.get("option_id"));
            } else if (i == 4) {
                optionFive.setVisibility(View.VISIBLE);
                optionTxtFive.setText(map.get("option_value"));
                dataOptionIds.setOptionFiveID(map.get("option_id"));
            } else if (i == 5) {
                optionSix.setVisibility(View.VISIBLE);
                optionTxtSix.setText(map.get("option_value"));
                dataOptionIds.setOptionSixID(map.get("option_id"));
            }
        }
        dbHelper.close();
    }


    /**
     * AsyncTask that fetches the visit statistics: the request runs on a background thread, while
     * the dialog and the list are handled in onPreExecute and onPostExecute on the main thread.
     * Its ID fields and DBHelper are its own, shadowing the fragment's fields of the same names.
     */
    private class GetVisitResults extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
        Context context;
        DBHelper dbHelper;
        String programID, parameterID, locationID;

        public GetVisitResults(Context context, String programID, String parameterID, String locationID) {
            this.context = context;
            // Reassigns the same constant the field initializer already set.
            SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
            dbHelper = new DBHelper(context);
            this.programID = programID;
            this.parameterID = parameterID;
            this.locationID = locationID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Progress Bar configuration
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit results. Please wait...");
            progressDialog.setIndeterminate(true);
            // Touches outside the dialog do not close it; it stays up until a result branch in
            // onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... voids) {
            String serverresponse = "";
            FormBody requestBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("parameter_id", parameterID)
                    .add("filter", "cluster")
                    .add("filter_value", locationID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();

            try {

                // execute() blocks until the server answers, which is acceptable here because this
                // runs off the main thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is captured as a string before the
                    // response is closed.
                    serverresponse = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return serverresponse;
        }

        @Override
        protected void onPostExecute(String returnData) {
            super.onPostExecute(returnData);

            try {
                // doInBackground returns "" on a failed call or an IOException. new JSONObject("")
                // then throws JSONException, and the catch below dismisses the dialog and shows
                // an error message.
                JSONObject jsonObject = new JSONObject(returnData);
                Log.d("response", jsonObject.toString());
                if (jsonObject.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    quickReportDataList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each array entry becomes one row of the list, for one location.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DOMyVisitReport quickReportData = new DOMyVisitReport();
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONArray statsArray = object.getJSONArray("parameter_stats");

                        quickReportData.setTotalVisit(object.getString("total_visits"));
                        quickReportData.setLocationID(object.getString("location_id"));
                        quickReportData.setProgramID(programID);
                        quickReportData.setParameterID(parameterID);
                        quickReportData.setSchoolName(object.getString("location_name"));
                        quickReportData.setSchoolCode(object.getString("code"));

                        // Each statistic is tested against slots one to six in order, and the
                        // first matching ID wins. For example, with slots "11" and "12" and stats
                        // [{value_id "12", poll_count "4"}], optionTwo becomes "4" and optionOne
                        // stays null, later shown as "N/A". A value_id that matches no slot is
                        // dropped.
                        for (int j = 0; j < statsArray.length(); j++) {
                            JSONObject option = statsArray.getJSONObject(j);

                            if (option.getString("value_id").equals(dataOptionIds.getOptionOneID())) {
                                quickReportData.setOptionOne(option.getString("poll_count"));

                            } else if (option.getString("value_id").equals(dataOptionIds.getOptionTwoID())) {
                                quickReportData.setOptionTwo(option.getString("poll_count"));
                            } else if (option.getString("value_id").equals(dataOptionIds.getOptionThreeID())) {
                                quickReportData.setOptionThree(option.getString("poll_count"));
                            } else if (option.getString("value_id").equals(dataOptionIds.getOptionFourID())) {
                                quickReportData.setOptionFour(option.getString("poll_count"));
                            } else if (option.getString("value_id").equals(dataOptionIds.getOptionFiveID())) {
                                quickReportData.setOptionFive(option.getString("poll_count"));
                            } else if (option.getString("value_id").equals(dataOptionIds.getOptionSixID())) {
                                quickReportData.setOptionSix(option.getString("poll_count"));
                            }
                        }
                        quickReportDataList.add(quickReportData);
                    }
                    // The fragment may be detached by the time the response arrives, and
                    // ReportAdapter's constructor calls getActivity(); in that case the parsed
                    // list is kept but not shown.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                        reportAdapter.notifyDataSetChanged();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException je) {
                je.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * List adapter over the parsed reports, one row per location, reusing row views through a
     * QReportView holder stored as each view's tag.
     */
    private class ReportAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
        View anchorConvertview = null;
        ArrayList<DOMyVisitReport> quickReportData = new ArrayList<DOMyVisitReport>();

        /**
         * Keeps the list it is given by reference, so the adapter reads that same list object.
         */
        public ReportAdapter(ArrayList<DOMyVisitReport> quickReportData) {
            this.quickReportData = quickReportData;
            layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return quickReportData.size();
        }

        @Override
        public Object getItem(int i) {
            return quickReportData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item ID, as the rows have no stable numeric key.
            return i;
        }

        @Override
        public View getView(int i, View anchorView, ViewGroup viewGroup) {
            QReportView hold = new QReportView();
            DOMyVisitReport data = quickReportData.get(i);
            if (anchorView == null) {
                anchorView = layoutInflater.inflate(R.layout.my_visit_report, null);
                hold.tvSchoonName = (TextView) anchorView
                        .findViewById(R.id.schoolName);
                hold.tvOptionOne = (TextView) anchorView
                        .findViewById(R.id.optionOne);

                hold.tvOptionTwo = (TextView) anchorView
                        .findViewById(R.id.optionTwo);
                hold.tvOptionThree = (TextView) anchorView
                        .findViewById(R.id.optionThree);
                hold.tvOptionFour = (TextView) anchorView
                        .findViewById(R.id.optionFour);
                hold.tvOptionFive = (TextView) anchorView
                        .findViewById(R.id.optionFive);
                hold.tvOptionSix = (TextView) anchorView
                        .findViewById(R.id.optionSix);
                hold.tvTotalVisit = (TextView) anchorView
                        .findViewById(R.id.totalVisitCount);
                hold.info = (ImageButton)anchorView.findViewById(R.id.info);
                anchorView.setTag(hold);
            } else {
                hold = (QReportView) anchorView.getTag();
            }

            // The name row carries the total visit count together with the school name and code,
            // so the separate total field is cleared.
            hold.tvSchoonName.setText("Total Visit : " + data.getTotalVisit() +"    "+ data.getSchoolName() + " - " + data.getSchoolCode());
            hold.tvTotalVisit.setText("");
            // A null count means no statistic in the response matched this slot's option ID.
            hold.tvOptionOne.setText(data.getOptionOne()!= null?data.getOptionOne():"N/A");
            hold.tvOptionTwo.setText(data.getOptionTwo()!= null?data.getOptionTwo():"N/A");
            hold.tvOptionThree.setText(data.getOptionThree()!= null?data.getOptionThree():"N/A");
            hold.tvOptionFour.setText(data.getOptionFour()!= null?data.getOptionFour():"N/A");
            hold.tvOptionFive.setText(data.getOptionFive()!= null?data.getOptionFive():"N/A");
            hold.tvOptionSix.setText(data.getOptionSix()!= null?data.getOptionSix():"N/A");

            hold.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return anchorView;
        }

        /**
         * Holds the row's child views so recycled rows skip repeated findViewById lookups.
         */
        class QReportView {
            TextView tvSchoonName, tvTotalVisit, tvOptionOne, tvOptionTwo, tvOptionThree, tvOptionFour, tvOptionFive, tvOptionSix;
            ImageButton info;
        }

    }


}
