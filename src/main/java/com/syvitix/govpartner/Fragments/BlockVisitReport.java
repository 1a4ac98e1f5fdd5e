/*
 * Shows server-side poll counts for one visit question as a list with one row per location, and
 * opens a cluster-level report for a location when its row is tapped. onCreateView reads the
 * program, parameter and location IDs from the fragment arguments and loads up to six answer
 * options from the local database. Each option fills a labelled row and a slot in dataOptionIds,
 * and then GetVisitResults starts. That task posts the IDs to the results URL. It parses each
 * returned location and matches every stat's value_id against the stored option IDs to fill six
 * counts per location, which ReportAdapter renders. The program spinner only refreshes the
 * question spinner's choices from the database.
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

public class BlockVisitReport extends Fragment {
    private Toolbar toolbar;
    private DBHelper dbHelper;
    private Spinner spinnerPrograms, spinnerQuestions;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    private ArrayList<DOPrograms> doPrograms;
    private ArrayList<DOVisitParamter> doQuestions;
    /**
     * Six fixed answer slots; a slot is shown only when the parameter has an option at that index.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    private TextView optionTxtOne, optionTxtTwo, optionTxtThree, optionTxtFour, optionTxtFive, optionTxtSix;
    private ListView report_list;
    private ReportAdapter reportAdapter;
    /**
     * Set from the fragment arguments and passed unchanged to GetVisitResults.
     */
    String programID, parameterID, locationID;
    /**
     * Shared by the fragment and GetVisitResults: the task creates and shows it, and every result
     * path dismisses it.
     */
    ProgressDialog progressDialog;
    ArrayList<DOMyVisitReport> quickReportDataList;
    /**
     * Holds the option IDs in slot order. onPostExecute compares each server value_id against
     * these to decide which column a poll count belongs to.
     */
    DOMyVisitReport dataOptionIds = new DOMyVisitReport();
    ArrayList<HashMap<String, String>> options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((VisitReport) getActivity()).setActionBarTitle("Visit Report (block)");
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
        // All six slots start hidden until getParameterOptions reveals those that have data.
        optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        report_list = (ListView) view.findViewById(R.id.report_list);
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        // getArguments() is null if the caller set no Bundle, so the caller must supply all three
        // keys before this fragment is shown.
        programID = getArguments().getString("programID");
        parameterID = getArguments().getString("parameterID");
        locationID = getArguments().getString("locationID");
        // Options are loaded synchronously before the task starts, so dataOptionIds is already
        // filled when onPostExecute matches value IDs on the main thread.
        getParameterOptions(parameterID);
        new GetVisitResults(getActivity(), programID, parameterID, locationID).execute();
        adapterPrograms = new ArrayAdapter<DOPrograms>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // A spinner reports its initial selection once it is laid out, so the question list fills
        // for the first program without user action.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the selected item rather than using position i; both refer to the same
                // entry, and its ProgramID selects the questions to load.
                getParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dbHelper.close();
        return view;
    }

    /**
     * Replaces the question spinner's adapter with the radio-button questions for the given
     * program; its selection listener does nothing.
     */
    public void getParameters(String programID) {
        dbHelper.open();
        doQuestions = dbHelper.getRadioButtonQuestionData(programID);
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
     * Maps the parameter's options onto the six slots by index: option i goes to slot i+1, setting
     * its label from option_value and its ID from option_id.
     */
    public void getParameterOptions(String parameterID) {
        dbHelper.open();
        // Hiding every slot first means a parameter with fewer options leaves no earlier rows
        // visible.
        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        options = dbHelper.getOptionsData(parameterID);
        // Example: three options make slots one to three visible and leave four to six hidden. An
        // empty list hides everything, and any options past the sixth are ignored.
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
     * Posts the report filter to the server off the main thread and turns the JSON reply into
     * DOMyVisitReport rows for ReportAdapter.
     */
    private class GetVisitResults extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
        Context context;
        DBHelper dbHelper;
        String programID, parameterID, locationID;

        public GetVisitResults(Context context, String programID, String parameterID, String locationID) {
            this.context = context;
            SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
            dbHelper = new DBHelper(context);
            this.programID = programID;
            this.parameterID = parameterID;
            this.locationID = locationID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by touching outside it, so it stays up until
            // onPostExecute or the IO failure path dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty when the reply is not 2xx or the call throws, and onPostExecute treats
            // that as an error.
            String resultJson = "";
            // The location ID is sent as the value of a fixed district filter, together with the
            // program and parameter IDs.
            FormBody formBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("parameter_id", parameterID)
                    .add("filter", "district")
                    .add("filter_value", locationID)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                // A blocking call, allowed here because doInBackground runs on a worker thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    resultJson = response.body().string();
                } else {
                    // Closes the unused body so the connection is released; the empty result then
                    // flows to onPostExecute.
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            try {
                // An empty string, from an IO failure or a non-2xx reply, makes this constructor
                // throw JSONException. The catch below then dismisses the dialog and shows an error
                // toast instead of the list.
                JSONObject jsonObject = new JSONObject(jsonString);
                Log.d("response", jsonObject.toString());
                // A missing status key throws JSONException and shows the generic error toast. Any
                // status other than success leaves the list as it was and shows the no-results
                // toast.
                if (!jsonObject.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.dismiss();
                    // A fresh list per reply, so rows from an earlier response are never mixed in.
                    quickReportDataList = new ArrayList<>();
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        DOMyVisitReport dataObjReport = new DOMyVisitReport();
                        JSONObject objectData = data.getJSONObject(i);
                        // Every location entry must carry parameter_stats, total_visits,
                        // location_id and location_name; one missing key aborts the whole parse
                        // into the catch block.
                        JSONArray objectParameterStat = objectData.getJSONArray("parameter_stats");
                        dataObjReport.setTotalVisit(objectData.getString("total_visits"));
                        dataObjReport.setLocationID(objectData.getString("location_id"));
                        // Program and parameter IDs come from the request, not the reply, so a
                        // tapped row drills down with the same question.
                        dataObjReport.setProgramID(programID);
                        dataObjReport.setParameterID(parameterID);
                        dataObjReport.setSchoolName(objectData.getString("location_name"));
                        // Each stat lands in the first slot whose stored option ID equals its
                        // value_id. Example: value_id matching option two's ID with poll_count "7"
                        // sets optionTwo to "7". Unmatched value IDs are dropped, and slots with
                        // no stat stay null.
                        for (int j = 0; j < objectParameterStat.length(); j++) {
                            JSONObject qsJson = objectParameterStat.getJSONObject(j);
                            if (qsJson.getString("value_id").equals(dataOptionIds.getOptionOneID())) {
                                dataObjReport.setOptionOne(qsJson.getString("poll_count"));
                            } else if (qsJson.getString("value_id").equals(dataOptionIds.getOptionTwoID())) {
                                dataObjReport.setOptionTwo(qsJson.getString("poll_count"));
                            } else if (qsJson.getString("value_id").equals(dataOptionIds.getOptionThreeID())) {
                                dataObjReport.setOptionThree(qsJson.getString("poll_count"));
                            } else if (qsJson.getString("value_id").equals(dataOptionIds.getOptionFourID())) {
                                dataObjReport.setOptionFour(qsJson.getString("poll_count"));
                            } else if (qsJson.getString("value_id").equals(dataOptionIds.getOptionFiveID())) {
                                dataObjReport.setOptionFive(qsJson.getString("poll_count"));
                            } else if (qsJson.getString("value_id").equals(dataOptionIds.getOptionSixID())) {
                                dataObjReport.setOptionSix(qsJson.getString("poll_count"));
                            }
                        }
                        quickReportDataList.add(dataObjReport);
                    }
                    // The fragment may have been detached while the request ran. The adapter needs
                    // getActivity() for its inflater, so the list is only bound while attached.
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
     * Binds each DOMyVisitReport to a my_visit_report row, caching the looked-up child views in
     * the row's tag.
     */
    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        View anchorConvertview = null;
        /**
         * This default list is replaced by the constructor argument.
         */
        ArrayList<DOMyVisitReport> quickReportData = new ArrayList<>();

        public ReportAdapter(ArrayList<DOMyVisitReport> quickReportData) {
            this.quickReportData = quickReportData;
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The row position doubles as the ID because the rows have no stable key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            QReportView qReportView = new QReportView();
            final DOMyVisitReport data = quickReportData.get(i);
            // Only newly inflated rows look up their children and store the holder in the tag;
            // recycled rows take the cached holder back.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.my_visit_report, null);
                qReportView.tvSchoonName = (TextView) view.findViewById(R.id.schoolName);
                qReportView.relParentView = (RelativeLayout) view.findViewById(R.id.parentView);
                qReportView.tvOptionOne = (TextView) view.findViewById(R.id.optionOne);
                qReportView.tvOptionTwo = (TextView) view.findViewById(R.id.optionTwo);
                qReportView.tvOptionThree = (TextView) view.findViewById(R.id.optionThree);
                qReportView.tvOptionFour = (TextView) view.findViewById(R.id.optionFour);
                qReportView.tvOptionFive = (TextView) view.findViewById(R.id.optionFive);
                qReportView.tvOptionSix = (TextView) view.findViewById(R.id.optionSix);
                qReportView.tvTotalVisit = (TextView) view.findViewById(R.id.totalVisitCount);
                qReportView.info = (ImageButton) view.findViewById(R.id.info);
                view.setTag(qReportView);
            } else {
                qReportView = (QReportView) view.getTag();
            }
            // The visit count and location name share one label, so the separate total-visit view
            // is cleared.
            qReportView.tvSchoonName.setText("Total Visit : " + data.getTotalVisit() + "    " + data.getSchoolName());
            qReportView.tvTotalVisit.setText("");
            // Null means no stat matched this option slot, shown as N/A rather than zero.
            qReportView.tvOptionOne.setText((data.getOptionOne() == null ? "N/A" : data.getOptionOne()));
            qReportView.tvOptionTwo.setText((data.getOptionTwo() == null ? "N/A" : data.getOptionTwo()));
            qReportView.tvOptionThree.setText((data.getOptionThree() == null ? "N/A" : data.getOptionThree()));
            qReportView.tvOptionFour.setText((data.getOptionFour() == null ? "N/A" : data.getOptionFour()));
            qReportView.tvOptionFive.setText((data.getOptionFive() == null ? "N/A" : data.getOptionFive()));
            qReportView.tvOptionSix.setText((data.getOptionSix() == null ? "N/A" : data.getOptionSix()));
            // The listener is reassigned on every bind so a recycled row opens the location now
            // shown in it, not the one it first held.
            qReportView.relParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the cluster report with the same program and parameter and this row's
                    // location ID. The back stack entry lets Back return to this list.
                    Fragment fragment = new ClusterVisitReport();
                    Bundle bundle = new Bundle();
                    bundle.putString("programID", data.getProgramID());
                    bundle.putString("parameterID", data.getParameterID());
                    bundle.putString("locationID", data.getLocationID());
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.main_fragment_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            });
            qReportView.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return view;
        }

        /**
         * Holder for one row's child views, kept in the row's tag between bindings.
         */
        class QReportView {
            TextView tvSchoonName;
            TextView tvTotalVisit;
            TextView tvOptionOne;
            TextView tvOptionTwo;
            TextView tvOptionThree;
            TextView tvOptionFour;
            TextView tvOptionFive;
            TextView tvOptionSix;
            RelativeLayout relParentView;
            ImageButton info;
        }
    }
}
