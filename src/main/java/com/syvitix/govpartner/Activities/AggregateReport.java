/*
 * Shows an aggregate visit report as bar charts, filtered by geographic level (state, district,
 * block or cluster), program, selected visit numbers and type of data. Loading starts in onCreate
 * and again on each press of the filter button, and runs three AsyncTasks in a chain:
 * getAvgAttendance fills the top average chart and starts getVisitData, which draws one stacked
 * Yes/No chart per parameter and starts getVisitCount, which lists per-visit totals and closes the
 * dialog. The tasks share state through activity fields, not arguments: the filter fields, the
 * visit list and the one progressDialog that the first task opens. A separate chain fills the
 * level selectors: getDistricts, then getBlocks, then getCluster, each started by the selector
 * above it. Tapping a parameter label calls comparison(), which opens ComparisonActivity with the
 * current filter.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.syvitix.govpartner.Adapter.SpinAdapter;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DataTypeModel;
import com.syvitix.govpartner.Database.Item;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.customChart.MyAxisValueFormatter;
import com.syvitix.govpartner.customChart.MyBarDataSet;
import com.syvitix.govpartner.customChart.MyValueFormatter;
import com.syvitix.govpartner.util.MultiSelectionSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the value-selected listener of the top chart and of every per-parameter chart, so
 * onValueSelected has to handle both plain and stacked entries.
 */
