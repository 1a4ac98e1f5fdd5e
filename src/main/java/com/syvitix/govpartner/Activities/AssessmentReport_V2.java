/*
 * Shows assessment learning levels for a program as stacked bar charts, a line chart and a summary
 * table, with a collapsible filter panel that narrows the report to a state, district, block or
 * cluster. onCreate reads programs, supporting classes and the state from the local database,
 * fills the filter spinners and starts a chain of background POST requests. Each successful
 * getResult charts its response and, using the shared counter numberOfRequest, starts the next
 * one: reading, then math, then Urdu reading for program "36" only, then math operations as a line
 * chart. Filter choices live in activity fields that each request reads when it runs. The
 * district, block and cluster spinners are filled by their own requests, each started by the level
 * above, and all tasks share one progressDialog field, which onDestroy dismisses.
 */
package com.syvitix.govpartner.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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
import com.syvitix.govpartner.customChart.MyMarkerViewLineBar;
import com.syvitix.govpartner.customChart.MyMarkerViewStackedBar;
import com.syvitix.govpartner.customChart.MyValueFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the value-selection listener for every chart it builds, so generateBarChart and
 * generateLineChart register the activity itself.
 */
public class AssessmentReport_V2 extends AppCompatActivity implements OnChartValueSelectedListener {

    private BarChart mathChart;
    private BarChart readingChart;
    private BarChart readingChartUrdu;
    /**
     * Only this chart is a line chart; it is filled from the operations request, the last link of
     * the request chain.
     */
    private LineChart mathOperationChart;
    private TextView tvReadingTrends, tvReadingUrduTrends, tvMathTrends, tvMathOperationTrends;
    private Context context;
    private DBHelper dbHelper;
    /**
     * Programs from the local database; index 0 supplies the default program, state and classes in
     * onCreate, so the list must hold at least one entry.
     */
    private ArrayList<DOPrograms> doPrograms;
    private String supportingClasses;
    private String applicableClass;
    private ArrayList typeOfDataList;
    /**
     * Class labels from the program's comma-separated supporting classes, with "All" inserted at
     * index 0 and selected by default.
     */
    private ArrayList classList;
    private ArrayList reportDepth;
    private ArrayList<String> testTypeList;
    private String stateID;
    /**
     * Ids and names for each filter level are written by the spinner listeners; filterType is the
     * lower-cased report depth ("state" by default), and filterValue and filterName are picked
     * from the matching level only when the filter button is clicked, so later spinner changes
     * have no effect until the next click.
     */
    private String stateName = "", ProgramID, districtID = "", districtName = "", blockID = "", blockName = "", clusterID = "", clusterName = "", filterType = "state", typeOfData, filterValue = "", filterName = "";
    /**
     * Counts the finished chart requests of the current chain; the filter button resets it to 0,
     * getResult.onPostExecute increments it, and getColors reads it to choose a palette, so its
     * value at chart-building time decides both the next request and the bar colours.
     */
    private int numberOfRequest = 0;

    private Spinner spinnerProgram;
    private Spinner spinnerClass;
    private Spinner spinnerReportDepth;
    private Spinner spinnerTypeOfData;
    private Spinner spinnerDistricts;
    private Spinner spinnerBlocks;
    private Spinner spinnerCluster;

    private Toolbar toolbar;

    private ArrayAdapter adapterClassList;
    private ArrayAdapter<DOPrograms> adapterPrograms;

    private LinearLayout llDistrict;
    private LinearLayout llBlock;
    private LinearLayout llCluster;
    private LinearLayout llTestList;

    private Button btnFilterVisit;

    private ExpandableLayout expandableSearchLayout;
    private CardView cardLineChart, cardBarChartUrdu;
    private LinearLayout tvSearch;
    private ArrayList<DataTypeModel> dataTypeModelArrayList;
    private ProgressDialog progressDialog;

    /**
     * Latest district, block or cluster list; each filter task replaces this one shared array, and
     * element 0 is always the "Choose one" placeholder with id 0.
     */
    private Item[] item;
    private HashMap<String, String> parameters = new HashMap<>();
    /**
     * Turns a "#RRGGBB" string into a colour int by parsing the hex digits and splitting out the
     * channels, e.g. "#FF9800" gives 0xFF9800, so r = 255, g = 152, b = 0; the digits must be
     * valid hex or Long.parseLong throws.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }
    /**
     * Palette for the first chart of a chain, picked by getColors while numberOfRequest is still
     * 0; stack i takes entry i, so at most seven categories can be coloured.
     */
    private static  final int[] GOOGLE_COLORS_READING = {
            rgb("#FF5252"),
            rgb("#FF9800"),
            rgb("#FFC107"),
            rgb("#2196F3"),
            rgb("#66BB6A"),
            rgb("#AFB42B"),
            rgb("#1B5E20"),
    };
    /**
     * Palette for every chart built after the first, bars and lines alike; holds seven entries,
     * which caps the number of categories that can be coloured by index.
     */
    private static  final int[] GOOGLE_COLORS_MATH = {
            rgb("#FF5252"),
            rgb("#FF9800"),
            rgb("#FFC107"),
            rgb("#C0C0C0"),
            rgb("#2196F3"),
            rgb("#66BB6A"),
            rgb("#AFB42B"),
    };

