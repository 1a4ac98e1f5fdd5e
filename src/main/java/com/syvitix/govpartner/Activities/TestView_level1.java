/*
 * Shows one school's level-1 test results as a table of tests and as bar and line charts of
 * learning levels. onCreate reads the school and program ids from the launching Intent and fills a
 * class spinner and a data-type spinner. It loads test records through DBHelper for the current
 * pair of selections. Whenever the records are reloaded (at start, on either spinner change, or
 * after the add-test screen returns RESULT_OK), doTest is replaced and generateReport runs.
 * generateReport sums each test's parameter values into per-test-type JSON maps for reading, Urdu
 * reading, math and operations, and totals the students per type. It then hands those maps to
 * generateTable, generateBarChart/setData and generateLineChart/setOperationData, which read
 * learningLevelTotalStudentMap as the percentage denominator, so the maps must be filled before
 * the charts are drawn.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOTestData;
import com.syvitix.govpartner.Database.DataTypeModel;
import com.syvitix.govpartner.Database.DoTest_level1;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.customChart.MyAxisValueFormatter;
import com.syvitix.govpartner.customChart.MyMarkerViewLineBar;
import com.syvitix.govpartner.customChart.MyMarkerViewStackedBar;
import com.syvitix.govpartner.customChart.MyValueFormatter;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TestView_level1 extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Fixed seven-colour palette. getColors and setOperationData index it from zero by level
     * position, so the first level always gets the first colour.
     */
    private static final int[] GOOGLE_COLORS = {
            rgb("#FF5252"),
            rgb("#2196F3"),
            rgb("#FFC107"),
            rgb("#FF9800"),
            rgb("#66BB6A"),
            rgb("#AFB42B"),
            rgb("#1B5E20")
    };
    /**
     * Default position of the data-type spinner, set to 1 or 2 in onCreate. Being static, it is
     * shared by every instance of this activity.
     */
    private static int typeOfDataDefPos=2;
    /**
     * Scratch stack reused by setData and setOperationData for each test type. In setData it
     * becomes the stacked y-values of one bar.
     */
    private float[] learningLevelArray;
    private ArrayList<String> classList;
    private DataTypeModel dataTypeModel;
    /**
     * Per-test maps from level name to summed value, stored as a float string. generateReport
     * recreates them for each test, then swaps in the stored map when that test type was already
     * seen, so values from tests of one type add up.
     */
    private JSONObject langLearningLevelMap, langLearningLevelMapUrdu, mathLearningLevelMap, operationLearningLevelMap;
    /**
     * Test type ("1", "2" or "3") to the per-level map for that type, one map per subject. These
     * are what the charts and their markers read.
     */
    private JSONObject langLearningLevelTestTypeWiseMap, langLearningLevelTestTypeWiseMapUrdu, mathLearningLevelTestTypeWiseMap, operationsLearningLevelTestTypeWiseMap;
    private ArrayList testTypeArrayList;
    /**
     * Test type to {date, totalStudentTested, applicableClass}, built by putTestObject.
     * generateTable renders one row per key.
     */
    private JSONObject jsonObjectTable;
    /**
     * Level names per subject, in the order they were first met. This order sets the bar stack
     * order, the stack labels and the line data sets.
     */
    private ArrayList<String> readingLeaningLevelList, readingLeaningLevelUrduList, mathLeaningLevelList, operationsLeaningLevelList;
    private ArrayList<DataTypeModel> dataTypeModelArrayList;
    /**
     * Test type to the number of students summed over that type's tests that had data items.
     * setData and setOperationData divide by it to get percentages.
     */
    private JSONObject learningLevelTotalStudentMap;
    private Toolbar toolbar;
    /**
     * Current query result. The spinner listeners and refreshActivity replace it before calling
     * generateReport.
     */
    private ArrayList<DoTest_level1> doTest;
    private String SPID, ProgramID, DiceCode, SchoolName;
    private TextView tvDiceCode, tvSchoolName, tvMathTrends, tvReadingTrends,tvReadingTrendsUrdu, tvOperationsTrends;
    private Spinner spinnerClass, spinnerTypeOfData;
    private Context context;
    /**
     * Test types in display order. The order gives the chart x positions (0, 1, 2) and bounds
     * which TestType values generateReport aggregates.
     */
    private ArrayList<String> testTypeList = new ArrayList<String>();
    private DBHelper dbHelper;

    private LinearLayout llTestList, llVisitCount;
    private CardView cardLineChart,cardBarChartUrdu;
    private FloatingActionButton fabNewTest;
    private BarChart mathChart, readingChart,readingChartUrdu;
    private LineChart operationsChart;
    /**
     * Length of the last stack built in setData. A test type with no data gets a zero-filled stack
     * of this length. The field keeps its value across calls and across charts.
     */
    private int learningLevelArraySize = 0;
    /**
     * Comma-separated class list read from the database for this program.
     */
    private String supportingClasses;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_test_level2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Kept so listeners and dynamically built views can reach the activity.
        context = this;

        dbHelper = new DBHelper(context);

        fabNewTest = findViewById(R.id.new_test);

        tvDiceCode = findViewById(R.id.tv_dice_code);
        tvSchoolName = findViewById(R.id.tv_school_name);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerTypeOfData =  findViewById(R.id.spinner_type_of_data);
        llTestList = findViewById(R.id.ll_test_list);
        readingChart = findViewById(R.id.chart_reading);
        readingChartUrdu = findViewById(R.id.chart_reading_urdu);
        mathChart = findViewById(R.id.chart_math);
        operationsChart = findViewById(R.id.chart_operations);
        tvMathTrends = findViewById(R.id.tv_math_trends);
        tvReadingTrends = findViewById(R.id.tv_reading_trends);
        tvReadingTrendsUrdu = findViewById(R.id.tv_reading_trends_urdu);
        cardLineChart = findViewById(R.id.card_line_chart);
        cardBarChartUrdu = findViewById(R.id.card_bar_chart_urdu);

        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        ProgramID = intent.getStringExtra("ProgramID");
        DiceCode = intent.getStringExtra("DiceCode");
        SchoolName = intent.getStringExtra("SchoolName");

        tvDiceCode.setText(DiceCode);
        tvSchoolName.setText(SchoolName);

        // The database is opened only around each query and closed straight after, here and in
        // every reload path.
        dbHelper.open();
        supportingClasses=dbHelper.getSupportingClasses(ProgramID);

        testTypeList.add("1");
        testTypeList.add("2");
        testTypeList.add("3");

        dataTypeModelArrayList = new ArrayList<DataTypeModel>();
        dataTypeModelArrayList.add(new DataTypeModel("1","Dummy data"));
        dataTypeModelArrayList.add(new DataTypeModel("2","Practice class data"));
        dataTypeModelArrayList.add(new DataTypeModel("3","Intervention data"));

        // For program "38", the entry at index 1 is removed, so the list has two entries and the
        // default index is 1, and the class spinner offers only "All". Otherwise the classes come
        // from supportingClasses, e.g. "3,4,5" gives All, 3, 4, 5.
        if (ProgramID.equals("38")){
            dataTypeModelArrayList.remove(1);
            typeOfDataDefPos=1;
            classList=new ArrayList<>();
            classList.add(0,"All");
        }else{
            typeOfDataDefPos=2;
            classList= new ArrayList<>(Arrays.asList(supportingClasses.split(",")));
            classList.add(0,"All");
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, classList);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(adapter2);
        // The second argument false selects without animation.
        spinnerClass.setSelection(0,false);

        ArrayAdapter<DataTypeModel> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, dataTypeModelArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeOfData.setAdapter(adapter);
        spinnerTypeOfData.setSelection(typeOfDataDefPos,false);
        // Read only after the default selection is set, so the first query uses the default data
        // type.
        dataTypeModel=(DataTypeModel)spinnerTypeOfData.getSelectedItem();

        // The first load uses position 0 of the class spinner, which is always "All".
        doTest = dbHelper.getTestAnswers_level1(SPID, spinnerClass.getSelectedItem().toString(),dataTypeModel.getID(),ProgramID);
        dbHelper.close();

        // Reloads with the new class while keeping the current dataTypeModel, which the other
        // listener keeps current.
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedClass = adapterView.getItemAtPosition(i).toString();
                dbHelper.open();
                doTest = dbHelper.getTestAnswers_level1(SPID, selectedClass,dataTypeModel.getID(), ProgramID);
                dbHelper.close();
                generateReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerTypeOfData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // dataTypeModel is updated before the query because the class listener and
                // refreshActivity also read it.
                dataTypeModel =  (DataTypeModel) adapterView.getItemAtPosition(i);

                dbHelper.open();
                doTest = dbHelper.getTestAnswers_level1(SPID, spinnerClass.getSelectedItem().toString(),dataTypeModel.getID(), ProgramID);
                dbHelper.close();
                generateReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The hint only appears when the first load returns no tests. Later reloads do not show
        // it.
        if (doTest.size() == 0) {
            new SimpleTooltip.Builder(this)
                    .anchorView(fabNewTest)
                    .text(" Click here to add New Test ")
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        }

        // Program "29" opens AddECETest and every other program opens TestAdd_level1. Both get the
        // school-program and program ids. onActivityResult checks only the result code, not 666.
        fabNewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                if (ProgramID.equals("29")) {
                    i = new Intent(context, AddECETest.class);
                } else {
                    i = new Intent(context, TestAdd_level1.class);
                }
                i.putExtra("SchoolProgramID", SPID);
                i.putExtra("ProgramID", ProgramID);
                startActivityForResult(i, 666);
            }
        });

        // First render from the records loaded above.
        generateReport();
    }

    public void generateReport(){
        // Every aggregate is rebuilt on each call, so results from a previous class or data-type
        // selection never mix into the new ones.
        jsonObjectTable = new JSONObject();
        langLearningLevelTestTypeWiseMap = new JSONObject();
        langLearningLevelTestTypeWiseMapUrdu = new JSONObject();
        mathLearningLevelTestTypeWiseMap = new JSONObject();
        operationsLearningLevelTestTypeWiseMap = new JSONObject();
        testTypeArrayList = new ArrayList();
        readingLeaningLevelList = new ArrayList<>();
        readingLeaningLevelUrduList = new ArrayList<>();
        mathLeaningLevelList = new ArrayList<>();
        operationsLeaningLevelList = new ArrayList<>();
        learningLevelTotalStudentMap = new JSONObject();


        // Table rows are removed before new rows are appended at the end of this method.
        if (llTestList.getChildCount() > 0) {
            llTestList.removeAllViews();
        }

        // Charts are only ever made visible here. An empty result leaves their visibility as it
        // was.
        if (doTest.size() > 0) {

            mathChart.setVisibility(View.VISIBLE);
            readingChart.setVisibility(View.VISIBLE);
            readingChartUrdu.setVisibility(View.VISIBLE);
            operationsChart.setVisibility(View.VISIBLE);

        }
        for (int k = 0; k < doTest.size(); k++) {
            langLearningLevelMap = new JSONObject();
            langLearningLevelMapUrdu = new JSONObject();
            mathLearningLevelMap = new JSONObject();
            operationLearningLevelMap = new JSONObject();

            // Kept as a string and parsed only when totals are added, so a non-numeric count fails
            // there.
            String totalStudent = doTest.get(k).TotalStudentsTested;

            // Keyed by TestType, with the test date stored under "date". Every test reaches this
            // call before the type check, so tests sharing a type collapse into one table row with
            // added student counts.
            putTestObject(doTest.get(k).TestType, doTest.get(k).TestDate, doTest.get(k).TotalStudentsTested, doTest.get(k).ApplicableClass, jsonObjectTable);

            // A test is aggregated only when its TestType parses to a whole number from 1 to
            // testTypeList.size(). The loop reaches that value at most once, so each test is counted
            // at most once. A non-numeric TestType throws, and the catch below skips it.
            for (int classnum = 1; classnum <= testTypeList.size(); classnum++) {
                try {
                    if (classnum == Integer.parseInt(doTest.get(k).TestType)) {
                        testTypeArrayList.add(doTest.get(k).TestType);
                        ArrayList<DOTestData> testData = doTest.get(k).doTestData;
                        // Each data item is routed by ParentId: 83 goes to reading, 124 to Urdu
                        // reading, 89 or 96 to math (the math title follows the id seen last), and
                        // eight listed TestParamIDs go to operations. Any other item is ignored,
                        // and an item that throws is logged and skipped.
                        for (int j = 0; j < testData.size(); j++) {
                            try {
                                String parentId = testData.get(j).ParentId;
                                if (parentId.equals("83")) {
                                    tvReadingTrends.setText(R.string.reading_learning_level);
                                    // Reusing the stored map for an already-seen type makes
                                    // putLearningObject add into that type's running sums instead
                                    // of a fresh map.
                                    if (langLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) {
                                        langLearningLevelMap = langLearningLevelTestTypeWiseMap.getJSONObject(doTest.get(k).TestType);
                                    }
                                    if (!readingLeaningLevelList.contains(testData.get(j).ParameterName)) {
                                        readingLeaningLevelList.add(testData.get(j).ParameterName);
                                    }
                                    putLearningObject(testData.get(j).ParameterName, testData.get(j).TestParamValue, totalStudent, langLearningLevelMap);
                                } else if (parentId.equals("124")) {
                                    tvReadingTrendsUrdu.setText(R.string.reading_learning_level_urdu);
                                    if (langLearningLevelTestTypeWiseMapUrdu.has(doTest.get(k).TestType)) {
                                        langLearningLevelMapUrdu = langLearningLevelTestTypeWiseMapUrdu.getJSONObject(doTest.get(k).TestType);
                                    }
                                    if (!readingLeaningLevelUrduList.contains(testData.get(j).ParameterName)) {
                                        readingLeaningLevelUrduList.add(testData.get(j).ParameterName);
                                    }
                                    putLearningObject(testData.get(j).ParameterName, testData.get(j).TestParamValue, totalStudent, langLearningLevelMapUrdu);
                                } else if ((parentId.equals("89") || parentId.equals("96"))) {
                                    if (parentId.equals("89")) {
                                        tvMathTrends.setText(R.string.math_learning_levels);
                                    } else if (parentId.equals("96")) {
                                        tvMathTrends.setText(R.string.number_recognition_levels);
                                    }
                                    if (mathLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) {
                                        mathLearningLevelMap = mathLearningLevelTestTypeWiseMap.getJSONObject(doTest.get(k).TestType);
                                    }
                                    if (!mathLeaningLevelList.contains(testData.get(j).ParameterName)) {
                                        mathLeaningLevelList.add(testData.get(j).ParameterName);
                                    }
                                    putLearningObject(testData.get(j).ParameterName, testData.get(j).TestParamValue, totalStudent, mathLearningLevelMap);
                                } else if (testData.get(j).TestParamID.equals("101")||testData.get(j).TestParamID.equals("103")
                                        ||testData.get(j).TestParamID.equals("115")||testData.get(j).TestParamID.equals("117")
                                        ||testData.get(j).TestParamID.equals("133")||testData.get(j).TestParamID.equals("137")
                                        ||testData.get(j).TestParamID.equals("141")||testData.get(j).TestParamID.equals("145")) {
                                    if (operationsLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) {
                                        operationLearningLevelMap = operationsLearningLevelTestTypeWiseMap.getJSONObject(doTest.get(k).TestType);
                                    }
                                    if (!operationsLeaningLevelList.contains(testData.get(j).ParameterName)) {
                                        operationsLeaningLevelList.add(testData.get(j).ParameterName);
                                    }
                                    putLearningObject(testData.get(j).ParameterName, testData.get(j).TestParamValue, totalStudent, operationLearningLevelMap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Tests with no data items add nothing here, so their students are left
                        // out of the percentage denominator. Stored maps are only put when absent,
                        // because a reused map is the same object and already holds the new sums.
                        if (testData.size() > 0) {
                            if (!langLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) langLearningLevelTestTypeWiseMap.put(doTest.get(k).TestType, langLearningLevelMap);
                            if (!langLearningLevelTestTypeWiseMapUrdu.has(doTest.get(k).TestType)) langLearningLevelTestTypeWiseMapUrdu.put(doTest.get(k).TestType, langLearningLevelMapUrdu);
                            if (!mathLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) mathLearningLevelTestTypeWiseMap.put(doTest.get(k).TestType, mathLearningLevelMap);
                            if (!operationsLearningLevelTestTypeWiseMap.has(doTest.get(k).TestType)) operationsLearningLevelTestTypeWiseMap.put(doTest.get(k).TestType, operationLearningLevelMap);
                            // Example: two type "1" tests with 30 and 20 students give 50 under
                            // key "1".
                            if (learningLevelTotalStudentMap.has(doTest.get(k).TestType)) {
                                String totalStuden = learningLevelTotalStudentMap.get(doTest.get(k).TestType).toString();
                                int total = Integer.parseInt(totalStudent) + Integer.parseInt(totalStuden);
                                learningLevelTotalStudentMap.put(doTest.get(k).TestType, total);
                            } else {
                                learningLevelTotalStudentMap.put(doTest.get(k).TestType, Integer.parseInt(totalStudent));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Builds one table row per distinct test type.
        Iterator<?> keys = jsonObjectTable.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            generateTable(key, jsonObjectTable.optJSONObject(key));
        }


        // The reading and math bar charts are always rebuilt. The Urdu and operations cards are
        // shown only when they have at least one level, and are otherwise hidden without being
        // redrawn.
        generateBarChart(langLearningLevelTestTypeWiseMap, readingLeaningLevelList,readingChart);
        generateBarChart(mathLearningLevelTestTypeWiseMap, mathLeaningLevelList,mathChart);
        if (readingLeaningLevelUrduList.size() > 0){
            cardBarChartUrdu.setVisibility(View.VISIBLE);
            generateBarChart(langLearningLevelTestTypeWiseMapUrdu, readingLeaningLevelUrduList, readingChartUrdu);
        }else {
            cardBarChartUrdu.setVisibility(View.GONE);
        }

        if (operationsLeaningLevelList.size() > 0) {
            cardLineChart.setVisibility(View.VISIBLE);
            generateLineChart(operationsLearningLevelTestTypeWiseMap, operationsLeaningLevelList, operationsChart);
        } else {
            cardLineChart.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one horizontal row of four equal columns: weightSum is 4 and each column has width 0
     * with weight 1. A missing key in testDate throws, which is logged, and the row is not added.
     */
    void generateTable(String testType, JSONObject testDate) {
        try {
            LinearLayout l1 = new LinearLayout(context);
            l1.setWeightSum(4);
            l1.setPadding(8, 8, 8, 8);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );

            TextView tv1 = new TextView(this);
            tv1.setLayoutParams(params);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
            // "1" is Baseline, "2" is Midline, and any other value is Endline.
            tv1.setText(testType.equals("1") ? "Baseline" : testType.equals("2") ? "Midline" : "Endline");

            TextView tv2 = new TextView(this);
            tv2.setLayoutParams(params);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tv2.setGravity(Gravity.CENTER_HORIZONTAL);
            tv2.setText(testDate.getString("date"));


            TextView tvClass = new TextView(this);
            tvClass.setLayoutParams(params);
            tvClass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tvClass.setGravity(Gravity.CENTER_HORIZONTAL);
            // With "All" selected, the class column shows "All". Otherwise it shows the class
            // stored from the first test of that type.
            tvClass.setText(spinnerClass.getSelectedItem().toString().equals("All")?"All":testDate.getString("applicableClass"));

            TextView tv4 = new TextView(this);
            tv4.setLayoutParams(params);
            tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tv4.setGravity(Gravity.CENTER_HORIZONTAL);
            tv4.setText(testDate.getString("totalStudentTested"));


            l1.addView(tv1);
            l1.addView(tv2);
            l1.addView(tvClass);
            l1.addView(tv4);

            llTestList.addView(l1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures a non-zoomable stacked bar chart and fills it through setData. Clearing first
     * keeps the old data and x-axis formatter from the previous report off the new chart.
     */
    void generateBarChart(final JSONObject langData, ArrayList learningLevelList, BarChart chart) {
        resetChart(chart);

        chart.setOnChartValueSelectedListener(this);
        chart.getDescription().setEnabled(false);

        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        // With full-bar highlighting off, a tap highlights a single stack segment rather than the
        // whole bar.
        chart.setHighlightFullBarEnabled(false);

        chart.animateY(1500);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new MyAxisValueFormatter());
        leftAxis.setAxisMinimum(0f);
        // Five left-axis labels starting at 0. The labels are formatted by MyAxisValueFormatter.
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        // Granularity 1 and three labels line the x labels up with the three bars at x 0, 1 and 2.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(3);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setWordWrapEnabled(true);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);

        setData(langData, 100, learningLevelList, chart);
    }

    /**
     * Configures the operations line chart and fills it through setOperationData. The chart can be
     * dragged but not scaled or pinch-zoomed.
     */
    void generateLineChart(final JSONObject mathData, ArrayList mathLevelList, LineChart chart) {
        resetLineChart(chart);
        chart.setOnChartValueSelectedListener(this);

        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);

        chart.setPinchZoom(false);

        chart.animateX(1500);
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setWordWrapEnabled(true);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        MyAxisValueFormatter custom = new MyAxisValueFormatter();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        leftAxis.setTextColor(Color.BLACK);
        // The y axis is fixed to 0–100 because every point is a percentage.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        setOperationData(mathData, 100, mathLevelList, chart);
    }

    /**
     * Adds paramValue into the running sum under netID, stored as a float string. Example: an
     * existing "12.0" plus "8" gives "20.0". An empty value counts as 0. A value that is not an
     * integer throws NumberFormatException, which is logged, and the sum is left unchanged.
     */
    private void putLearningObject(String netID, String paramValue, String totalstu, JSONObject netIDJsonObj) {
        if (paramValue.equals("")) {
            paramValue = "0";
        }
        try {
            if (netIDJsonObj.has(netID)) {
                String sum = netIDJsonObj.get(netID).toString();
                netIDJsonObj.put(netID, (Float.valueOf(sum) + Integer.parseInt(paramValue)) + "");
            } else {
                netIDJsonObj.put(netID, ((float) Integer.parseInt(paramValue)) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call for a key stores the date, the count as given and the class. Later calls only
     * add the counts, e.g. "30" then 20 gives 50 stored as an int, and keep the first date and
     * class.
     */
    private void putTestObject(String testDate, String testId, String totalstu, String classes, JSONObject netIDJsonObj) {
        try {
            if (netIDJsonObj.has(testDate)) {
                JSONObject sum = netIDJsonObj.optJSONObject(testDate);
                String total = sum.getString("totalStudentTested");
                sum.put("totalStudentTested", Integer.parseInt(totalstu) + Integer.parseInt(total));
                netIDJsonObj.put(testDate, sum);
            } else {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("date", testId);
                jsonObject.put("totalStudentTested", totalstu);
                jsonObject.put("applicableClass", classes);

                netIDJsonObj.put(testDate, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Clears only a chart that already holds data: it resets the zoom, drops the values and the
     * old x formatter, then empties and redraws.
     */
    private void resetChart(BarChart chart) {
        if (chart.getData() != null) {
            chart.fitScreen();
            ((BarData) chart.getData()).clearValues();
            chart.getXAxis().setValueFormatter(null);
            chart.notifyDataSetChanged();
            chart.clear();
            chart.invalidate();
        }
    }

    /**
     * Same reset as resetChart, for the line chart's LineData.
     */
    private void resetLineChart(LineChart chart) {
        if (chart.getData() != null) {
            chart.fitScreen();
            ((LineData) chart.getData()).clearValues();
            chart.getXAxis().setValueFormatter(null);
            chart.notifyDataSetChanged();
            chart.clear();
            chart.invalidate();
        }
    }

    /**
     * Builds one stacked BarEntry per entry in testTypeList, so there are always three bars, even
     * for types with no data.
     */
    private void setData(JSONObject langLearningLevelTestTypeWiseMap, float range, ArrayList<String> learningLevelList, BarChart chart) {
        try {
            float start = 0f;

            ArrayList<BarEntry> values = new ArrayList<>();
            for (String testType : testTypeList) {
                try {
                    learningLevelArray = new float[learningLevelArraySize];

                    if (langLearningLevelTestTypeWiseMap.has(testType)) {
                        List<Float> learningLevelList1 = new ArrayList();
                        JSONObject testTypeJsonObject = langLearningLevelTestTypeWiseMap
                                .getJSONObject(testType);
                        // Replaced again further down once the percentages are known.
                        learningLevelArray = new float[testTypeJsonObject.length()];
                        for (String k : learningLevelList) {
                            // A bar segment is its summed count as a percentage of the students
                            // tested for that type. Example: 20 out of 50 gives 40. Values are
                            // read in the order of learningLevelList, and a missing level gives 0.
                            learningLevelList1.add((Float.valueOf(testTypeJsonObject.optString(k, "0")) / Integer.parseInt(learningLevelTotalStudentMap.getString(testType))) * 100);

                        }
                        learningLevelArray = new float[learningLevelList1.size()];
                        // Remembered so a later type without data gets a zero stack of the same
                        // length.
                        learningLevelArraySize = learningLevelList1.size();
                        int kk = 0;
                        for (float val : learningLevelList1) {
                            learningLevelArray[kk] = val;
                            kk++;
                        }
                    }
                    try {
                        // Incrementing first and passing start - 1 puts the bars at x 0, 1 and 2.
                        start++;
                        values.add(new BarEntry(start - 1, learningLevelArray));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            BarDataSet set1;


            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            if (learningLevelList != null) {
                try {
                    if (learningLevelList.size() > 0) {
                        // Stack segments take the first N palette colours, where N is the number
                        // of levels. If getColors throws, the exception is logged and the set
                        // keeps its own colours.
                        set1.setColors(getColors(learningLevelList.size()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String[] array = new String[learningLevelList.size()];
            array = learningLevelList.toArray(array);
            // The level names label the stack segments in the legend, in the same order as the
            // values.
            set1.setStackLabels(array);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            MyAxisValueFormatter formatter = new MyAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The bar x value is truncated to an index into testTypeList: 0 gives BL, 1
                    // gives ML and 2 gives EL. Any index outside the list gives an empty label.
                    int type = (int) value;
                    try {
                        if (type < testTypeList.size()) {
                            return testTypeList.get(type).equals("1") ? "BL" : testTypeList.get(type).equals("2") ? "ML" : "EL";

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            };
            chart.getXAxis().setValueFormatter(formatter);

            try {
                data.setValueFormatter(new MyValueFormatter());
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.setValueTextSize(12f);
            data.setValueTextColor(Color.WHITE);


            // The marker receives the raw per-type sums map, not the percentages.
            MyMarkerViewStackedBar mv = new MyMarkerViewStackedBar(TestView_level1.this, langLearningLevelTestTypeWiseMap, R.layout.custom_marker_view);
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart
            chart.setData(data);
            chart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups each level's percentages across test types into learningHashMap, keyed by level name,
     * as points whose x is the position of their test type in testTypeList.
     */
    private void setOperationData(JSONObject langLearningLevelTestTypeWiseMap, float range, ArrayList<String> learningLevelList, LineChart chart) {
        // For each test type, walks the keys of that type's map and adds one point per level. The
        // y value is the level's percentage of that type's students.
        HashMap<String, ArrayList<Entry>> learningHashMap = new HashMap<>();
        try {
            for (String testType : testTypeList) {
                try {
                    learningLevelArray = new float[learningLevelArraySize];

                    if (langLearningLevelTestTypeWiseMap.has(testType)) {
                        List<Float> learningLevelList1 = new ArrayList();
                        JSONObject testTypeJsonObject = langLearningLevelTestTypeWiseMap
                                .getJSONObject(testType);
                        // Each level's points are appended in the order of testTypeList.
                        Iterator testTypeIterator = testTypeJsonObject.keys();
                        while (testTypeIterator.hasNext()) {
                            String k = (String) testTypeIterator.next();

                            learningLevelList1.add((Float.valueOf(testTypeJsonObject.getString(k)) / Integer.parseInt(learningLevelTotalStudentMap.getString(testType))) * 100);
                            ArrayList arrayList = new ArrayList();
                            if (learningHashMap.get(k) != null) {
                                arrayList = learningHashMap.get(k);
                            }
                            arrayList.add(new Entry(testTypeList.indexOf(testType), (Float.valueOf(testTypeJsonObject.getString(k)) / Integer.parseInt(learningLevelTotalStudentMap.getString(testType))) * 100));
                            learningHashMap.put(k, arrayList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // One line per level name, coloured by its position in the palette.
            LineDataSet[] dataSets = new LineDataSet[learningLevelList.size()];
            for (int a = 0; a < learningLevelList.size(); a++) {

                // Each level's points come from learningHashMap in the order the types were met,
                // each at the x of its own type, so a type without that level leaves a gap.
                ArrayList<Entry> yVals1 = new ArrayList<>(learningHashMap.get(learningLevelList.get(a)));

                LineDataSet set1 = new LineDataSet(yVals1, learningLevelList.get(a));
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(GOOGLE_COLORS[a]);
                set1.setCircleColor(GOOGLE_COLORS[a]);
                set1.setLineWidth(2f);
                set1.setCircleRadius(5f);
                set1.setFillAlpha(65);
                set1.setFillColor(GOOGLE_COLORS[a]);
                set1.setHighLightColor(Color.rgb(244, 117, 117));
                set1.setDrawCircleHole(false);

                dataSets[a] = set1;
            }

            // The data sets are drawn in the order of learningLevelList.
            LineData data = new LineData(dataSets);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            XAxis xAxis = chart.getXAxis();
            xAxis.setGranularity(1f);

            // Same index-to-BL/ML/EL mapping as the bar chart, so both charts label test types
            // alike.
            MyAxisValueFormatter formatter = new MyAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int type = (int) value;
                    try {
                        if (type < testTypeList.size()) {
                            return testTypeList.get(type).equals("1") ? "BL" : testTypeList.get(type).equals("2") ? "ML" : "EL";

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            };

            xAxis.setValueFormatter(formatter);
            data.setValueFormatter(new MyValueFormatter());

            MyMarkerViewLineBar mv = new MyMarkerViewLineBar(TestView_level1.this, langLearningLevelTestTypeWiseMap, R.layout.custom_marker_view);
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart
            chart.setData(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first size palette colours in order. A size above the palette length throws
     * ArrayIndexOutOfBoundsException, which setData catches.
     */
    private List<Integer> getColors(int size) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            colors.add(GOOGLE_COLORS[i]);
        }
        return colors;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity that reports RESULT_OK triggers a reload, whatever its request
        // code.
        if (resultCode == RESULT_OK) {
            refreshActivity();
        }
    }

    /**
     * Re-reads both spinner selections, reloads doTest from the database and rebuilds the whole
     * report.
     */
    private void refreshActivity() {
        dbHelper.open();
        dataTypeModel =  (DataTypeModel) spinnerTypeOfData.getSelectedItem();
        doTest = dbHelper.getTestAnswers_level1(SPID, spinnerClass.getSelectedItem().toString(),dataTypeModel.getID(), ProgramID);
        dbHelper.close();

        generateReport();

    }

    /**
     * Parses a "#RRGGBB" string as hex and splits it into its bytes. Example: "#2196F3" gives r
     * 33, g 150 and b 243.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * Converts sp to pixels with the display's scaledDensity. Example: 14 sp at 2.0 gives 28 px.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }


}