public class AggregateReport extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    /**
     * spinnerReportDepth sets how deep the filter goes, and the district, block and cluster
     * selectors get their adapters only after a network load; spinnerProgram's positions follow
     * programList.
     */
    private Spinner spinnerReportDepth, spinnerDistricts, spinnerBlocks, spinnerCluster, spinnerProgram,spinnerTypeOfData;
    private ArrayList<DataTypeModel> dataTypeModelArrayList;
    private Button btnFilterVisit;
    /**
     * Its labels come from visitNumber, and the positions of the selected labels, not their text,
     * become the visit numbers sent to the server.
     */
    private MultiSelectionSpinner spinnerVisitNumber;
    private LinearLayout llDistrict, llBlock, llCluster, llNumberOfVisits;
    /**
     * Each llChart container holds at most one HorizontalBarChart, built at run time and removed
     * each time getVisitData returns; tvSearch toggles the filter panel open and shut.
     */
    private LinearLayout llChart1, llChart2, llChart3, llChart4, llChart5, tvSearch;
    private ExpandableLayout expandableSearchLayout;
    /**
     * getVisitData tags each of these labels with its parameter key, and comparison() later reads
     * that tag back; setTextViewText rewrites all five texts together.
     */
    private TextView tvClassUnderway, tvGrouped, tvActivitiesConducted, tvTlmUsed, tvHmAware;
    /**
     * barChart is the top average chart, set up once by initializeBarChart and refilled by
     * setBarData on each load.
     */
    private BarChart barChart, mChart1, mChart2, mChart3, mChart4;
    private Context context;
    private ProgressDialog progressDialog;
    private DBHelper dbHelper;
    /**
     * getAvgAttendance assigns visitNos_ the same list object as visitNos, so the rotate and
     * reverse done through one name show through the other as well.
     */
    private List visitNos_,visitNos;
    /**
     * Both lists are matched by position: a reportDepth label lowercased gives filterType, and a
     * visitNumber index is the visit number itself.
     */
    private ArrayList visitNumber, reportDepth;
    /**
     * filterType is one of "state", "district", "block" or "cluster", and filterValue is the ID
     * sent for that level; every ID is held as a String because it goes straight into form bodies.
     */
    private String filterType, filterValue, stateID, districtID = "", blockID = "", clusterID = "", programID;
    /**
     * visitNo is the comma-joined visit list sent with each report request, parameterID is the
     * comma list of parameter keys picked from supportingClasses, and purposeOfVisit is only
     * forwarded to ComparisonActivity.
     */
    private String visitNo, parameterID, parameterName, purposeOfVisit;

    /**
     * Built once through rgb(); getColors copies index 0 for the Yes segment and index 1 for the
     * No segment of every stacked bar.
     */
    private static final int[] MATERIAL_COLORS = {
            rgb("#2ecc71"), rgb("#e74c3c")
    };
    /**
     * supportingClasses comes from the selected program and picks which parameter key set is
     * requested and drawn; typeOfData is a DataTypeModel ID and starts as "3".
     */
    private String visitNumberString, reportDepthString, supportingClasses, typeOfData,SPID;
    /**
     * Replaced on each successful average load, and read both by setBarData and, each time the
     * chart redraws, by the x-axis label formatter.
     */
    private JSONArray attendanceData;
    private SpinAdapter programAdapter;
    /**
     * Reassigned by each loader in turn: the program list first, then each district, block or
     * cluster list with a placeholder at index 0.
     */
    private Item[] item;
    private Toolbar toolbar;
    /**
     * Its order must stay the same as spinnerProgram's item order, because getAvgAttendance reads
     * supporting_classes by the selected index.
     */
    private ArrayList<DOPrograms> programList = new ArrayList<>();
    private String ProgramID;
    private ArrayList<JSONObject> districts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggregate_report);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        dbHelper = new DBHelper(context);

        barChart = (BarChart) findViewById(R.id.bar_chart);

        spinnerReportDepth = (Spinner) findViewById(R.id.spinner_report_depth);
        spinnerVisitNumber = (MultiSelectionSpinner) findViewById(R.id.spinner_visit_number);
        spinnerDistricts = (Spinner) findViewById(R.id.spinner_district);
        spinnerBlocks = (Spinner) findViewById(R.id.spinner_block);
        spinnerCluster = (Spinner) findViewById(R.id.spinner_cluster);
        spinnerProgram = (Spinner) findViewById(R.id.spinner_program);
        spinnerTypeOfData = (Spinner) findViewById(R.id.spinner_type_of_data);
        btnFilterVisit = (Button) findViewById(R.id.btn_filter_visit);

        llDistrict = (LinearLayout) findViewById(R.id.ll_district);
        llBlock = (LinearLayout) findViewById(R.id.ll_block);
        llCluster = (LinearLayout) findViewById(R.id.ll_cluster);
        llChart1 = (LinearLayout) findViewById(R.id.ll_chart1);
        llChart2 = (LinearLayout) findViewById(R.id.ll_chart2);
        llChart3 = (LinearLayout) findViewById(R.id.ll_chart3);
        llChart4 = (LinearLayout) findViewById(R.id.ll_chart4);
        llChart5 = (LinearLayout) findViewById(R.id.ll_chart5);
        llNumberOfVisits = (LinearLayout) findViewById(R.id.ll_number_of_visits);

        tvClassUnderway = (TextView) findViewById(R.id.tv_class_underway);
        tvGrouped = (TextView) findViewById(R.id.tv_grouped);
        tvActivitiesConducted = (TextView) findViewById(R.id.tv_activities_conducted);
        tvTlmUsed = (TextView) findViewById(R.id.tv_tlm_used);
        tvHmAware = (TextView) findViewById(R.id.tv_hm_aware);
        tvSearch = (LinearLayout) findViewById(R.id.tv_search);

        expandableSearchLayout = (ExpandableLayout) findViewById(R.id.expandable_search_Layout);

        // The order is State, District, Block, Cluster; lowercasing these labels gives exactly the
        // filterType strings that the listeners and the server form use.
        reportDepth = new ArrayList<>();
        reportDepth.add("State");
        reportDepth.add("District");
        reportDepth.add("Block");
        reportDepth.add("Cluster");


        // Index 1 to 5 stand for visits 1 to 5, so a selected label's index is the number sent;
        // inserting a label would move every visit number after it.
        visitNumber = new ArrayList<>();
        visitNumber.add("Visit Number");
        visitNumber.add("Latest Visit");
        visitNumber.add("Visit 1");
        visitNumber.add("Visit 2");
        visitNumber.add("Visit 3");
        visitNumber.add("Visit 4");
        visitNumber.add("Visit 5");


        // The database is open only while the program list is read and closed again right after.
        dbHelper.open();
        programList = dbHelper.getPrograms();

        // stateID is taken from the first row before any reordering, so the database must return
        // at least one program or get(0) throws IndexOutOfBoundsException.
        stateID = programList.get(0).State_ids;

        // Only for state "12" is the program list reversed, which changes which program sits at
        // position 0 and is chosen by default.
        if (stateID.equals ("12")) {
            Collections.reverse (programList);
        }
        // The first load, started at the end of onCreate, uses state level with stateID as its
        // value.
        filterValue = stateID;
        filterType = "state";
        dbHelper.close();
        // Matches the type-of-data spinner preset to index 2, which holds ID "3", so the first
        // request agrees with what the selector shows.
        typeOfData = "3";

        // Built in the same order as programList so spinner position i and programList index i
        // name the same program; a ProgramID that is not an integer throws NumberFormatException
        // here.
        item = new Item[programList.size()];
        for (int i = 0; i < programList.size (); i++) {
            item[i] = new Item ();
            item[i].setId (Integer.parseInt (programList.get (i).ProgramID));
            item[i].setName (programList.get (i).ProgramName);
        }
        programAdapter = new SpinAdapter(context,
                android.R.layout.simple_spinner_item, item);
        spinnerProgram.setAdapter(programAdapter);
        // Keeps programID current between loads, though getAvgAttendance recomputes it from the
        // selection anyway before each request.
        spinnerProgram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Item item = programAdapter.getItem(position);
                programID = String.valueOf (item.getId ());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> reportDepthAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, reportDepth);
        reportDepthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReportDepth.setAdapter(reportDepthAdapter);
        // Picking a depth resets the levels below it and loads the first level that is not yet
        // chosen, so the selectors are always filled from the top down.
        spinnerReportDepth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterType = parent.getItemAtPosition(position).toString().toLowerCase();
                // District depth always reloads districts and drops any block or cluster choice,
                // so stale lower IDs are not shown under a new district list.
                if (filterType.equalsIgnoreCase("district")) {
                    spinnerBlocks.setAdapter(null);
                    spinnerCluster.setAdapter(null);
                    llBlock.setVisibility(View.GONE);
                    llCluster.setVisibility(View.GONE);
                    // The labels name the level one below the chosen depth, for example "View
                    // Block Wise" when the depth is district.
                    setTextViewText("Block");
                    getDistricts getDistricts = new getDistricts(context);
                    getDistricts.execute();
                } else if (filterType.equalsIgnoreCase("block")) {
                    spinnerCluster.setAdapter(null);
                    llCluster.setVisibility(View.GONE);
                    setTextViewText("Cluster");
                    Item districtItem = (Item) spinnerDistricts.getSelectedItem();
                    if (districtItem == null) {
                        getDistricts getDistricts = new getDistricts(context);
                        getDistricts.execute();
                    } else {
                        getBlocks getBlocks = new getBlocks(context);
                        getBlocks.execute();
                    }

                } else if (filterType.equalsIgnoreCase("cluster")) {
                    setTextViewText("School");
                    Item districtItem = (Item) spinnerDistricts.getSelectedItem();
                    Item blockItem = (Item) spinnerBlocks.getSelectedItem();
                    if (districtItem == null) {
                        getDistricts getDistricts = new getDistricts(context);
                        getDistricts.execute();
                    } else if (blockItem == null) {
                        getBlocks getBlocks = new getBlocks(context);
                        getBlocks.execute();
                    } else {
                        getCluster getCluster = new getCluster(context);
                        getCluster.execute();
                    }
                } else if (filterType.equalsIgnoreCase("state")) {
                    spinnerDistricts.setAdapter(null);
                    spinnerBlocks.setAdapter(null);
                    spinnerCluster.setAdapter(null);
                    llDistrict.setVisibility(View.GONE);
                    llBlock.setVisibility(View.GONE);
                    llCluster.setVisibility(View.GONE);
                    setTextViewText("District");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerVisitNumber.setItems(visitNumber);
        spinnerVisitNumber.setSelection(0);

        // The first field of each model is the ID sent as type_of_data; the second is the shown
        // text.
        dataTypeModelArrayList = new ArrayList<DataTypeModel>();
        dataTypeModelArrayList.add(new DataTypeModel("1", "Dummy data"));
        dataTypeModelArrayList.add(new DataTypeModel("2", "Practice class data"));
        dataTypeModelArrayList.add(new DataTypeModel("3", "Intervention data"));

        ArrayAdapter<DataTypeModel> dataTypeModelArrayAdapter = new ArrayAdapter<DataTypeModel>(this, android.R.layout.simple_spinner_item, dataTypeModelArrayList);
        dataTypeModelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeOfData.setAdapter(dataTypeModelArrayAdapter);
      // Passing false skips the selection animation; index 2 is the entry with ID "3", the same as
      // the default typeOfData.
      spinnerTypeOfData.setSelection(2,false);
        spinnerTypeOfData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DataTypeModel selectedCSProgram = (DataTypeModel) parent.getSelectedItem();
                typeOfData = selectedCSProgram.getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A tap flips the panel's state; getVisitCount also collapses it after a successful load.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expandableSearchLayout.isExpanded()) {
                    expandableSearchLayout.collapse(true);
                } else {
                    expandableSearchLayout.expand(true);
                }
            }
        });

        btnFilterVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // filterValue comes from the selector of the chosen level. districtID, blockID and
                // clusterID start as "" and read "0" while the placeholder is selected; those
                // values are sent as they are.
                if (filterType.equalsIgnoreCase("state")) {
                    filterValue = stateID;
                } else if (filterType.equalsIgnoreCase("district")) {
                    filterValue = districtID;
                } else if (filterType.equalsIgnoreCase("block")) {
                    filterValue = blockID;
                }else if (filterType.equalsIgnoreCase("cluster")) {
                    filterValue = clusterID;
                }

                // Each press starts the whole chain again from the average chart, using the filter
                // values read at this moment.
                getAvgAttendance getAvgAttendance = new getAvgAttendance(context);
                getAvgAttendance.execute();
            }
        });


        // Runs before the first load so that setBarData finds the axes and formatters already
        // configured.
        initializeBarChart();

        getAvgAttendance getAvgAttendance = new getAvgAttendance(context);
        getAvgAttendance.execute();
    }

    /**
     * The view must already carry a parameter key tag, set by getVisitData, or getTag() returns
     * null and toString() throws. Its parent's first child must be a LinearLayout whose own first
     * child is the TextView holding the parameter name, otherwise the casts fail. The current
     * filter, visit list and program go with the intent unchanged.
     */
    public void comparison(View view) {

        String param_id = view.getTag().toString();

        LinearLayout parentLayout = (LinearLayout) view.getParent();
        LinearLayout childLayout = (LinearLayout) parentLayout.getChildAt(0);
        TextView parameterNameTV = (TextView) childLayout.getChildAt(0);
        Intent intent = new Intent(context, ComparisonActivity.class);
        intent.putExtra("parameter_id", param_id);
        intent.putExtra("visit_number", visitNo);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("filter_value", filterValue);
        intent.putExtra("program_id", programID);
        intent.putExtra("parameter_name", parameterNameTV.getText().toString());
        intent.putExtra("purpose_of_visit", purposeOfVisit);
        intent.putExtra("type_of_data", typeOfData);
        startActivity(intent);
    }

    /**
     * Sets up the top chart once: touch zoom and scaling are off, values sit above the bars, the y
     * range is fixed from 0 to 100, and only the left axis and bottom x labels are shown.
     */
    public void initializeBarChart() {

        barChart.setOnChartValueSelectedListener(this);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the mChart, no values will be
        // drawn
        barChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);

        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps one x label per whole index, matching the one-bar-per-row x
        // positions set in setBarData.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        MyAxisValueFormatter custom = new MyAxisValueFormatter();

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // The fixed range of 0 to 100 keeps bars from different loads on the same scale whatever
        // the largest average is.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(4, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        leftAxis.setAxisMaximum(100f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(false);
        barChart.getLegend().setEnabled(false);
    }

    /**
     * Example: setTextViewText("Cluster") makes all five labels read "View Cluster Wise".
     */
    private void setTextViewText(String s) {
        tvClassUnderway.setText("View " + s + " Wise");
        tvGrouped.setText("View " + s + " Wise");
        tvActivitiesConducted.setText("View " + s + " Wise");
        tvTlmUsed.setText("View " + s + " Wise");
        tvHmAware.setText("View " + s + " Wise");
    }

    /**
     * Starts the report chain and computes the shared visit list. Its constructor runs on the UI
     * thread, so it can read the spinners directly. On success it draws the top chart and starts
     * getVisitData; on failure it closes the dialog itself.
     */
    private class getAvgAttendance extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_AVG_ATTENDANCE;
        Context context;

        public getAvgAttendance(Context context) {
            this.context = context;

            // Collects the positions of the selected labels in visitNumber order; for example,
            // picking "Visit Number", "Visit 2" and "Visit 3" gives [0, 2, 3].
            visitNos = new ArrayList<>();
            List<String> localVisitNumber = spinnerVisitNumber.getSelectedStrings();

            for (int i = 0; i < visitNumber.size(); i++) {
                if (localVisitNumber.contains(visitNumber.get(i))) {
                    visitNos.add(i);
                }
            }

            visitNos_ = visitNos;

            // "Visit Number" (index 0) stands for the latest visit and is moved to the end
            if (visitNos_.contains(0)) {
                // Rotating by -1 moves the first element to the end: [0, 2, 3] becomes [2, 3, 0].
                Collections.rotate(visitNos_, -1);
            }
            // Reversal yields the final order, so [2, 3, 0] becomes [0, 3, 2] and visitNo is
            // "0,3,2"; without index 0, [2, 3] simply becomes [3, 2].
            Collections.reverse(visitNos_);

            visitNo = TextUtils.join(",", visitNos);
            // The selected item ID is used as an index into both programAdapter and programList,
            // so both lookups rely on it matching the spinner position.
            programID = String.valueOf (programAdapter.getItem ((int) spinnerProgram.getSelectedItemId ()).getId ());
            supportingClasses = programList.get((int) spinnerProgram.getSelectedItemId()).supporting_classes;
            // Only the exact value "1,2" selects the first key set; any other value, including an
            // empty one, selects the second.
            if (supportingClasses.equals("1,2")) {
                parameterID = "318,320,322,324,347";
            } else {
                parameterID = "331,321,323,325,343";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog goes into the shared field so that the later tasks in the chain can close
            // it; it stays up until getVisitCount ends or a step fails.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit data. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            // vparameter_id is fixed at "313" for this request, while the other fields mirror the
            // filter state read from the activity fields.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", programID)
                    .add("vparameter_id", "313")
                    .add("visit_no", visitNo)
                    .add("type_of_data", typeOfData)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                // The call blocks, which is allowed here because doInBackground runs off the UI
                // thread; the body is read only for a 2xx reply.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                    Log.d("responseBody1", responseBody);
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            // On an IOException or a non-2xx reply this returns "". new JSONObject("") then throws
            // JSONException in onPostExecute, which closes the dialog and shows a toast.
            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                // A reply without "status" makes getString throw JSONException, which goes to the
                // same toast as a non-success status.
                if (jsonObject.getString("status").equals("success")) {

                    attendanceData = new JSONArray();
                    attendanceData = jsonObject.getJSONArray("visit_data");

                    // One bar per element of visit_data; the dialog is left open because the chain
                    // goes on.
                    setBarData(attendanceData.length(), 100f);
                    barChart.getData().notifyDataChanged();

                    // getVisitData starts only after a successful average load, so later steps
                    // never run after a failed first step.
                    getVisitData getVisitData = new getVisitData(context);
                    getVisitData.execute();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches Yes/No counts for the parameter keys in parameterID and draws one horizontal stacked
     * chart per key found. It then starts getVisitCount, whether or not any data came back.
     */
    private class getVisitData extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_AGGREGATE_REPORT;
        Context context;

        public getVisitData(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            // The request differs from the average request only in vparameter_id, which carries
            // the comma-joined key list.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", programID)
                    .add("vparameter_id", parameterID)
                    .add("visit_no", visitNo)
                    .add("type_of_data", typeOfData)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                // Old charts are removed before the status check, so a failed reply leaves the
                // five containers empty.
                llChart1.removeAllViews();
                llChart2.removeAllViews();
                llChart3.removeAllViews();
                llChart4.removeAllViews();
                llChart5.removeAllViews();

                // Height grows with the number of visits shown: three visits give 3 × 32 = 96 dp,
                // while one visit gets 48 dp.
                int height = (visitNos.size() > 1) ? (visitNos.size() * 32) : (48);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixel(height));

                if (jsonObject.getString("status").equals("success")) {

                    // visit_data is compared by its string form: "[]" means no data, otherwise it
                    // is read as an object keyed by parameter key.
                    Object o = jsonObject.get("visit_data").toString();
                    if (!o.equals("[]")) {
                        JSONObject visitData = jsonObject.getJSONObject("visit_data");

                        // Labels that have data are set to a fixed 64 dp width and stretch to the
                        // chart row's height.
                        LinearLayout.LayoutParams parameterNameLayout = new LinearLayout.LayoutParams(
                                convertDpToPixel(64), LinearLayout.LayoutParams.MATCH_PARENT);

                        // The three values "3,4,5", "1,2,3,4,5" and "3,4" draw the second key set,
                        // and "1,2" draws the first; for any other value no chart is drawn, but
                        // the chain still goes on to getVisitCount.
                        if (supportingClasses.equals("3,4,5") || supportingClasses.equals("1,2,3,4,5") || supportingClasses.equals("3,4")) {
                            purposeOfVisit = "336";
                            if (visitData.has("331")) {
                                tvClassUnderway.setTag("331");
                                tvClassUnderway.setEnabled(true);
                                tvClassUnderway.setLayoutParams(parameterNameLayout);
                                // The "visits" object is keyed by visit number as a string, or
                                // "999" for the latest visit, and each entry holds "Yes" and "No"
                                // counts that setData turns into percentages.
                                JSONObject parameterData = visitData.getJSONObject("331");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(1) Class underway";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart1.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("321")) {
                                tvGrouped.setTag("321");
                                tvGrouped.setEnabled(true);
                                tvGrouped.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("321");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(2) Were children grouped as per their learning level?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart2.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("323")) {
                                tvActivitiesConducted.setTag("323");
                                tvActivitiesConducted.setEnabled(true);
                                tvActivitiesConducted.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("323");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(3) Were level appropriate activities being conducted?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart3.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("325")) {
                                tvTlmUsed.setTag("325");
                                tvTlmUsed.setEnabled(true);
                                tvTlmUsed.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("325");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(4) Was level appropriate TLM being used?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart4.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("343")) {
                                tvHmAware.setTag("343");
                                tvHmAware.setEnabled(true);
                                tvHmAware.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("343");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(1) HM aware?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart5.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                        } else if (supportingClasses.equals("1,2")) {
                            // This branch pairs the same five labels and containers with the first
                            // key set, in the same order as the branch above.
                            purposeOfVisit = "314";

                            if (visitData.has("318")) {
                                tvClassUnderway.setTag("318");
                                tvClassUnderway.setEnabled(true);
                                tvClassUnderway.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("318");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(1) Class underway";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart1.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("320")) {
                                tvGrouped.setTag("320");
                                tvGrouped.setEnabled(true);
                                tvGrouped.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("320");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(2) Were children grouped as per their learning level?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart2.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("322")) {
                                tvActivitiesConducted.setTag("322");
                                tvActivitiesConducted.setEnabled(true);
                                tvActivitiesConducted.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("322");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(3) Were level appropriate activities being conducted?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart3.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("324")) {
                                tvTlmUsed.setTag("324");
                                tvTlmUsed.setEnabled(true);
                                tvTlmUsed.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("324");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(4) Was level appropriate TLM being used?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart4.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                            if (visitData.has("347")) {
                                tvHmAware.setTag("347");
                                tvHmAware.setEnabled(true);
                                tvHmAware.setLayoutParams(parameterNameLayout);
                                JSONObject parameterData = visitData.getJSONObject("347");
                                JSONObject parameterValues = parameterData.getJSONObject("visits");
                                parameterName = "(1) HM aware?";
                                HorizontalBarChart chart = new HorizontalBarChart(context);
                                chart.setLayoutParams(layoutParams);
                                llChart5.addView(chart);
                                intializeChart(chart, parameterValues);
                            }
                        }

                    } else {
                        // With no data all five labels are disabled and go back to wrapping their
                        // content, because no chart row exists to match.
                        LinearLayout.LayoutParams parameterNameLayout = new LinearLayout.LayoutParams(
                                convertDpToPixel(64), LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvClassUnderway.setEnabled(false);
                        tvClassUnderway.setLayoutParams(parameterNameLayout);
                        tvGrouped.setEnabled(false);
                        tvGrouped.setLayoutParams(parameterNameLayout);
                        tvActivitiesConducted.setEnabled(false);
                        tvActivitiesConducted.setLayoutParams(parameterNameLayout);
                        tvTlmUsed.setEnabled(false);
                        tvTlmUsed.setLayoutParams(parameterNameLayout);
                        tvHmAware.setEnabled(false);
                        tvHmAware.setLayoutParams(parameterNameLayout);
                    }

                    // Runs for both the data and the no-data case, so the visit totals and the
                    // closing of the dialog still happen.
                    getVisitCount getVisitCount = new getVisitCount(context);
                    getVisitCount.execute();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Last step of the chain: lists a total per visit under the charts, then closes the dialog and
     * collapses the filter panel.
     */
    private class getVisitCount extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_AGGREGATE_VISIT_NO_REPORT;
        Context context;

        public getVisitCount(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            // The same filter as the earlier steps, without any parameter key.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", programID)
                    .add("visit_no", visitNo)
                    .add("type_of_data", typeOfData)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("status").equals("success")) {

                    Object o = jsonObject.get("visit_data").toString();
                    if (!o.equals("[]")) {
                        // Only rows whose parameter_value is "sub_total" are shown; other rows in
                        // the array are passed over.
                        JSONArray visitData = jsonObject.optJSONArray("visit_data");

                        // The old totals are cleared only when new rows arrived, so an empty reply
                        // leaves the previous list on screen.
                        llNumberOfVisits.removeAllViews();

                        for (int i = 0; i < visitData.length(); i++) {
                            // The inner catch covers each row on its own: a row that is not an
                            // object, or that lacks a field, is skipped and the rest are still
                            // shown.
                            try {
                                JSONObject parameterData = visitData.optJSONObject(i);
                                if (parameterData.getString("parameter_value").equals("sub_total")) {
                                    String visit_no = parameterData.getString("visit_no");
                                    String total = parameterData.getString("total");
                                    TextView textView = new TextView(context);
                                    LinearLayout.LayoutParams marginLayout = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    marginLayout.setMargins(0, 0, 4, 0);
                                    textView.setLayoutParams(marginLayout);
                                    // visit number 999 denotes the latest visit
                                    textView.setText("V" + ((visit_no.equals("999")) ? 'L' : visit_no) + ": " + total);
                                    textView.setPadding(4, 4, 4, 4);
                                    llNumberOfVisits.addView(textView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // This is the normal end of the chain, where the dialog opened by
                    // getAvgAttendance is closed.
                    progressDialog.dismiss();
                    expandableSearchLayout.collapse(true);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the districts of stateID into spinnerDistricts, with a "Choose one" placeholder of ID
     * 0 at position 0, then shows the district row.
     */
    private class getDistricts extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;
        Context context;

        public getDistricts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting district. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", "state")
                    .add("filter_value", stateID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("status").equals("success")) {

                    JSONArray districts = jsonObject.getJSONArray("data");

                    // One extra slot for the placeholder: three districts give an array of four,
                    // with the districts at positions 1 to 3.
                    item = new Item[districts.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");

                    for (int i = 0, j = 1; i < districts.length(); i++, j++) {
                        JSONObject district = districts.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(district.getString("district_id")));
                        item[j].setName(district.getString("district_name"));
                    }

                    SpinAdapter districtAdapter = new SpinAdapter(context,
                            android.R.layout.simple_spinner_item, item);
                    spinnerDistricts.setAdapter(districtAdapter);
                    // Choosing the placeholder stores "0" and loads nothing; a real district loads
                    // blocks only when the depth is block or cluster.
                    spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Item item = districtAdapter.getItem(position);
                            districtID = String.valueOf (item.getId ());

                            if (!districtID.equals("0")) {
                                if (filterType.equalsIgnoreCase("block") || filterType.equalsIgnoreCase("cluster")) {
                                    getBlocks getBlocks = new getBlocks(context);
                                    getBlocks.execute();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    llDistrict.setVisibility(View.VISIBLE);

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Loads the blocks of the selected district, using the same pattern as getDistricts; it has to
     * run after districtID holds a real ID.
     */
    private class getBlocks extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;
        Context context;

        public getBlocks(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting district. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            // Sends level "district" with districtID to get that district's blocks.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", "district")
                    .add("filter_value", districtID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("status").equals("success")) {

                    JSONArray blocks = jsonObject.getJSONArray("data");

                    item = new Item[blocks.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");

                    for (int i = 0, j = 1; i < blocks.length(); i++, j++) {
                        JSONObject block = blocks.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(block.getString("block_id")));
                        item[j].setName(block.getString("block_name"));
                    }

                    SpinAdapter blockAdapter = new SpinAdapter(context,
                            android.R.layout.simple_spinner_item, item);
                    spinnerBlocks.setAdapter(blockAdapter);
                    spinnerBlocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Item item = blockAdapter.getItem(position);
                            blockID = String.valueOf (item.getId ());

                            // A real block loads clusters only at cluster depth; at block depth
                            // the choice is only stored for the next filter press.
                            if (!blockID.equals("0")) {
                                if (filterType.equalsIgnoreCase("cluster")) {
                                    getCluster getCluster = new getCluster(context);
                                    getCluster.execute();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    llBlock.setVisibility(View.VISIBLE);

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Loads the clusters of the selected block; the last level in the selector chain.
     */
    private class getCluster extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;
        Context context;

        public getCluster(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting district. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String responseBody = "";

            // Sends level "block" with blockID to get that block's clusters.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", "block")
                    .add("filter_value", blockID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("status").equals("success")) {

                    JSONArray cluster = jsonObject.getJSONArray("data");

                    item = new Item[cluster.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");

                    for (int i = 0, j = 1; i < cluster.length(); i++, j++) {
                        JSONObject cluster_ = cluster.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(cluster_.getString("cluster_id")));
                        item[j].setName(cluster_.getString("cluster_name"));
                    }

                    SpinAdapter clusterAdapter = new SpinAdapter(context,
                            android.R.layout.simple_spinner_item, item);
                    spinnerCluster.setAdapter(clusterAdapter);
                    // Only stores clusterID; nothing lies below the cluster level to load.
                    spinnerCluster.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Item item = clusterAdapter.getItem(position);
                            clusterID = String.valueOf (item.getId ());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    llCluster.setVisibility(View.VISIBLE);

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fills the top chart from attendanceData, one bar per row at x = index, and sets the x labels
     * from each row's visit_no. The range argument is the number of rows to read.
     */
    private void setBarData(int range, float mult) {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = (int) 0f; i < range; i++) {

            try {
                // Example: an "average" of "72.6" rounds to 73; a row that fails to parse is
                // skipped, leaving no bar at that x.
                float average = Float.parseFloat(attendanceData.getJSONObject(i).getString("average"));
                float val = Math.round(average);
                float mulVal = val;
                values.add(new BarEntry(i, Math.round(mulVal)));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        BarDataSet set1;

        // The dataset also receives visitNos_, in the order built by getAvgAttendance.
        set1 = new MyBarDataSet(values, "", visitNos_);

        set1.setDrawIcons(false);

        set1.setColors(new int[]{ContextCompat.getColor(context, R.color.googleBlue),
                ContextCompat.getColor(context, R.color.colorOrange)});

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);


        // The formatter reads attendanceData each time the chart draws, so it labels bars from
        // whichever reply was stored last.
        barChart.getXAxis().setValueFormatter(new MyAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                int position = 0;
                try {

                       // isNull is true for an index past the end of the array, so such a label
                       // falls back to position 0.
                       if (!attendanceData.isNull((int) value)) {
                           position = Integer.parseInt(attendanceData.getJSONObject((int) value).getString("visit_no"));
                       }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Example: visit_no "2" with visit 2 selected gives "Visit 2", while "999", which is
            // never a selected index, gives "Visit latest".
            return "Visit "+((visitNos.contains(position))?position:"latest");
            }
        });

        data.setValueFormatter(new MyValueFormatter());
        ArrayList<Integer> colors = new ArrayList<>();
        data.setValueTextSize(10f);
        // With bars one unit apart, a width of 0.9 leaves a gap of 0.1 between neighbours.
        data.setBarWidth(.9f);
        barChart.setData(data);

        barChart.invalidate();

    }

    /**
     * Turns off zoom, grids and the y axes, keeps the bottom x axis for visit labels, and then
     * fills the chart through setData with one bar per selected visit.
     */
    private void intializeChart(BarChart chart, JSONObject datasets) {

        chart.setOnChartValueSelectedListener(this);

        chart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        // Values are drawn inside the bar segments, which is why setData sets their text colour to
        // white.
        chart.setDrawValueAboveBar(false);
        chart.setHighlightFullBarEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        XAxis xLabels = chart.getXAxis();
        xLabels.setEnabled(true);
        xLabels.setDrawAxisLine(true);
        xLabels.setDrawGridLines(false);
        xLabels.setGranularity(1f);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawLabels(false);

        chart.getLegend().setEnabled(false);


        setData(visitNos.size(), 100, chart, datasets);
    }

    /**
     * Builds one stacked entry per selected visit from the "visits" object: element 0 is the Yes
     * percentage and element 1 the No percentage of that visit's total. A visit with no key in the
     * object still gets a bar at zero and its label.
     */
    private void setData(int count, float range, BarChart chart, JSONObject datasets) {

        ArrayList<BarEntry> values = new ArrayList<>();
        List visitNumberList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            try {
                float val2 = 0f;
                float valLeft = 0f;
                if (datasets.length() > 0) {
                    // visit number 0 means the latest visit, which the server keys as "999"
                    String index = "999";

                    // Keys follow the visitNos_ order, so the bars appear in the same visit order
                    // as the top chart.
                    if (!String.valueOf(visitNos_.get(i)).equals("0")) {
                        index = String.valueOf(visitNos_.get(i));
                    }

                    if (datasets.has(index)) {
                        JSONObject dataset = datasets.getJSONObject(index);

                        float total = 0f;

                        // Example: Yes 6 and No 2 give a total of 8, so the Yes segment is 75 and
                        // the No segment 25.
                        if (dataset.has("Yes")) {
                            total += Integer.parseInt(dataset.get("Yes").toString());
                            val2 = Integer.parseInt(dataset.get("Yes").toString());
                        }
                        if (dataset.has("No")) {
                            total += Integer.parseInt(dataset.get("No").toString());
                            valLeft = Integer.parseInt(dataset.get("No").toString());
                        }
                        valLeft = ((valLeft / total) * 100);
                        val2 = ((val2 / total) * 100);

                    }

                    values.add(new BarEntry(i, new float[]{
                            val2, valLeft
                    }));
                    // visitNumberList is kept in step with the entries, so the x value of each bar
                    // indexes its own key in the label formatter.
                    visitNumberList.add(index);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        BarDataSet set1;
        set1 = new BarDataSet(values, "");
        set1.setDrawIcons(false);
        set1.setColors(getColors());
        // The labels follow the order of the stack array: Yes first, then No.
        set1.setStackLabels(new String[]{"Yes", "No"});

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);


        BarData data = new BarData(dataSets);

        chart.getXAxis().setValueFormatter(new MyAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Example: key "999" shows "V L", and key "3" shows "V 3".
                return "V "+((visitNumberList.get((int)value).toString().equals("999"))?'L': visitNumberList.get((int) value));
            }
        });
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextColor(Color.WHITE);

        chart.setData(data);
        chart.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Entries from the per-parameter charts are stacked and log the value of the tapped segment;
     * entries from the top chart have no stack values and log their plain y value.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        BarEntry entry = (BarEntry) e;

        if (entry.getYVals() != null)
            Log.i("VAL SELECTED",
                    "Value: " + entry.getYVals()[h.getStackIndex()]);
        else
            Log.i("VAL SELECTED", "Value: " + entry.getY());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * stacksize must not be larger than MATERIAL_COLORS, which holds two entries, or the copy runs
     * past the array.
     */
    private int[] getColors() {

        int stacksize = 2;

        // have as many colors as stack-values per entry
        int[] colors = new int[stacksize];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = MATERIAL_COLORS[i];
        }

        return colors;
    }

    /**
     * Removes '#' and parses the rest as base-16, then takes the three low bytes as red, green and
     * blue; for example, "#102030" gives 16, 32 and 48. Parsing as a long allows eight digits, but
     * only the low 24 bits are used, so the result is always fully opaque.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: at a display density of 2.0, 32 dp gives 64 px; the cast drops any fractional
     * pixel.
     */
    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
