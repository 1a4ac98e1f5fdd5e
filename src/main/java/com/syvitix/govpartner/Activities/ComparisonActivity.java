/*
 * Reads the parameter, visit and filter choices from the launching intent, posts them on a
 * background task to the filter comparison endpoint, and draws the returned rows as a horizontal
 * stacked bar chart. onCreate fills every field that getComparison sends, so it has to finish
 * before the task starts. The task's pre- and post-execute steps share the progressDialog field. A
 * JSON reply with status "success" and a non-empty data array reaches showChart; any other reply,
 * including a failed request, ends in a toast.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.customChart.MyAxisValueFormatter;
import com.syvitix.govpartner.customChart.MyValueFormatter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from a parameter label of AggregateReport. Shows that Yes/No parameter for each child
 * location of the report's filter (districts of a state, blocks of a district, clusters of a
 * block, schools of a cluster) as one stacked Yes/No bar per location, in percent.
 */
public class ComparisonActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout llChart;
    private TextView tvLevel;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * All are filled from intent extras in onCreate before the request is built; an extra the
     * caller did not supply stays null.
     */
    private String parameterID, visitNumber, filterType, filterValue, programID, parameterName, purposeOfVisit, typeOfData;

    /**
     * The first color paints the "Yes" segment of each stacked bar, the second the "No" segment,
     * as in AggregateReport.
     */
    private static final int[] MATERIAL_COLORS = {
            Color.parseColor("#2ecc71"), Color.parseColor("#e74c3c")
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);

        context = this;

        parameterID = getIntent().getStringExtra("parameter_id");
        visitNumber = getIntent().getStringExtra("visit_number");
        filterType = getIntent().getStringExtra("filter_type");
        filterValue = getIntent().getStringExtra("filter_value");
        programID = getIntent().getStringExtra("program_id");
        parameterName = getIntent().getStringExtra("parameter_name");
        purposeOfVisit = getIntent().getStringExtra("purpose_of_visit");
        typeOfData = getIntent().getStringExtra("type_of_data");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(parameterName);

        llChart = (LinearLayout) findViewById(R.id.ll_comparison_chart);
        tvLevel = (TextView) findViewById(R.id.comparison_level);
        // The heading names the level below the filter, e.g. filter type "block" gives "Cluster
        // wise, % of visits".
        tvLevel.setText(getChildLevel() + " wise, % of visits");

        // Started only after every field above is set, because doInBackground reads them from the
        // worker thread.
        new getComparison(context).execute();
    }

    /**
     * The level whose locations the server lists for the current filter type.
     */
    private String getChildLevel() {
        // Compared ignoring case, so "State" and "STATE" both give "District"; any type other than
        // state, district or block, such as "cluster", falls through to "School".
        if (filterType.equalsIgnoreCase("state")) {
            return "District";
        } else if (filterType.equalsIgnoreCase("district")) {
            return "Block";
        } else if (filterType.equalsIgnoreCase("block")) {
            return "Cluster";
        }
        return "School";
    }

    /**
     * Sends the request off the main thread and handles the reply back on it; the context passed
     * in is the activity, used for the dialog and the toasts.
     */
    private class getComparison extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_COMPARISON;
        Context context;

        public getComparison(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it; a touch outside the
            // dialog does not cancel it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting comparison. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Stays empty on a non-2xx status or an IOException, and onPostExecute then reports
            // that through its JSONException branch.
            String responseBody = "";

            FormBody formBody = new FormBody.Builder()
                    .add("parameter_id", parameterID)
                    .add("visit_number", visitNumber)
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", programID)
                    .add("purpose_of_visit", purposeOfVisit)
                    .add("type_of_data", typeOfData)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            try {
                // An empty or non-JSON reply throws here, and a missing "status" or "data" key
                // throws on the next line; all of these lead to the generic error toast.
                JSONObject jsonObject = new JSONObject(s);

                // Both conditions must hold, so a successful reply with zero rows still gets the
                // no-results toast instead of an empty chart.
                if (jsonObject.getString("status").equals("success") && jsonObject.getJSONArray("data").length() > 0) {
                    showChart(jsonObject.getJSONArray("data"));
                } else {
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One stacked bar per location: Yes and No as percentages of Yes + No, set up as
     * AggregateReport sets up its Yes/No charts, with the location names as x labels.
     */
    private void showChart(JSONArray rows) throws JSONException {

        ArrayList<BarEntry> values = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();

        // Bar position i matches index i in names, which the axis formatter relies on to label
        // each bar.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A missing key counts as zero, and the value is read through toString, so both the
            // number 3 and the string "3" parse. Example: Yes 3 and No 1 give a total of 4, so the
            // bar becomes 75 and 25.
            float yes = row.has("Yes") ? Integer.parseInt(row.get("Yes").toString()) : 0f;
            float no = row.has("No") ? Integer.parseInt(row.get("No").toString()) : 0f;
            float total = yes + no;
            // A location without answers gets an empty bar instead of 0/0.
            if (total > 0) {
                yes = (yes / total) * 100;
                no = (no / total) * 100;
            }
            values.add(new BarEntry(i, new float[]{yes, no}));
            names.add(row.getString("name"));
        }

        // Clears any earlier chart so the container holds only the one built here.
        llChart.removeAllViews();
        // 40 dp per location, at least 96 dp.
        int height = Math.max(names.size() * 40, 96);
        // Example: 5 locations give 200 dp, while 1 location gives 40 dp and is raised to 96; the
        // dp value is converted to pixels for the layout height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixel(height));

        HorizontalBarChart chart = new HorizontalBarChart(context);
        chart.setLayoutParams(layoutParams);
        llChart.addView(chart);

        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setHighlightFullBarEnabled(false);
        // Both value axes are hidden; only the x axis carrying the location names is drawn.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getLegend().setEnabled(false);

        XAxis xLabels = chart.getXAxis();
        xLabels.setEnabled(true);
        xLabels.setDrawAxisLine(true);
        xLabels.setDrawGridLines(false);
        // Granularity 1 and one label per location give one name per bar, with no labels at
        // fractional positions in between.
        xLabels.setGranularity(1f);
        xLabels.setLabelCount(names.size());
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setValueFormatter(new MyAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float position is truncated to an index, and any position outside the rows
                // gets an empty label.
                int position = (int) value;
                return (position >= 0 && position < names.size()) ? names.get(position) : "";
            }
        });

        BarDataSet set1 = new BarDataSet(values, "");
        set1.setDrawIcons(false);
        // The colors and the stack labels follow the {yes, no} order of each entry's float array.
        set1.setColors(MATERIAL_COLORS);
        set1.setStackLabels(new String[]{"Yes", "No"});

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        // Segment values are drawn inside the bars in white, formatted by MyValueFormatter.
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextColor(Color.WHITE);

        chart.setData(data);
        // Forces a redraw with the newly set data.
        chart.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales dp by the screen density, e.g. 96 dp at a density of 2.0 gives 192 px; the int cast
     * drops any fraction.
     */
    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
