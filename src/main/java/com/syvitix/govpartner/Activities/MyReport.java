/*
 * Builds a report screen from the local database for the selected program, schools and visit
 * question. It shows summary counters on cards, a stacked bar chart of learning levels and a line
 * chart that plots one school's answer to one question at each visit. Selection state is kept on
 * the data objects themselves as isSelected flags. getSelectedValues, getSelectedSchoolValues and
 * getSelectedQuestion turn those flags into comma-joined ID strings, and every DBHelper query
 * takes them as input. Popups opened from the two floating buttons and the school card change the
 * flags, and their dismiss listeners refetch and redraw. Each query is wrapped in its own open and
 * close pair on dbHelper.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOSchools;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.customChart.MyAxisValueFormatter;
import com.syvitix.govpartner.customChart.MyValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyReport extends AppCompatActivity {

    /**
     * Index into testingType chosen in the test type popup. 0 means language and 1 means maths,
     * and this value decides which bar chart query runs and which column list supplies the stack
     * slots and labels.
     */
    int testTypeReport = 0;
    /**
     * Position of the one program whose flag is set. The program popup clears the flag at this
     * index before setting the new one, so it must match the flags in doPrograms. Its default of 0
     * matches onCreate flagging the first program.
     */
    int selectedProgram = 0;
    /**
     * Position of the flagged entry in questionList, kept in step with the spinner. cardDataChange
     * resets it to 0 whenever it reloads the question list.
     */
    int selectedQuestion = 0;

    private PopupWindow popupWindow;
    private PopupWindow schoolPopupWindow;
    private ListView popupListview;
    private ListView schoolPopupListview;
    private CustomAdapter spinnerAdapter;
    private Context context;
    private Toolbar toolbar;
    private DBHelper dbHelper;
    private FloatingActionButton fab1, typeOfTesting;
    private TextView txtTotalSchool, txtTotalReach, txtTotalFocus, txtTotalVisit, txtAvgAttend, cardViewText;
    private ArrayList<programModel> programArrayList;
    private String[] testingType;
    private Spinner spinnerQuestion;
    private BarChart mChart;
    private LineChart lineChart;
    ArrayList<DOPrograms> doPrograms;
    private CardView select_school_container;
    private ArrayList<DOVisitParamter> questionList;
    private ArrayList<DOSchools> schoolList;
    private ArrayAdapter<DOSchools> adapterSchools;
    /**
     * Stack column names for the bar chart, rebuilt by getOptionParameters. Their order sets both
     * the slot in each stacked entry that a value fills and the label shown for that slot.
     */
    ArrayList<String> languageLearning;
    ArrayList<String> mathLearning;
    /**
     * Comma-joined copies of the two column lists, built in cardDataChange.
     * getDataForLanguageLearning splits them back into stack labels, so they go stale if the lists
     * change without cardDataChange running.
     */
    StringBuilder columnsLang;
    StringBuilder columnsMath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report);

        context = this;
        // One DBHelper is shared by every method. Each caller opens it before querying and closes
        // it afterwards.
        dbHelper = new DBHelper(context);
        doPrograms = new ArrayList<>();
        questionList = new ArrayList<>();
        schoolList = new ArrayList<>();
        languageLearning = new ArrayList<>();
        mathLearning = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // load programs and select the first one
        dbHelper.open();
        // Programs must load before schools and questions, because both of those queries take the
        // selected program IDs from getSelectedValues.
        doPrograms = dbHelper.getPrograms();
        // Assumes at least one program row exists. With none, get(0) throws and the screen never
        // builds.
        DOPrograms selectProgram = doPrograms.get(0);
        selectProgram.setSelected(true);
        doPrograms.set(0, selectProgram);
        dbHelper.close();


        txtTotalSchool = findViewById(R.id.totSchool);
        txtTotalReach = findViewById(R.id.totReach);
        txtTotalFocus = findViewById(R.id.focus);
        txtTotalVisit = findViewById(R.id.totVisit);
        txtAvgAttend = findViewById(R.id.avgAttend);
        cardViewText = findViewById(R.id.cardViewText);
        spinnerQuestion = findViewById(R.id.choose_questions);
        select_school_container = findViewById(R.id.select_school_container);

        // These two strings are matched by exact text in cardDataChange, SchoolDataChange and
        // getDataForLanguageLearning. Changing their wording changes which query runs.
        testingType = new String[]{"Language Learning Level", "Maths Learning Level"};

        // load schools of the selected program and select the first one
        dbHelper.open();
        // Only index 0 was flagged above, so this is a single program ID, for example "3".
        String ids = getSelectedValues();
        schoolList = dbHelper.getSchools(ids);
        // As with programs, this needs the selected program to have at least one school, or get(0)
        // throws.
        DOSchools schools = schoolList.get(0);
        schools.setSelected(true);
        schoolList.set(0, schools);
        dbHelper.close();

        // The school popup allows more than one selection. Tapping toggles a flag, and the charts
        // refresh only when the popup is dismissed.
        select_school_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) MyReport.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup, null);

                schoolPopupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                schoolPopupListview = (ListView) popupView.findViewById(R.id.popupListview);
                // The adapter is built on each click from the current schoolList reference.
                // cardDataChange replaces that list with a new object, so reusing an older adapter
                // would show stale rows.
                final schoolAdapter sadapter = new schoolAdapter(getApplicationContext(), schoolList);
                schoolPopupListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                schoolPopupListview.setAdapter(sadapter);

                //getting width size of window
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                //set popupwindow width
                schoolPopupWindow.setWidth(width - 30);

                schoolPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Flips this school's flag rather than moving a single selection. Any
                        // number of schools can be flagged, whatever the ListView choice mode.
                        DOSchools prog = schoolList.get(position);
                        if (prog.getSelected()) {
                            prog.setSelected(false);
                        } else {
                            prog.setSelected(true);
                        }
                        schoolList.set(position, prog);
                        // Rebuilds the card caption from every flagged school name in list order.
                        // For example, flags on schools A and C give "A,C"; no flags give the
                        // prompt text.
                        String selectedProg = "";
                        for (int i = 0; i < schoolList.size(); i++) {

                            DOSchools p = schoolList.get(i);
                            if (p.getSelected()) {
                                if (selectedProg != "") {
                                    selectedProg += "," + p.getSchoolName();
                                } else {
                                    selectedProg = p.getSchoolName();
                                }
                            }

                        }
                        if (selectedProg == "") {
                            cardViewText.setText("Please Select School");
                        } else {
                            cardViewText.setText(selectedProg);
                        }
                        // The adapter draws each row's colour from the flags, so notifying it
                        // redraws the highlight.
                        sadapter.notifyDataSetChanged();
                    }
                });

                if (Build.VERSION.SDK_INT >= 21) {
                    schoolPopupWindow.setElevation(5.0f);
                }
                // A background drawable together with setOutsideTouchable lets a touch outside
                // close the popup. Closing is what triggers the refresh below.
                schoolPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                schoolPopupWindow.setOutsideTouchable(true);
                schoolPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Both charts are refetched once, when the popup closes, rather than after
                        // each toggle. SchoolDataChange redraws the bar chart and getLineChartData
                        // redraws the line chart.
                        SchoolDataChange();
                        getLineChartData();
                    }
                });
                schoolPopupWindow.showAsDropDown(v, 20, 0);
            }
        });

        dbHelper.open();
        // The first question is flagged so that getSelectedQuestion returns an ID and the line
        // chart has a question to plot. With no questions, nothing is flagged and getLineChartData
        // returns early.
        questionList = dbHelper.getQuestionData(getSelectedValues());
        if (questionList.size() > 0) {
            DOVisitParamter paramter = questionList.get(0);
            paramter.setIsSelected(true);
            questionList.set(0, paramter);
        }
        dbHelper.close();

        // CustomAdapter keeps this same questionList object. cardDataChange therefore clears and
        // refills it in place instead of assigning a new list.
        spinnerAdapter = new CustomAdapter(MyReport.this, 0, questionList);
        spinnerQuestion.setAdapter(spinnerAdapter);

        spinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moves the single question flag: it clears the one at the old index, then sets
                // the new one, so only one question is flagged. It then redraws the line chart for
                // that question.
                DOVisitParamter paramter = questionList.get(selectedQuestion);
                paramter.setIsSelected(false);
                questionList.set(selectedQuestion, paramter);
                selectedQuestion = position;
                DOVisitParamter paramter1 = questionList.get(position);
                paramter1.setIsSelected(true);
                questionList.set(position, paramter1);
                spinnerAdapter.notifyDataSetChanged();
                getLineChartData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fab1 = findViewById(R.id.img1);
        typeOfTesting = findViewById(R.id.img2);

        // Program popup. A pick moves the flag the same way the question spinner does. Dismissal,
        // with or without a pick, runs cardDataChange to reload schools, questions, counters and
        // the bar chart.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) MyReport.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup, null);

                popupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                popupListview = (ListView) popupView.findViewById(R.id.popupListview);
                final programAdapter adapter = new programAdapter(getApplicationContext(), doPrograms);
                popupListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                popupListview.setAdapter(adapter);

                popupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clears the flag at the old index before setting the new one, so
                        // getSelectedValues returns a single program ID.
                        DOPrograms schools1 = doPrograms.get(selectedProgram);
                        schools1.setSelected(false);
                        doPrograms.set(selectedProgram, schools1);
                        selectedProgram = position;
                        DOPrograms schools2 = doPrograms.get(position);
                        schools2.setSelected(true);
                        doPrograms.set(position, schools2);
                        adapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                    }
                });

                if (Build.VERSION.SDK_INT >= 21) {
                    popupWindow.setElevation(5.0f);
                }

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cardDataChange();
                    }
                });
                popupWindow.showAsDropDown(v, 10, 120);
            }
        });

        // Test type popup. A pick only records the index. The reload happens in the dismiss
        // listener through cardDataChange, which also resets the school and question selection.
        typeOfTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) MyReport.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup, null);

                popupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                popupListview = (ListView) popupView.findViewById(R.id.popupListview);

                // A plain ArrayAdapter over the two testingType strings. The highlight here comes
                // from the list selector, not from flags.
                ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.program_list_item, R.id.textProgram, testingType);
                popupListview.setAdapter(adapter);
                popupListview.setSelector(R.color.colorPrimary);
                popupListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                popupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d("item click", "clicked " + position);
                        testTypeReport = position;
                        popupWindow.dismiss();
                    }
                });

                if (Build.VERSION.SDK_INT >= 21) {
                    popupWindow.setElevation(5.0f);
                }

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cardDataChange();
                    }
                });
                popupWindow.showAsDropDown(v, 10, 30);

                final Handler mHandler = new Handler();

                // highlight the current test type once the popup is shown
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupListview.requestFocusFromTouch();
                        popupListview.setSelection(testTypeReport);
                    }
                }, 100);
            }
        });

        mChart = (BarChart) findViewById(R.id.chart1);
        lineChart = (LineChart) findViewById(R.id.linechart);

        // Chart styling runs first. displayLineChart fetches its own data, and cardDataChange then
        // builds the column lists and fills the bar chart; it also needs spinnerAdapter, created
        // above.
        displayBarChart();
        displayLineChart();
        cardDataChange();

    }

    /**
     * Sets the line chart's touch, zoom and axis style and loads its data through
     * getLineChartData. The right axis is hidden, so every series is drawn against the left axis
     * that getLineChartData configures. The 2500 ms animation sweeps the lines in along the x
     * axis.
     */
    public void displayLineChart() {

        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        // enable touch gestures
        lineChart.setTouchEnabled(true);
        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        getLineChartData();

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        lineChart.getAxisRight().setEnabled(false);

        lineChart.animateX(2500);
        lineChart.getLegend().setForm(Legend.LegendForm.LINE);
    }

    /**
     * Plots one line per key in the map returned by getLineChartData, labelled with that key. The
     * x value is the visit position and the y value is the position of the recorded answer among
     * the question's options. It returns without changing the chart when the program, school or
     * question ID string is empty.
     */
    private void getLineChartData() {
        String UID = getSelectedValues();
        String SID = getSelectedSchoolValues();
        String PID = getSelectedQuestion();

        if (UID.equals("") || SID.equals("") || PID.equals("")) {
            return;
        }

        dbHelper.open();
        final ArrayList<String> optionData = new ArrayList<>();
        optionData.addAll(dbHelper.getOptionData(PID));
        // The option list is reversed so that the last option from the query sits at y 0. For
        // example, options [A, B, C] become [C, B, A], so an answer of A is plotted at y 2.
        Collections.reverse(optionData);
        final HashMap<String, ArrayList<String>> data = new HashMap<>();
        data.putAll(dbHelper.getLineChartData(UID, SID, PID));
        dbHelper.close();

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The top of the axis equals the last option index. With 3 options the axis runs from 0 to
        // 2, and granularity keeps ticks at whole values so each tick maps to one option.
        leftAxis.setAxisMaximum(optionData.size() - 1);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values at or beyond the option count get a blank label instead of an index
                // lookup.
                if (optionData.size() <= value) {
                    return "";
                }
                return optionData.get((int) value);
            }
        });

        final XAxis xAxis = lineChart.getXAxis();

        // The label count comes from the length of whichever series the HashMap iterator yields
        // first. Forcing the count spaces exactly that many labels evenly across the axis.
        int visits = data.entrySet().iterator().next().getValue().size();
        xAxis.setLabelCount(visits, true);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.d("check value", "" + value);
                // The x value is truncated to an int and prefixed, so visit position 0 is labelled
                // "V0" and position 2 is labelled "V2".
                return "V" + ((int) value);
            }
        });

        ArrayList<ILineDataSet> dataSets = null;
        // Each school series takes palette colours from getColors, which cycles through five
        // shades. A sixth school therefore repeats the first school's line colour.
        int[] colors = getColors(data.size() + 1);
        dataSets = new ArrayList<ILineDataSet>();
        // When the first series has no visits, the chart keeps its previous data and nothing is
        // replaced.
        if (visits != 0) {
            int i = 0;
            for (Map.Entry<String, ArrayList<String>> entry : data.entrySet()) {
                LineDataSet set = null;

                String schoolID = entry.getKey();
                ArrayList<String> values = entry.getValue();
                ArrayList<Entry> yValues = new ArrayList<Entry>();

                // y value is the position of the answer among the options
                for (int j = 0; j < values.size(); j++) {
                    // The answer text is looked up in the reversed options. With [C, B, A], an
                    // answer of B gives y 1; an answer not in the list gives indexOf -1, below the
                    // axis minimum of 0.
                    yValues.add(new Entry(j, Float.parseFloat("" + optionData.indexOf(values.get(j)))));
                }

                set = new LineDataSet(yValues, schoolID);

                set.setAxisDependency(YAxis.AxisDependency.LEFT);
                set.setColor(colors[i]);
                set.setCircleColor(Color.BLACK);
                set.setLineWidth(2f);
                set.setCircleRadius(3f);
                set.setFillAlpha(65);
                // The fill and highlight colours read colors[i + 1], which is sized to hold one
                // more entry than there are school series.
                set.setFillColor(colors[i + 1]);
                set.setDrawValues(false);
                set.setHighLightColor(colors[i + 1]);
                set.setDrawCircleHole(false);

                i++;
                dataSets.add(set);
            }

            LineData lineData = new LineData(dataSets);
            lineData.setValueTextColor(Color.BLACK);
            lineData.setValueTextSize(9f);

            lineChart.setData(lineData);

            ((LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
        }
    }

    /**
     * Builds a two-series chart: "Average visit" from the "data" list returned by the one-argument
     * getLineChartData query, and "Last Visit" from five zero points on the right axis. Each
     * string in the "data" list is parsed as a float and placed at its list index.
     */
    private void setData() {

        String UID = getSelectedValues();

        float[] lastvisit = {0f, 0f, 0f, 0f, 0f};


        dbHelper.open();
        HashMap<String, ArrayList<String>> data = dbHelper.getLineChartData("3");
        ArrayList<String> visitOrders = data.get("data");
        ArrayList<String> questions = data.get("questionLabel");
        dbHelper.close();

        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<Entry> averageVisit = new ArrayList<Entry>();

        for (int i = 0; i < visitOrders.size(); i++) {
            Float val = Float.parseFloat(visitOrders.get(i));
            averageVisit.add(new Entry(i, val));
        }

        ArrayList<Entry> lastVisit = new ArrayList<Entry>();

        for (int i = 0; i < lastvisit.length; i++) {
            lastVisit.add(new Entry(i, lastvisit[i]));
        }

        // When the chart already holds data, the values of its first two sets are replaced in
        // place. Otherwise two new sets are created with their colours and styles.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {

            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set1.setValues(averageVisit);
            set2.setValues(lastVisit);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();

        } else {

            LineDataSet set1, set2;

            set1 = new LineDataSet(averageVisit, "Average visit");

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);

            // create a dataset and give it a type
            set2 = new LineDataSet(lastVisit, "Last Visit");
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(Color.RED);
            set2.setCircleColor(Color.BLACK);
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.RED);
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));

            // create a data object with the data sets
            LineData data1 = new LineData(set1, set2);
            data1.setValueTextColor(Color.BLACK);
            data1.setValueTextSize(9f);

            // set data
            lineChart.setData(data1);
        }
    }

    /**
     * Only styles the bar chart. Its data arrives later through getDataForLanguageLearning. The x
     * formatter maps value 1 to "Baseline", 2 to "Midline" and 3 to "Endline" by reading index
     * value minus 1.
     */
    public void displayBarChart() {
        final ArrayList<String> xLabel = new ArrayList<>();
        xLabel.add("Baseline");
        xLabel.add("Midline");
        xLabel.add("Endline");

        mChart.getDescription().setEnabled(false);

        // Values are drawn on bars only while fewer than 40 entries are visible.
        mChart.setMaxVisibleValueCount(40);

        mChart.setPinchZoom(true);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new MyAxisValueFormatter());
        leftAxis.setAxisMinimum(0f);

        mChart.getAxisRight().setEnabled(false);

        final XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole values, which the formatter needs because it
        // indexes xLabel by the truncated value.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(3);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.d("data", "" + value);
                return xLabel.get(((int) value) - 1);
            }
        });

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    /**
     * Full reload after a program or test type change. It rebuilds the column lists, school list,
     * question list, counter cards and bar chart, in that order. The column lists must be rebuilt
     * before the label strings are joined and before the bar chart reads them.
     */
    public void cardDataChange() {

        dbHelper.open();
        String UID = getSelectedValues();
        // The program ID string is passed as the parameter that picks the stack columns. For
        // example, "3" leaves "Story" out of languageLearning.
        getOptionParameters(UID);
        // schoolList is replaced and its first school preselected, so changing program discards
        // the previous school picks. An empty result leaves no school selected.
        schoolList = dbHelper.getSchools(UID);
        if (schoolList.size() > 0) {
            DOSchools schools = schoolList.get(0);
            schools.setSelected(true);
            schoolList.set(0, schools);
        }
        // The list is cleared and refilled in place because spinnerAdapter holds this same object.
        // The flagged first question comes from the first query and replaces index 0 of the list
        // loaded by the second query.
        questionList.clear();
        selectedQuestion = 0;
        ArrayList<DOVisitParamter> paramterArrayList = dbHelper.getQuestionData(UID);
        if (paramterArrayList.size() > 0) {
            DOVisitParamter paramter = paramterArrayList.get(0);
            paramter.setIsSelected(true);
            questionList.addAll(dbHelper.getQuestionData(UID));
            questionList.set(0, paramter);
        }

        spinnerAdapter.notifyDataSetChanged();
        // Moves the spinner to the first question without animation, matching selectedQuestion
        // being reset to 0.
        if (!questionList.isEmpty())
            spinnerQuestion.setSelection(0, false);

        // setting data for card view reports
        int schools1 = dbHelper.getTotalSchools(UID);
        txtTotalSchool.setText("" + schools1);
        int reach = dbHelper.getSchoolEnrollmentAllSchool(UID);
        txtTotalReach.setText("" + reach);
        int visits = dbHelper.getTotalVisits(UID);
        txtTotalVisit.setText("" + visits);
        int favSchools = dbHelper.getTotalFavSchools(UID);
        txtTotalFocus.setText("" + favSchools);
        int attendance = dbHelper.getAverageAttendance(UID);
        txtAvgAttend.setText(attendance + "%");

        // Joins the language columns with commas. For example, [Beginner, Letter, Word, Para]
        // becomes "Beginner,Letter,Word,Para", which is later split back into stack labels.
        columnsLang = new StringBuilder();
        if (languageLearning.size() != 0) {
            for(int i=0;i<languageLearning.size();i++){
                if(i==0){
                    columnsLang.append(languageLearning.get(i));
                }else{
                    columnsLang.append(","+languageLearning.get(i));
                }
            }
        }

        // Same join for the maths columns.
        columnsMath = new StringBuilder();
        if (mathLearning.size() != 0) {
            for(int i=0;i<mathLearning.size();i++){
                if(i==0){
                    columnsMath.append(mathLearning.get(i));
                }else{
                    columnsMath.append(","+mathLearning.get(i));
                }
            }
        }

        // Closes the helper before returning, since it was opened at the top of this method.
        if (testingType == null || testingType.length == 0) {
            dbHelper.close();
            return;
        }

        String test = testingType[testTypeReport];
        // The school selection comes from the list reloaded above, so after a program change only
        // its first school is included.
        String IDCluster = getSelectedSchoolValues();

        HashMap<String, HashMap> dataReport = new HashMap<>();

        // The exact text of the chosen test type picks the language or maths query for the same
        // program and school IDs.
        if (test.equals("Language Learning Level")) {
            dataReport = dbHelper.getBarChartTestData(UID, IDCluster);
        } else {
            dataReport = dbHelper.getBarChartMathData(UID, IDCluster);
        }
        getDataForLanguageLearning(dataReport);
        dbHelper.close();
    }

    /**
     * Refreshes only the bar chart for the current program and school flags. It does not reload
     * lists or counters, and it reuses the column lists and label strings from the last
     * cardDataChange.
     */
    public void SchoolDataChange() {
        String UID = getSelectedValues();
        String IDCluster = getSelectedSchoolValues();
        dbHelper.open();
        HashMap<String, HashMap> data = new HashMap<>();
        if (testingType[testTypeReport].equals("Language Learning Level")) {
            data = dbHelper.getBarChartTestData(UID, IDCluster);
        } else {
            data = dbHelper.getBarChartMathData(UID, IDCluster);
        }
        getDataForLanguageLearning(data);
        dbHelper.close();
    }

    /**
     * Joins the IDs of the flagged programs with commas, in list order. For example, flags on
     * programs with IDs 3 and 7 give "3,7". It returns "" when none is flagged, which
     * getLineChartData treats as nothing selected.
     */
    public String getSelectedValues() {
        String IDString = "";
        for (int i = 0; i < doPrograms.size(); i++) {
            DOPrograms p = doPrograms.get(i);
            if (p.isSelected()) {
                if (IDString.equals("")) {
                    IDString = p.getProgramID();
                } else {
                    IDString += "," + p.getProgramID();
                }
            }

        }
        return IDString;
    }

    /**
     * Same join over the flagged questions. The spinner logic keeps one question flagged, so this
     * is usually a single ID.
     */
    public String getSelectedQuestion() {
        String IDString = "";
        for (int i = 0; i < questionList.size(); i++) {
            DOVisitParamter p = questionList.get(i);
            if (p.getIsSelected()) {
                if (IDString.equals("")) {
                    IDString = p.getVisitParameterID();
                } else {
                    IDString += "," + p.getVisitParameterID();
                }
            }

        }
        return IDString;
    }

    /**
     * Same join over the flagged schools. The school popup allows several, for example "12,15".
     */
    public String getSelectedSchoolValues() {
        String IDString = "";
        for (int i = 0; i < schoolList.size(); i++) {
            DOSchools schools2 = schoolList.get(i);
            if (schools2.getSelected()) {
                if (IDString.equals("")) {
                    IDString = schools2.getSchoolID();
                } else {
                    IDString += "," + schools2.getSchoolID();
                }
            }
        }
        return IDString;
    }

    /**
     * Plain holder that pairs a program name with a boxed selection flag. getSelected returns null
     * until setSelected is called.
     */
    class programModel {
        String program;
        Boolean isSelected;

        public String getProgram() {
            return program;
        }

        public void setProgram(String program) {
            this.program = program;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Renders the program popup rows from the flags on the shared DOPrograms list. The flagged
     * program gets a colorPrimary background with white text. getItem and getItemId return
     * placeholders, so click handling works by position only.
     */
    class programAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<DOPrograms> doPrograms;

        public programAdapter(Context applicationContext, ArrayList<DOPrograms> doPrograms) {
            this.context = applicationContext;
            this.doPrograms = doPrograms;
            inflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public int getCount() {
            return doPrograms.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call instead of reusing the given view, so the
            // colours are always set from the current flags.
            view = inflater.inflate(R.layout.program_list_item, null);
            DOPrograms pm = doPrograms.get(i);
            TextView textView = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout layout = view.findViewById(R.id.parentLayout);
            textView.setText(pm.getProgramName());
            if (pm.isSelected()) {
                layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * Same rendering as programAdapter, but over the school list. More than one school row can be
     * highlighted, because the school popup toggles flags independently.
     */
    class schoolAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<DOSchools> doSchools;

        public schoolAdapter(Context applicationContext, ArrayList<DOSchools> doschools) {
            this.context = applicationContext;
            this.doSchools = doschools;
            inflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public int getCount() {
            return doSchools.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DOSchools schools = doSchools.get(i);
            view = inflater.inflate(R.layout.program_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout layout = view.findViewById(R.id.parentLayout);
            textView.setText(schools.getSchoolName());
            if (schools.getSelected()) {
                layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * Spinner adapter over DOVisitParamter objects, although the generic type says String. Both
     * the closed spinner and its dropdown rows go through getCustomView, so the flagged question
     * is highlighted in both. The resource ID passed to super is 0, and the overridden getView and
     * getDropDownView do the inflating.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        private MyReport activity;
        private ArrayList data;
        public Resources res;
        DOVisitParamter tempValues;
        LayoutInflater inflater;


        /*************  CustomAdapter Constructor *****************/
        public CustomAdapter(MyReport activitySpinner, int textViewResourceId, ArrayList objects) {
            super(activitySpinner, textViewResourceId, objects);

            /********** Take passed values **********/
            activity = activitySpinner;
            // data is the same list object the activity holds as questionList, so in-place changes
            // show up after notifyDataSetChanged.
            data = objects;

            /***********  Layout inflator to call external xml layout () **********************/
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        // This funtion called for each row ( Called data.size() times )
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            /********** Inflate program_list_item.xml file for each row ************/
            View row = inflater.inflate(R.layout.program_list_item, null);

            /***** Get each Model object from Arraylist ********/
            tempValues = null;
            // The raw list is cast to DOVisitParamter, so any other element type would throw here.
            tempValues = (DOVisitParamter) data.get(position);

            TextView label = (TextView) row.findViewById(R.id.textProgram);
            LinearLayout layout = row.findViewById(R.id.parentLayout);
            label.setText(tempValues.getParameterName());
            if (tempValues.getIsSelected()) {
                layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                label.setTextColor(Color.parseColor("#ffffff"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                label.setTextColor(Color.parseColor("#000000"));
            }

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View row = getCustomView(position, convertView, parent);
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getCustomView(position, convertView, parent);
            return row;
        }
    }

    /**
     * Returns an array of length SCHOOLCOUNT that cycles through a fixed five-colour palette. For
     * example, a count of 7 gives palette indexes 0, 1, 2, 3, 4, 0, 1.
     */
    private int[] getColors(int SCHOOLCOUNT) {

        int[] colors = new int[SCHOOLCOUNT];

        int[] vordiplom_colors = new int[5];

        vordiplom_colors[0] = ColorTemplate.rgb("#f48e83");
        vordiplom_colors[1] = ColorTemplate.rgb("#eddfce");
        vordiplom_colors[2] = ColorTemplate.rgb("#ffbb91");
        vordiplom_colors[3] = ColorTemplate.rgb("#ff7068");
        vordiplom_colors[4] = ColorTemplate.rgb("#68644a");

        // repeat the palette when more colors are requested than it holds
        for (int i = 0; i < colors.length; i++) {
            colors[i] = vordiplom_colors[i % vordiplom_colors.length];
        }

        return colors;
    }

    /**
     * Turns the query result into one stacked bar per key. The x value is the key parsed as an
     * int, and each slot is that school's value for the column at the same position in the active
     * column list. Columns missing from a school's map stay 0, and a null map gives all zeros.
     * Keys must be integer strings and values must be numeric strings, or the parse calls throw.
     */
    public void getDataForLanguageLearning(HashMap<String, HashMap> data) {

        String test = testingType[testTypeReport];

        ArrayList<BarEntry> values = new ArrayList<>();
        // An empty result leaves the previous bar data on the chart.
        if (data.size() == 0) {
            return;
        }

        for (Map.Entry<String, HashMap> entry : data.entrySet()) {
            String schoolID = entry.getKey();
            HashMap eachSchoolData = entry.getValue();
            float[] yvals = null;

            if (eachSchoolData != null) {
                int i = 0;

                if (test.equals("Language Learning Level")) {
                    yvals = new float[languageLearning.size()];
                } else {
                    yvals = new float[mathLearning.size()];
                }


                if (test.equals("Language Learning Level")) {
                    // Stack slots are filled by position in languageLearning, so each value
                    // lands under its own stack label.
                    for (i = 0; i < languageLearning.size(); i++) {
                        if (eachSchoolData.containsKey(languageLearning.get(i))) {
                            yvals[i] = Float.parseFloat((String) eachSchoolData.get(languageLearning.get(i)));
                        }
                    }
                } else {
                    for (i = 0; i < mathLearning.size(); i++) {
                        if (eachSchoolData.containsKey(mathLearning.get(i).toString())) {
                            yvals[i] = Float.parseFloat((String) eachSchoolData.get(mathLearning.get(i).toString()));
                        }
                    }
                }
            } else {
                if (test.equals("Language Learning Level")) {
                    yvals = new float[languageLearning.size()];
                    for (int j = 0; j < languageLearning.size(); j++) {
                        yvals[j] = 0;
                    }
                } else {
                    yvals = new float[mathLearning.size()];
                    for (int k = 0; k < mathLearning.size(); k++) {
                        yvals[k] = 0;
                    }
                }
            }

            // The key becomes the x position. For example, key "2" places the bar at x 2, which
            // the axis formatter labels "Midline".
            values.add(new BarEntry(Integer.parseInt(schoolID), yvals, null));
        }

        BarDataSet set1;
        set1 = new BarDataSet(values, "");
        set1.setDrawIcons(false);

        // The colour count and stack label count both equal the column count, so each stack slot
        // gets its own colour and legend entry.
        if (test.equals("Language Learning Level")) {
            set1.setColors(getColors(languageLearning.size()));
            set1.setStackLabels(columnsLang.toString().split(","));
        } else {
            set1.setColors(getColors(mathLearning.size()));
            set1.setStackLabels(columnsMath.toString().split(","));
        }


        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data1 = new BarData(dataSets);

        data1.setValueFormatter(new MyValueFormatter());
        data1.setValueTextColor(Color.WHITE);
        mChart.setData(data1);

        ((BarData) mChart.getData()).notifyDataChanged();
        mChart.notifyDataSetChanged();

        // setFitBars pads the x range by half a bar width, so the first and last bars are not
        // clipped.
        mChart.setFitBars(true);
        mChart.invalidate();
    }

    /**
     * Rebuilds both column lists from the ID string, comparing the whole string. A string such as
     * "3,7" matches none of the special cases. For example, "4" gives maths columns Beginner, One,
     * Ten, Addition, Subtraction and Division. "11" drops Story from language and leaves the maths
     * list empty, since "11" appears in none of the maths conditions.
     */
    public void getOptionParameters(String PID) {

        if (languageLearning != null) {
            languageLearning.clear();
        }

        languageLearning.add("Beginner");
        languageLearning.add("Letter");
        // Story is left out only for these IDs. Every other ID gets five language columns, with
        // Story third.
        if (!(PID.equals("3") || PID.equals("11") || PID.equals("13") ||
                PID.equals("16") || PID.equals("18") || PID.equals("20"))) {
            languageLearning.add("Story");
        }
        languageLearning.add("Word");
        languageLearning.add("Para");

        if (mathLearning != null) {
            mathLearning.clear();
        }
        if (!(PID.equals("11"))) {
            mathLearning.add("Beginner");
            mathLearning.add("One");
            mathLearning.add("Ten");
        }
        if (PID.equals("4") || PID.equals("14") || PID.equals("22") || PID.equals("21")) {
            mathLearning.add("Addition");
        }
        if (PID.equals("4") || PID.equals("5") || PID.equals("6") || PID.equals("10") ||
                PID.equals("14") || PID.equals("22") || PID.equals("21") || PID.equals("19")) {
            mathLearning.add("Subtraction");
        }
        if (PID.equals("4") || PID.equals("5") || PID.equals("6") || PID.equals("10") ||
                PID.equals("12") || PID.equals("14") || PID.equals("21") || PID.equals("19")) {
            mathLearning.add("Division");
        }
        // Hundred is appended last. For example, "22" gives Beginner, One, Ten, Addition,
        // Subtraction and Hundred, with no Division.
        if (PID.equals("1") || PID.equals("22")) {
            mathLearning.add("Hundred");
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