    /**
     * Per test type, the raw category counts ("1" = B/L, "2" = M/L, "3" = E/L) that the marker
     * views show on touch; setData and setOperationData each replace it with a new object before
     * filling it.
     */
    private JSONObject learningLevelTestTypeWiseMap;

    /**
     * One stacked bar's values as percentages, rebuilt for each test type in setData.
     */
    private float[] learningLevelArray;

    /**
     * Length of the zero-filled default stack used when a test type has no matching row; it starts
     * at 5 and then follows the size of the last stack built, so it carries over between charts.
     */
    private int learningLevelArraySize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below must all exist in this layout, because every findViewById result is used
        // without a null check.
        setContentView(R.layout.activity_assessment_report__v2);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow; a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        dbHelper = new DBHelper(context);
        spinnerReportDepth = findViewById(R.id.spinner_report_depth);
        spinnerTypeOfData = findViewById(R.id.spinner_type_of_data);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerDistricts = findViewById(R.id.spinner_district);
        spinnerBlocks = findViewById(R.id.spinner_block);
        spinnerCluster = findViewById(R.id.spinner_cluster);
        spinnerProgram = findViewById(R.id.spinner_program);
        llDistrict = findViewById(R.id.ll_district);
        llBlock = findViewById(R.id.ll_block);
        llCluster = findViewById(R.id.ll_cluster);
        llTestList = findViewById(R.id.ll_test_list);

        btnFilterVisit = findViewById(R.id.btn_filter_visit);
        tvSearch = findViewById(R.id.tv_search);

        readingChart = findViewById(R.id.chart_reading);
        readingChartUrdu = findViewById(R.id.chart_reading_urdu);

        mathChart = findViewById(R.id.chart_math);
        mathOperationChart = findViewById(R.id.chart_operation_math);

        tvReadingTrends = findViewById(R.id.tv_reading_trends);
        tvReadingUrduTrends = findViewById(R.id.tv_reading_trends_urdu);
        tvMathTrends = findViewById(R.id.tv_math_trends);
        tvMathOperationTrends = findViewById(R.id.tv_math_operation_trends);

        expandableSearchLayout = findViewById(R.id.expandable_search_Layout);
        cardLineChart = findViewById(R.id.card_line_chart);
        cardBarChartUrdu = findViewById(R.id.card_bar_chart_urdu);

        testTypeList = new ArrayList<>();

        // Each database read is bracketed by open and close, the same pattern the listeners use.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        supportingClasses = dbHelper.getSupportingClasses(doPrograms.get(0).ProgramID);
        dbHelper.close();

        // Fixed test-type order; its index is the bar or line x position, the axis label, and
        // (plus one) the key in learningLevelTestTypeWiseMap.
        testTypeList.add("B/L");
        testTypeList.add("M/L");
        testTypeList.add("E/L");

        stateID = doPrograms.get(0).State_ids;
        dbHelper.open();
        stateName = dbHelper.getStateName(stateID);
        dbHelper.close();
        ProgramID = doPrograms.get(0).ProgramID;
        // Starts at state level so the first, automatic load reports for the whole state.
        filterValue = stateID;

        classList = new ArrayList(Arrays.asList(supportingClasses.split(",")));
        classList.add(0, "All");
        applicableClass = classList.get(0).toString();
        // "3" matches the third DataTypeModel, which setSelection(2, false) picks below, so the
        // field and the spinner agree before any user choice.
        typeOfData = "3";

