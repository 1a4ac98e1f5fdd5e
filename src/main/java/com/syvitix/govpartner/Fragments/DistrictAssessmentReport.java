/*
 * onCreateView reads six string arguments, shows the filter line and starts GetAssessmentResults,
 * which POSTs them and turns the JSON reply into QuickReport rows for a ReportAdapter on the
 * ListView. The fragment fields are shared with that task: it reads the filters on its worker
 * thread and writes report_list's adapter and progressDialog on the main thread. The host activity
 * must be AssessmentReport, since onCreateView casts it to set the title.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Activities.AssessmentReport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.QuickReport;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * District-level assessment report, opened from a row of StateAssessmentReport. It asks the
 * assessment results URL for the child locations of the tapped location with the filters that
 * row was loaded with, and lists one row per location.
 */
public class DistrictAssessmentReport extends Fragment {
    private ListView report_list;
    private TextView filters;
    private ReportAdapter reportAdapter;
    /**
     * Set once from the arguments in onCreateView and only read afterwards; locationType and
     * locationID are sent as the filter and filter_value form fields.
     */
    String locationType, locationID, programID, testType, language, math;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of each GetAssessmentResults run.
     */
    ProgressDialog progressDialog;

    public DistrictAssessmentReport() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AssessmentReport) getActivity()).setActionBarTitle("Assessment Report (district)");
        final View view = inflater.inflate(R.layout.fragment_district_assessment_report, container, false);

        report_list = view.findViewById(R.id.report_list);
        filters = view.findViewById(R.id.report_filters);

        // Requires the caller to set these arguments.
        locationType = getArguments().getString("locationType");
        locationID = getArguments().getString("locationID");
        programID = getArguments().getString("programID");
        testType = getArguments().getString("testType");
        language = getArguments().getString("language");
        math = getArguments().getString("math");

        // Three spaces separate the parts, e.g. testType "T1", language "2", math "3" gives "T1
        // Language: 2   Math: 3".
        filters.setText(testType + "   Language: " + language + "   Math: " + math);

        // Runs after every argument is read, because doInBackground puts each one into the form
        // body.
        new GetAssessmentResults(getActivity()).execute();
        return view;
    }

    /**
     * Binds one QuickReport per row into quick_report_item; positions double as item ids.
     */
    private class ReportAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
        /**
         * Replaced by the list passed to the constructor, so the adapter shows exactly the list
         * built in onPostExecute.
         */
        ArrayList<QuickReport> quickReportData = new ArrayList<>();

        public ReportAdapter(ArrayList<QuickReport> quickReportData) {
            this.quickReportData = quickReportData;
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

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // A fresh holder is filled only when a row is first inflated; a recycled row swaps it
            // for the holder stored in its tag, so findViewById runs once per row view.
            QReportView holder = new QReportView();
            final QuickReport data = quickReportData.get(position);

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.quick_report_item, null);
                holder.tvSchoonName = convertView.findViewById(R.id.schoolName);
                holder.tvTotalTested = convertView.findViewById(R.id.report_total_tested);
                holder.tvLanguageLearning = convertView.findViewById(R.id.report_language_learning);
                holder.tvMathLearning = convertView.findViewById(R.id.report_math_learning);
                holder.tvAvergageAttendace = convertView.findViewById(R.id.report_average_attendance);
                holder.tvTotalVisit = convertView.findViewById(R.id.report_total_visit);
                holder.info = convertView.findViewById(R.id.info);

                convertView.setTag(holder);

            } else {

                holder = (QReportView) convertView.getTag();
            }

            // The location name goes into the schoolName view; QuickReport is reused here for
            // districts.
            holder.tvSchoonName.setText(data.getSchoolName());
            holder.tvTotalTested.setText(data.getTotalTested());
            holder.tvLanguageLearning.setText(data.getLanguageLearninig());
            holder.tvMathLearning.setText(data.getMathLearning());
            holder.tvAvergageAttendace.setText(data.getAverageAttendance());
            holder.tvTotalVisit.setText(data.getTotalVisit());

            // The listener is set on every bind, so a recycled row's info icon shows the count of
            // the row now bound, not the one it was first inflated for.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are districts here, so total_count counts their blocks.
                    new SimpleTooltip.Builder(getActivity())
                            .anchorView(v)
                            .text("No. of blocks: " + data.getTotalCount())
                            .textColor(Color.WHITE)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build()
                            .show();
                }
            });

            return convertView;
        }

        class QReportView {
            TextView tvSchoonName;
            TextView tvTotalTested;
            TextView tvLanguageLearning;
            TextView tvMathLearning;
            TextView tvAvergageAttendace;
            TextView tvTotalVisit;
            ImageView info;
        }
    }

    /**
     * POSTs the state report's fields plus filter and filter_value, and fills the list with the
     * "data" rows when status is "success".
     */
    private class GetAssessmentResults extends AsyncTask<String, String, String> {
        /**
         * A new client per task, with 10 s connect and write timeouts and a 30 s read timeout.
         */
        OkHttpClient okHttpClient;
        String SERVER = PreferencesClass.SERVER_URL_ASSESSMENT_RESULTS;
        Context context;

        public GetAssessmentResults(Context context) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting assessment results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "" when the reply is not 2xx or the call throws; onPostExecute then fails to
            // parse "" as JSON and shows the generic error toast.
            String output = "";
            RequestBody requestBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("test_type", testType)
                    .add("language", language)
                    .add("math", math)
                    .add("filter", locationType)
                    .add("filter_value", locationID)
                    .build();

            Request request = new Request.Builder().url(SERVER).post(requestBody).build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body is read as a String before close, since closing the response
                    // releases it.
                    output = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the dialog closes on the success, no-results and error
            // paths alike.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                Log.d("response", jsonObject.toString());
                // A reply without a "status" key throws JSONException and takes the catch branch
                // below.
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<QuickReport> quickReportDataList = new ArrayList<>();
                    // Every field is read with getString, so one row missing any key throws and
                    // discards the whole list, showing the error toast instead of a partial
                    // report.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuickReport quickReportData = new QuickReport();
                        JSONObject object = jsonArray.getJSONObject(i);
                        quickReportData.setSchoolId(object.getString("location_id"));
                        quickReportData.setSchoolName(object.getString("location_name"));
                        quickReportData.setTotalTested(object.getString("tested_students"));
                        quickReportData.setLanguageLearninig(object.getString("language_level"));
                        quickReportData.setMathLearning(object.getString("math_level"));
                        quickReportData.setAverageAttendance(object.getString("visit_average_attendance"));
                        quickReportData.setTotalVisit(object.getString("total_visits"));
                        quickReportData.setTotalCount(object.getString("total_count"));
                        quickReportDataList.add(quickReportData);
                    }
                    // getActivity is null once the fragment is detached before the reply arrives;
                    // the adapter constructor calls getActivity, so binding is skipped then.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                    }
                } else {
                    // Any status other than "success" counts as no results, whatever "data" holds.
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