        adapterClassList = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, classList);//CLASS LIST SPINNER
        adapterClassList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(adapterClassList);
        spinnerClass.setSelection(0, false);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Sent as applicable_class in every report request and also printed in each table
                // row by generateTable.
                applicableClass = adapterView.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        reportDepth = new ArrayList();//REPORT DEPTH
        reportDepth.add("State");
        reportDepth.add("District");
        reportDepth.add("Block");
        reportDepth.add("Cluster");
        ArrayAdapter reportDepthAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, reportDepth);
        reportDepthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReportDepth.setAdapter(reportDepthAdapter);
        spinnerReportDepth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Lower-casing turns "District" into "district", the form that the filter button
                // and the requests compare against and that the chart titles capitalise again.
                filterType = adapterView.getItemAtPosition(position).toString().toLowerCase();
                // District depth clears and hides the block and cluster levels, then reloads the
                // district list, whose listener fetches nothing further at this depth.
                if (filterType.equalsIgnoreCase("district")) {
                    spinnerBlocks.setAdapter(null);
                    spinnerCluster.setAdapter(null);
                    llBlock.setVisibility(View.GONE);
                    llCluster.setVisibility(View.GONE);
                    new AssessmentReport_V2.getDistricts(context).execute();
                } else if (filterType.equalsIgnoreCase("block")) {
                    spinnerCluster.setAdapter(null);
                    llCluster.setVisibility(View.GONE);
                    // A null selection means the district spinner has no adapter yet, so districts
                    // are loaded first; their listener then starts getBlocks once a real district
                    // is picked.
                    Item district = (Item) spinnerDistricts.getSelectedItem();
                    if (district == null) {
                        new AssessmentReport_V2.getDistricts(context).execute();
                    } else {
                        new AssessmentReport_V2.getBlocks(context).execute();
                    }
                } else if (filterType.equalsIgnoreCase("cluster")) {
                    // Cluster depth needs both parents: it loads whichever level is missing first
                    // and only fetches clusters when a district and a block are already selected.
                    Item district = (Item) spinnerDistricts.getSelectedItem();
                    Item block = (Item) spinnerBlocks.getSelectedItem();
                    if (district == null) {
                        new AssessmentReport_V2.getDistricts(context).execute();
                    } else if (block == null) {
                        new AssessmentReport_V2.getBlocks(context).execute();
                    } else {
                        new AssessmentReport_V2.getCluster(context).execute();
                    }
                } else if (filterType.equalsIgnoreCase("state")) {
                    // State depth needs no sub-level, so all lower spinners are emptied and
                    // hidden; filterValue becomes stateID when the filter button is clicked.
                    spinnerDistricts.setAdapter(null);
                    spinnerBlocks.setAdapter(null);
                    spinnerCluster.setAdapter(null);
                    llDistrict.setVisibility(View.GONE);
                    llBlock.setVisibility(View.GONE);
                    llCluster.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dataTypeModelArrayList = new ArrayList<DataTypeModel>();//DATA TYPE SPINNER
        dataTypeModelArrayList.add(new DataTypeModel("1", "Dummy data"));
        dataTypeModelArrayList.add(new DataTypeModel("2", "Practice class data"));
        dataTypeModelArrayList.add(new DataTypeModel("3", "Intervention data"));

        ArrayAdapter typeOfDataAdapter = new ArrayAdapter<DataTypeModel>(this, android.R.layout.simple_spinner_item, dataTypeModelArrayList);
        typeOfDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeOfData.setAdapter(typeOfDataAdapter);
        spinnerTypeOfData.setSelection(2, false);
        spinnerTypeOfData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                DataTypeModel selectedItem = (DataTypeModel) adapterView.getSelectedItem();
                // The DataTypeModel id ("1", "2" or "3"), not its label, is what the report
                // requests send as type_of_data.
                typeOfData = selectedItem.getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adapterPrograms = new ArrayAdapter<DOPrograms>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);//LOAD PROGRAMS HERE
        adapterPrograms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProgram.setAdapter(adapterPrograms);
        spinnerProgram.setSelection(0, false);
        spinnerProgram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Uses the adapter's item because the list is reloaded on the next line, and that
                // reload does not change what the adapter holds.
                DOPrograms item = adapterPrograms.getItem(position);
                ProgramID = String.valueOf(item.getProgramID());
                dbHelper.open();
                doPrograms = dbHelper.getPrograms();
                supportingClasses = dbHelper.getSupportingClasses(ProgramID);
                dbHelper.close();

                // The state of the chosen program replaces the previous one; districts are fetched
                // for this stateID the next time a lower depth is chosen.
                stateID = item.State_ids;
                dbHelper.open();
                stateName = dbHelper.getStateName(stateID);
                dbHelper.close();

                // Same class list build as onCreate: split on commas, then "All" in front, handed
                // to a fresh adapter.
                classList = new ArrayList(Arrays.asList(supportingClasses.split(",")));
                classList.add(0, "All");
                adapterClassList = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, classList);//CLASS LIST SPINNER
                adapterClassList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerClass.setAdapter(adapterClassList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        /*LINEAR LAYOUT COLLAPSE*/
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel; the chart tasks also collapse it once their chain
                // ends.
                if (expandableSearchLayout.isExpanded())
                    expandableSearchLayout.collapse(true);
                else
                    expandableSearchLayout.expand(true);
            }
        });

        /*SHOW ALL CHART*/
        btnFilterVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarting the counter at 0 makes the next getResult rebuild the table, use the
                // reading palette and then walk the whole request chain again.
                numberOfRequest = 0;
                // Selects the id and display name of the current depth; if that level was never
                // chosen, its id is still the initial empty string or "0" from the placeholder.
                if (filterType.equalsIgnoreCase("state")) {
                    filterValue = stateID;
                    filterName = "";
                } else if (filterType.equalsIgnoreCase("district")) {
                    filterValue = districtID;
                    filterName = districtName;
                } else if (filterType.equalsIgnoreCase("block")) {
                    filterValue = blockID;
                    filterName = blockName;
                } else if (filterType.equalsIgnoreCase("cluster")) {
                    filterValue = clusterID;
                    filterName = clusterName;
                }
                // Each title capitalises the first letter of filterType, e.g. "block" with block
                // name "North" gives "Block " + the reading-levels string + " - North"; at state
                // level filterName is empty, so no suffix is added.
                tvReadingTrends.setText(filterType.substring(0, 1).toUpperCase() + filterType.substring(1) + " " + getResources().getString(R.string.reading_levels) + (filterName.equals("") ? "" : " - " + filterName));
                tvReadingUrduTrends.setText(filterType.substring(0, 1).toUpperCase() + filterType.substring(1) + " " + getResources().getString(R.string.reading_urdu_levels) + (filterName.equals("") ? "" : " - " + filterName));
                tvMathTrends.setText(filterType.substring(0, 1).toUpperCase() + filterType.substring(1) + " " + getResources().getString(R.string.math_levels) + (filterName.equals("") ? "" : " - " + filterName));
                tvMathOperationTrends.setText(filterType.substring(0, 1).toUpperCase() + filterType.substring(1) + " " + getResources().getString(R.string.operation_levels) + (filterName.equals("") ? "" : " - " + filterName));
                // Only the reading request is started here; math, Urdu reading and operations
                // follow from getResult.onPostExecute in turn.
                new AssessmentReport_V2.getResult(context, readingChart, PreferencesClass.SERVER_URL_ASSESSMENT_READING_REPORT, "r").execute();
            }
        });

        /*LOAD ONCE*/
        new AssessmentReport_V2.getResult(context, readingChart, PreferencesClass.SERVER_URL_ASSESSMENT_READING_REPORT, "r").execute();
    }


    /**
     * Configures a stacked percentage bar chart and fills it through setData; resetChart runs
     * first so values and the axis formatter from an earlier load are dropped.
     */
    void generateBarChart(JSONArray jsonArray, BarChart mChart) {

        /*setup*/
        resetChart(mChart);
        mChart.setOnChartValueSelectedListener(this);
        mChart.getDescription().setEnabled(false);

        mChart.setPinchZoom(false);

        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);

        // Values are drawn inside their segments, which is why setData makes the value text white.
        mChart.setDrawValueAboveBar(false);
        // Highlights a single stack segment instead of the whole bar, so the marker can refer to
        // one category.
        mChart.setHighlightFullBarEnabled(false);
        mChart.animateY(1500);

        /*AXIS*/
        MyAxisValueFormatter custom = new MyAxisValueFormatter();
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        // Fixed 0-100 range because every value is a percentage of the tested students.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        /*X AXIS*/
        final XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole x values, one per test type, matching the
        // index-based formatter that setData installs.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setWordWrapEnabled(true);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);

        float currVal = 100;
        setData(jsonArray, currVal, mChart);
    }

    /**
     * Same styling as the bar chart for a line chart; unlike generateBarChart it does not clear
     * old data itself, so getResult calls resetLineChart before starting the operations request.
     */
    void generateLineChart(JSONArray jsonArray, LineChart mChart) {

        /*setup*/
        mChart.setOnChartValueSelectedListener(this);
        mChart.getDescription().setEnabled(false);

        /*SETTINGS*/
        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable dragging
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setDrawGridBackground(false);
        // Dragging a finger across the chart does not move the highlight, so a marker stays on the
        // tapped point.
        mChart.setHighlightPerDragEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.animateX(1500);

        /*AXIS*/
        MyAxisValueFormatter custom = new MyAxisValueFormatter();
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        leftAxis.setTextColor(Color.BLACK);
        // The left axis is fixed to 0-100 for percentages, as on the bar charts.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        final XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setWordWrapEnabled(true);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);

        float currVal = 100;
        setOperationData(jsonArray, currVal, mChart);
    }


    /**
     * Appends one row of four equal-weight columns to llTestList: test type, the selected class,
     * total schools and students tested; a missing key throws before the row is attached, so that
     * row is skipped.
     */
    void generateTable(JSONObject jsonObject) {
        try {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setWeightSum(4);
            linearLayout.setPadding(8, 8, 8, 8);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Width 0 with weight 1 in a layout whose weights sum to 4 gives each column a quarter
            // of the row; the same params object is shared by all four cells.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            TextView tvTypeOfTesting = new TextView(this);
            tvTypeOfTesting.setLayoutParams(param);
            tvTypeOfTesting.setTextSize(14);
            tvTypeOfTesting.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTypeOfTesting.setText(jsonObject.getString("type_of_testing"));
            linearLayout.addView(tvTypeOfTesting);
            TextView tvApplicableClass = new TextView(this);
            tvApplicableClass.setLayoutParams(param);
            tvApplicableClass.setTextSize(14);
            tvApplicableClass.setGravity(Gravity.CENTER_HORIZONTAL);
            // The class comes from the current spinner choice, not from the response, so every row
            // shows the same class.
            tvApplicableClass.setText(applicableClass);
            linearLayout.addView(tvApplicableClass);
            TextView tvTotalSchools = new TextView(this);
            tvTotalSchools.setLayoutParams(param);
            tvTotalSchools.setTextSize(14);
            tvTotalSchools.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTotalSchools.setText(jsonObject.getString("total_schools"));
            linearLayout.addView(tvTotalSchools);
            TextView tvTotalStudents = new TextView(this);
            tvTotalStudents.setLayoutParams(param);
            tvTotalStudents.setTextSize(14);
            tvTotalStudents.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTotalStudents.setText(jsonObject.getString("total_students_tested"));
            linearLayout.addView(tvTotalStudents);
            llTestList.addView(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing on a chart that has never been given data; otherwise it undoes zoom, empties
     * the data and removes the x formatter before clearing, so the next setData starts fresh.
     */
    private void resetChart(BarChart mChart) {
        if (mChart.getData() != null) {
            //reset screen
            mChart.fitScreen();
            // cleardata
            ((BarData) mChart.getData()).clearValues();
            //reset xaxis valueformatter
            mChart.getXAxis().setValueFormatter(null);
            mChart.notifyDataSetChanged();
            mChart.clear();
            mChart.invalidate();
        }
    }

    /**
     * Line-chart counterpart of resetChart, called by getResult just before the operations
     * request.
     */
    private void resetLineChart(LineChart mChart) {
        if (mChart.getData() != null) {
            //reset screen
            mChart.fitScreen();
            // cleardata
            ((LineData) mChart.getData()).clearValues();
            //reset xaxis valueformatter
            mChart.getXAxis().setValueFormatter(null);
            mChart.notifyDataSetChanged();
            mChart.clear();
            mChart.invalidate();
        }
    }


    /**
     * Builds one line per category across the test types, each point being that category's
     * percentage for one test type, and installs the axis labels and marker; any exception in the
     * outer block leaves the chart without new data.
     */
    private void setOperationData(JSONArray jsonArray, float range, LineChart mChart) {

        learningLevelTestTypeWiseMap = new JSONObject();
        // Per category, the percentages in test-type order and, at the same list positions, the
        // test-type index each came from; setOperationData pairs them by position to make points.
        HashMap<String, ArrayList<Float>> hmOfLearningLevel = new HashMap<>();
        HashMap<String, ArrayList<Integer>> hmOfTestTypeIndex = new HashMap<>();
        List<String> categories = new ArrayList<>();

        try {
            // Looping over test types outside the rows appends each category's values in B/L, M/L,
            // E/L order, whatever order the rows arrive in.
            for (String typeOfTesting : testTypeList) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.optJSONObject(i);
                    if (tempObject.getString("type_of_testing").equals(typeOfTesting)) {
                        Iterator<String> keys = tempObject.keys();
                        String totalStudents = "";
                        JSONObject testTypeWiseItemObject = new JSONObject();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // A "reading" or "math" key is not a category: its name is remembered
                            // in totalStudents and its value later serves as the divisor.
                            if (!key.equals("reading") && !key.equals("math")) {
                                // These metadata fields are left out, so any other key counts as a
                                // category.
                                if (!key.equals("type_of_testing") && !key.equals("applicable_class") && !key.equals("total_schools")
                                        && !key.equals("date_of_testing") && !key.equals("total_students_tested") && !key.equals("user")) {
                                    // Categories keep the order they are first met; that order
                                    // sets the dataset index and so the colour taken from
                                    // GOOGLE_COLORS_MATH.
                                    if (!categories.contains(key))
                                        categories.add(key);
                                    try {
                                        testTypeWiseItemObject.put(key, tempObject.getString(key));
                                        ArrayList<Float> learningLevelValues = new ArrayList<>();
                                        if (hmOfLearningLevel.get(key) != null) {
                                            learningLevelValues = hmOfLearningLevel.get(key);
                                        }
                                        // Percentage = count / value of the remembered "reading"
                                        // or "math" key * 100, e.g. 30 of 120 gives 25.0; if that
                                        // key was not reached yet, totalStudents is "" and
                                        // getString throws, so this category is skipped for this
                                        // row by the catch below.
                                        learningLevelValues.add(((float) Integer.parseInt(tempObject.getString(key)) / Integer.parseInt(tempObject.getString(totalStudents))) * 100);
                                        hmOfLearningLevel.put(key, learningLevelValues);
                                        ArrayList<Integer> testTypeIndexes = hmOfTestTypeIndex.get(key) != null ? hmOfTestTypeIndex.get(key) : new ArrayList<Integer>();
                                        testTypeIndexes.add(testTypeList.indexOf(typeOfTesting));
                                        hmOfTestTypeIndex.put(key, testTypeIndexes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                totalStudents = key;
                            }
                        }
                        // Keys are "1", "2" or "3" (test-type index plus one) and hold the raw
                        // counts the marker shows.
                        learningLevelTestTypeWiseMap.put(testTypeList.indexOf(typeOfTesting) + 1 + "", testTypeWiseItemObject);
                    }
                }
            }

            // One dataset per category; the loop indexes the colour arrays by category, so more
            // than seven categories throws and the outer catch leaves the chart unset.
            LineDataSet[] lineDataSets = new LineDataSet[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                ArrayList<Entry> dataPoints = new ArrayList<Entry>();
                // Every category in the list was added together with at least one value, so
                // neither list is null here unless the parse for it failed on every row.
                ArrayList<Float> yValues = hmOfLearningLevel.get(categories.get(i));
                ArrayList<Integer> xValues = hmOfTestTypeIndex.get(categories.get(i));
                for (int j = 0; j < yValues.size(); j++) {
                    // x is the test-type index the value came from, so a point sits under its
                    // B/L, M/L or E/L label even when an earlier test type lacked that category.
                    dataPoints.add(new Entry(xValues.get(j), yValues.get(j)));
                }

                LineDataSet operationDataSet = new LineDataSet(dataPoints, categories.get(i));
                operationDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                operationDataSet.setColor(GOOGLE_COLORS_MATH[i]);
                operationDataSet.setCircleColor(GOOGLE_COLORS_MATH[i]);
                operationDataSet.setLineWidth(2f);
                operationDataSet.setCircleRadius(5f);
                operationDataSet.setFillAlpha(65);
                operationDataSet.setFillColor(GOOGLE_COLORS_MATH[i]);
                operationDataSet.setHighLightColor(Color.rgb(244, 117, 117));
                operationDataSet.setDrawCircleHole(false);
                lineDataSets[i] = operationDataSet;
            }
            LineData lineData = new LineData(lineDataSets);

            lineData.setValueTextColor(Color.BLACK);
            lineData.setValueTextSize(9f);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setGranularity(1f);
            // Converts the x position back to its test-type label, e.g. 1.0 to "M/L"; out-of-range
            // positions get an empty label.
            xAxis.setValueFormatter(new MyAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int i = (int) value;
                    try {
                        if (i < testTypeList.size()) {
                            return testTypeList.get(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });
            lineData.setValueFormatter(new MyValueFormatter());
            // The marker gets this load's per-test-type counts, so tapping a point can show raw
            // numbers next to the percentage.
            MyMarkerViewLineBar mv = new MyMarkerViewLineBar(context, learningLevelTestTypeWiseMap, R.layout.custom_marker_view);
            mv.setChartView(mChart); // For bounds control
            mChart.setMarker(mv); // Set the marker to the chart
            mChart.setData(lineData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single data set with one stacked bar per test type, whose segments are category
     * percentages, plus stack labels, colours, axis labels and marker; the same parsing rules as
     * setOperationData decide which keys are categories and what they are divided by.
     */
    private void setData(JSONArray jsonArray, float range, BarChart mChart) {
        learningLevelTestTypeWiseMap = new JSONObject();
        try {
            ArrayList<BarEntry> values = new ArrayList<BarEntry>();
            List<String> categories = new ArrayList<>();
            // Bar x positions run 0, 1, 2 in testTypeList order, the same index the x formatter
            // turns back into a label.
            int x = 0;
            for (String typeOfTesting : testTypeList) {
                // Default stack for a test type with no matching row: a zero-filled array of the
                // last known stack size, giving an empty bar in that slot.
                learningLevelArray = new float[learningLevelArraySize];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.optJSONObject(i);
                    if (tempObject.getString("type_of_testing").equals(typeOfTesting)) {
                        List<Float> yValues = new ArrayList<>();
                        Iterator<String> keys = tempObject.keys();
                        JSONObject testTypeWiseItemObject = new JSONObject();
                        String totalStudents = "";
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (!key.equals("reading") && !key.equals("math")) {
                                if (!key.equals("type_of_testing") && !key.equals("applicable_class") && !key.equals("total_schools")
                                        && !key.equals("date_of_testing") && !key.equals("total_students_tested") && !key.equals("user")) {
                                    if (!categories.contains(key))
                                        categories.add(key);
                                    try {
                                        testTypeWiseItemObject.put(key, tempObject.getString(key));
                                        // Same percentage as in setOperationData, e.g. 45 of 150
                                        // gives 30.0; a category met before the "reading" or
                                        // "math" key is skipped here.
                                        yValues.add(((float) Integer.parseInt(tempObject.getString(key)) / Integer.parseInt(tempObject.getString(totalStudents))) * 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                totalStudents = key;
                            }
                        }
                        // Raw counts per test type for the marker, keyed "1" to "3".
                        learningLevelTestTypeWiseMap.put(testTypeList.indexOf(typeOfTesting) + 1 + "", testTypeWiseItemObject);
                        // The parsed values replace the default stack, and their count becomes the
                        // default length for later test types without rows.
                        learningLevelArray = new float[yValues.size()];
                        learningLevelArraySize = yValues.size();
                        int j = 0;
                        for (float yValue : yValues)
                            learningLevelArray[j++] = yValue;
                    }
                }
                values.add(new BarEntry(x++, learningLevelArray)); // one stacked bar per test type
            }

            BarDataSet barDataSet;
            barDataSet = new BarDataSet(values, "");
            barDataSet.setDrawIcons(false);
            try {
                // One colour per category, taken from the palette chosen by numberOfRequest; more
                // than seven categories throws inside this try, so the data set keeps its default
                // colour.
                if (categories.size() > 0)
                    barDataSet.setColors(getColors(categories.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Segment names in first-seen category order, which the chart shows in the legend for
            // the stacked segments.
            barDataSet.setStackLabels(categories.toArray(new String[categories.size()]));

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(barDataSet);

            BarData data = new BarData(dataSets);
            // Maps bar x positions back to test-type labels, e.g. 0.0 to "B/L"; any index outside
            // the list yields "".
            mChart.getXAxis().setValueFormatter(new MyAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int i = (int) value;
                    try {
                        if (i < testTypeList.size()) {
                            return testTypeList.get(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });


            // Values are printed with the project's formatter, in 12-sized white text inside the
            // segments.
            data.setValueFormatter(new MyValueFormatter());
            data.setValueTextSize(12f);
            data.setValueTextColor(Color.WHITE);


            // Stacked-bar marker fed with this load's raw counts so a tapped segment can show its
            // numbers.
            MyMarkerViewStackedBar mv = new MyMarkerViewStackedBar(context, learningLevelTestTypeWiseMap, R.layout.custom_marker_view);
            mv.setChartView(mChart); // For bounds control
            mChart.setMarker(mv); // Set the marker to the chart


            // Data is set only after formatters and marker are in place; invalidate then redraws
            // with the new values.
            mChart.setData(data);
            mChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used by onDestroy so a dialog still on screen is closed before the activity goes away.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches one bar chart's report and, on success, draws it and starts the next request of the
     * chain according to numberOfRequest.
     */
    private class getResult extends AsyncTask<String, String, String> {

        String SERVER;
        String learningLevelType;
        BarChart mChart;
        Context context;
        /**
         * Connection and write wait up to 10 seconds and reading up to 30, after which the call
         * throws IOException and the task returns "".
         */
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        public getResult(Context context, BarChart mChart, String SERVER, String learningLevelType) {
            this.context = context;
            this.mChart = mChart;
            this.SERVER = SERVER;
            this.learningLevelType = learningLevelType;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Skips the dialog if the activity is already finishing, since a dialog cannot be
            // shown for it then.
            if (!((Activity) context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // "r" marks reading requests, Urdu reading included; every other type gets the
                // math message.
                if (learningLevelType.equals("r"))
                    progressDialog.setMessage("Getting reading learning levels. Please wait...");
                else
                    progressDialog.setMessage("Getting math learning levels. Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";


            // Filter fields are read here, on the worker thread, at the moment the request runs,
            // so every request in a chain uses the values the filter button set.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", ProgramID)
                    .add("applicable_class", applicableClass)
                    .add("type_of_data", typeOfData)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // On a non-success status the body is closed unread and result stays "", which
                // makes onPostExecute fail to parse and show the error toast.
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String ss) {
            super.onPostExecute(ss);
            try {
                // An empty or non-JSON result throws JSONException, handled by the catch below
                // with a toast.
                JSONObject jsonObject = new JSONObject(ss);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // Charting happens before numberOfRequest changes, so getColors sees 0 for the
                    // reading chart and a higher value for later ones.
                    generateBarChart(jsonArray, mChart);
                    progressDialog.dismiss();

                    // The summary table is rebuilt only from the first, reading response of a
                    // chain.
                    if (numberOfRequest == 0) {

                        if (llTestList.getChildCount() > 0)
                            llTestList.removeAllViews();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            generateTable(jsonObject1);
                        }
                    }
                    // Counter trace: reading ends at 0 (becomes 1) and starts math; math ends at 1
                    // (becomes 2) and, for program "36", shows the Urdu card and starts Urdu
                    // reading, otherwise hides that card and starts operations; Urdu reading ends
                    // at 2 (becomes 3) and starts operations.
                    if (numberOfRequest++ < 1) {
                        new getResult(context, mathChart, PreferencesClass.SERVER_URL_ASSESSMENT_MATH_REPORT, "m").execute();
                    } else if (numberOfRequest == 2 && ProgramID.equals("36")) {
                        cardBarChartUrdu.setVisibility(View.VISIBLE);
                        new getResult(context, readingChartUrdu, PreferencesClass.SERVER_URL_ASSESSMENT_READING_URDU_REPORT, "r").execute();
                    } else if (numberOfRequest == 3 || numberOfRequest == 2) {
                        if (numberOfRequest == 2)
                            cardBarChartUrdu.setVisibility(View.GONE);
                        // Old line data is cleared here because generateLineChart does not clear
                        // it.
                        resetLineChart(mathOperationChart);
                        new getResultOperations(context, mathOperationChart, PreferencesClass.SERVER_URL_ASSESSMENT_MATH_OPERATION_REPORT, "o").execute();
                    } else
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
     * Last link of the chain: fetches the operations report and draws it as a line chart, then
     * collapses the filter panel.
     */
    private class getResultOperations extends AsyncTask<String, String, String> {

        String SERVER;
        String learningLevelType;
        LineChart mChart;
        Context context;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        public getResultOperations(Context context, LineChart mChart, String SERVER, String learningLevelType) {
            this.context = context;
            this.mChart = mChart;
            this.SERVER = SERVER;
            this.learningLevelType = learningLevelType;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!((Activity) context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Getting operations learning levels. Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";


            // Sends the same five filter fields as getResult, so the line chart covers the same
            // selection as the bar charts.
            FormBody formBody = new FormBody.Builder()
                    .add("filter_type", filterType)
                    .add("filter_value", filterValue)
                    .add("program_id", ProgramID)
                    .add("applicable_class", applicableClass)
                    .add("type_of_data", typeOfData)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String ss) {
            super.onPostExecute(ss);
            try {
                JSONObject jsonObject = new JSONObject(ss);
                // The card is shown as soon as the body parses, even when the status is not
                // "success".
                cardLineChart.setVisibility(View.VISIBLE);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    generateLineChart(jsonArray, mChart);
                    progressDialog.dismiss();
                    expandableSearchLayout.collapse(true);

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Hides the line card when the response cannot be parsed, so no stale or empty
                // chart is displayed.
                cardLineChart.setVisibility(View.GONE);
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the first size colours of the palette chosen by numberOfRequest: reading colours
     * while it is 0, math colours after; size must not exceed seven.
     */
    private List<Integer> getColors(int size) {

        List<Integer> selectedColorList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (numberOfRequest == 0)
                selectedColorList.add(GOOGLE_COLORS_READING[i]);
            else
                selectedColorList.add(GOOGLE_COLORS_MATH[i]);
        }
        return selectedColorList;
    }


    /**
     * Loads the districts of stateID into spinnerDistricts with a "Choose one" entry first, and
     * makes the district selection start the block request when the depth needs it.
     */
    private class getDistricts extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;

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
            String result = "";
            // Districts are asked for as children of the state level.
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
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // One extra slot for the placeholder, so district i of the response lands at
                    // index i + 1.
                    item = new Item[jsonArray.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");
                    for (int i = 0, j = 1; i < jsonArray.length(); i++, j++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(object.getString("district_id")));
                        item[j].setName(object.getString("district_name"));
                    }
                    final SpinAdapter districtAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, item);
                    spinnerDistricts.setAdapter(districtAdapter);
                    spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Item item = districtAdapter.getItem(i);
                            districtID = String.valueOf(item.getId());
                            districtName = item.getName();
                            // The placeholder's id 0 never triggers a block request; a real
                            // district does so only at block or cluster depth.
                            if (!districtID.equals("0")) {
                                if (filterType.equalsIgnoreCase("block")
                                        || filterType.equalsIgnoreCase("cluster"))
                                    new AssessmentReport_V2.getBlocks(context).execute();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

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
     * Loads the blocks of districtID into spinnerBlocks with a "Choose one" entry first; its
     * selection starts the cluster request at cluster depth.
     */
    private class getBlocks extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;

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
            String result = "";
            // Uses the district id stored by the district listener, so it must run after a
            // district has been picked.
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
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    item = new Item[jsonArray.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");
                    for (int i = 0, j = 1; i < jsonArray.length(); i++, j++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(object.getString("block_id")));
                        item[j].setName(object.getString("block_name"));
                    }
                    final SpinAdapter blockAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, item);
                    spinnerBlocks.setAdapter(blockAdapter);
                    spinnerBlocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Item item = blockAdapter.getItem(i);
                            blockID = String.valueOf(item.getId());
                            blockName = item.getName();
                            // Id 0 is the placeholder, so choosing it does not fetch clusters.
                            if (!blockID.equals("0")) {
                                if (filterType.equalsIgnoreCase("cluster"))
                                    new AssessmentReport_V2.getCluster(context).execute();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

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
     * Loads the clusters of blockID into spinnerCluster with a "Choose one" entry first; its
     * selection only stores the cluster id and name for the filter button.
     */
    private class getCluster extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_FILTER_ITEM;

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
            String result = "";
            // The block id stored by the block listener is the parent used here.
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
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    item = new Item[jsonArray.length() + 1];
                    item[0] = new Item();
                    item[0].setId(0);
                    item[0].setName("Choose one");
                    for (int i = 0, j = 1; i < jsonArray.length(); i++, j++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        item[j] = new Item();
                        item[j].setId(Integer.parseInt(object.getString("cluster_id")));
                        item[j].setName(object.getString("cluster_name"));
                    }
                    final SpinAdapter clusterAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_item, item);
                    spinnerCluster.setAdapter(clusterAdapter);
                    spinnerCluster.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Item item = clusterAdapter.getItem(i);
                            // Picking the placeholder sets clusterID to "0", which the filter
                            // button would send as the filter value.
                            clusterID = String.valueOf(item.getId());
                            clusterName = item.getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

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

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing so it does not outlive the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Required by OnChartValueSelectedListener and left empty; tapped values are shown by the
     * markers set in setData and setOperationData.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen with RESULT_OK; other items fall through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
