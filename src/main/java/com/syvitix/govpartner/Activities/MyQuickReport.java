/*
 * Shows a per-school quick report for one program as a list, filtered by program, test type and
 * chosen language and math parameters. The program spinner drives getOptionParameters, which
 * rebuilds the two parameter lists. reload then joins the selected parameters into comma strings
 * and asks DBHelper for rows. The rows go into quickReportDataList, which ReportAdapter displays
 * directly. Header labels sort that same list in place, the two parameter popups change selections
 * and reload when closed, and tapping a row's cells opens other screens for that school. Every
 * database read is wrapped in its own open and close pair.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.QuickReport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity behind the quick report screen. Its listeners and inner adapters all work on the fields
 * declared below rather than on copies.
 */
public class MyQuickReport extends AppCompatActivity {
    private Toolbar toolbar;
    private Spinner test_type, lang_learning, math_learning, spinnerPrograms;
    private TextView language_learning_text, math_learning_text, tested_students, average_attendance, total_visit, mathText, langText;
    /**
     * Labels for the test type spinner. reload sends the selected label's text unchanged as the
     * test type.
     */
    private ArrayList<String> testType;
    private PopupWindow langPopupWindow, mathPopupWindow, mPopupWindow;
    private CardView selectLanguageLearning, selectMathLearning;
    /**
     * Language options for the current program, rebuilt by getOptionParameters. The same list
     * instance is handed to ParameterLangAdapter, so flags toggled here show in the popup after
     * notifyDataSetChanged.
     */
    private ArrayList<ModelLanguageParameter> languageLearning;
    /**
     * Math options for the current program. This list is shared with ParameterMathAdapter in the
     * same way, and it can be empty for some programs.
     */
    private ArrayList<ModelMathParameter> mathLearning;
    private ParameterLangAdapter langAdapter;
    private ParameterMathAdapter mathAdapter;
    private DBHelper dbHelper;
    private ListView langPopupListview, mathPopupListview;
    /**
     * Rows shown on screen. ReportAdapter holds this exact instance, so reload and the sort
     * handlers change it in place with clear, addAll and sort. Assigning a new list would leave
     * the list view showing the old one.
     */
    ArrayList<QuickReport> quickReportDataList;
    private ReportAdapter reportAdapter;
    private Context context;
    /**
     * Programs read once in onCreate. The program spinner's selected DOPrograms supplies the
     * ProgramID for every query on this screen.
     */
    private ArrayList<DOPrograms> doPrograms;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ImageView school_info;
    private ListView report_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quick_report);
        // Kept so that listeners and inner adapters can build intents and adapters without
        // reaching for the enclosing instance.
        context = this;
        dbHelper = new DBHelper(context);
        quickReportDataList = new ArrayList<>();
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        testType = new ArrayList<>();
        languageLearning = new ArrayList<>();
        mathLearning = new ArrayList<>();
        test_type = (Spinner) findViewById(R.id.test_type);
        selectLanguageLearning = (CardView) findViewById(R.id.select_language_container);
        selectMathLearning = (CardView) findViewById(R.id.select_math_container);
        spinnerPrograms = (Spinner) findViewById(R.id.choose_program);
        report_list = (ListView) findViewById(R.id.report_list);
        langText = (TextView) findViewById(R.id.languageText);
        mathText = (TextView) findViewById(R.id.mathText);
        school_info = (ImageView) findViewById(R.id.school_info);
        tested_students = (TextView) findViewById(R.id.tested_students);
        language_learning_text = (TextView) findViewById(R.id.language_learning_text);
        math_learning_text = (TextView) findViewById(R.id.math_learning_text);
        average_attendance = (TextView) findViewById(R.id.average_attendance);
        total_visit = (TextView) findViewById(R.id.total_visit);

        // Tooltip anchored above the tested-students label. It is shown every time the activity is
        // created, to hint that the column labels sort the rows.
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                .anchorView(tested_students)
                .text(" Click on label to sort")
                .textColor(Color.WHITE)
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(false)
                .build();
        tooltip.show();



        // The label's tag holds the direction the next click applies. "asc" sorts ascending and
        // flips the tag to "desc"; any other tag sorts descending and flips it back to "asc". The
        // four handlers that follow use the same pattern for their own columns.
        tested_students.setOnClickListener
                (

                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if(tested_students.getTag().toString().equals("asc"))
                                {
                                    // With no rows the tag is left as it is, so the first click
                                    // after data arrives still sorts in the direction the tag
                                    // shows.
                                    if(quickReportDataList.size() != 0)
                                    {
                                        tested_students.setTag("desc");
                                        Collections.sort(quickReportDataList, QuickReport.totalTestedAscComparator);
                                    }
                                }
                                else
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        tested_students.setTag("asc");
                                        Collections.sort(quickReportDataList, QuickReport.totalTestedDescComparator);
                                    }
                                }
                                // Sorting reorders the shared list in place, so notifying the
                                // adapter is enough to redraw the rows in their new order.
                                if(reportAdapter != null)
                                {
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
        // Same toggle as the tested-students label, here ordering rows with the language learning
        // comparators.
        language_learning_text.setOnClickListener
                (
                        new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        if(language_learning_text.getTag().toString().equals("asc"))
                                        {
                                            if(quickReportDataList.size() != 0)
                                            {
                                                language_learning_text.setTag("desc");
                                                Collections.sort(quickReportDataList, QuickReport.languageLearningAscComparator);
                                            }
                                        }
                                        else
                                        {
                                            if(quickReportDataList.size() != 0)
                                            {
                                                language_learning_text.setTag("asc");
                                                Collections.sort(quickReportDataList, QuickReport.languageLearningDescComparator);
                                            }
                                        }
                                        if(reportAdapter != null)
                                        {
                                            reportAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                );
        // Same toggle, ordering rows with the math learning comparators.
        math_learning_text.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if(math_learning_text.getTag().toString().equals("asc"))
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        math_learning_text.setTag("desc");
                                        Collections.sort(quickReportDataList, QuickReport.mathLearningAscComparator);
                                    }
                                }
                                else
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        math_learning_text.setTag("asc");
                                        Collections.sort(quickReportDataList, QuickReport.mathLearningDescComparator);
                                    }
                                }
                                if(reportAdapter != null)
                                {
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
        // Same toggle, ordering rows with the average attendance comparators.
        average_attendance.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if(average_attendance.getTag().toString().equals("asc"))
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        average_attendance.setTag("desc");
                                        Collections.sort(quickReportDataList, QuickReport.avgAttendanceAscComparator);
                                    }
                                }
                                else
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        average_attendance.setTag("asc");
                                        Collections.sort(quickReportDataList, QuickReport.avgAttendanceDescComparator);
                                    }
                                }
                                if(reportAdapter != null)
                                {
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
        // Same toggle, ordering rows with the total visit comparators.
        total_visit.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if(total_visit.getTag().toString().equals("asc"))
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        total_visit.setTag("desc");
                                        Collections.sort(quickReportDataList, QuickReport.totalVisitAscComparator);
                                    }
                                }
                                else
                                {
                                    if(quickReportDataList.size() != 0)
                                    {
                                        total_visit.setTag("asc");
                                        Collections.sort(quickReportDataList, QuickReport.totalVisitDescComparator);
                                    }
                                }
                                if(reportAdapter != null)
                                {
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );


        // Info icon handler: reads four totals for the selected program and shows them in a
        // full-width popup.
        school_info.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                Log.d("asdsa","o n click");
                                LayoutInflater inflater2 = getLayoutInflater();
                                View layout2 = inflater2.inflate(R.layout.school_summary,
                                        null);

                                TextView tot_school_added = (TextView) layout2.findViewById(R.id.tot_school_added);
                                TextView verified_schools = (TextView) layout2.findViewById(R.id.verified_schools);
                                TextView no_of_visits = (TextView) layout2.findViewById(R.id.no_of_visits);
                                TextView no_of_test = (TextView) layout2.findViewById(R.id.no_of_test);

                                // The database is opened only for these four counts and closed
                                // straight after. Each count uses the ProgramID of the program
                                // spinner's current item.
                                dbHelper.open();
                                String ProgramID = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
                                // Appending "" turns each count into a String before it reaches
                                // setText.
                                tot_school_added.setText(dbHelper.getTotalSchools(ProgramID) + "");
                                verified_schools.setText(dbHelper.getTotalSchoolsVerified(ProgramID) + "");
                                no_of_visits.setText(dbHelper.getTotalVisits(ProgramID) + "");
                                no_of_test.setText(dbHelper.getTotalTests(ProgramID) + "");
                                dbHelper.close();

                                mPopupWindow = new PopupWindow(layout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                // A background, outside-touchable and focusable are set together
                                // so that a tap outside the popup, or the back key, dismisses it.
                                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                mPopupWindow.setOutsideTouchable(true);
                                mPopupWindow.setFocusable(true);

                                // setElevation exists only from API 21, so older devices skip it.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    mPopupWindow.setElevation(5.0f);
                                }
                                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                mPopupWindow.showAsDropDown(v);

                            }
                        }
                );

        // The four fixed test types. Their display text is exactly what the report query receives.
        testType.add("BL");
        testType.add("ML");
        testType.add("EL");
        testType.add("%Improve");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, testType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        test_type.setAdapter(adapter);
        test_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both branches enable the two parameter selectors and reload. Every test type,
                // %Improve included, is therefore queried with the current language and math
                // choices.
                if (testType.get(position).equals("%Improve")) {
                    selectLanguageLearning.setEnabled(true);
                    selectMathLearning.setEnabled(true);
                    reload();
                } else {
                    selectLanguageLearning.setEnabled(true);
                    selectMathLearning.setEnabled(true);
                    reload();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Language selector. Each tap builds a new popup and adapter over the shared
        // languageLearning list.
        selectLanguageLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout;
                layout = layoutInflater.inflate(R.layout.popup, null);

                // The popup is given the card's width so the options line up under it.
                langPopupWindow = new PopupWindow(layout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                langPopupListview = (ListView) layout.findViewById(R.id.popupListview);

                langAdapter = new ParameterLangAdapter(getApplicationContext(), languageLearning);
                // Selection is tracked by each model's isSelected flag, not by the list view's
                // choice mode, so several parameters can be selected at once.
                langPopupListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                langPopupListview.setAdapter(langAdapter);
                langPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles the tapped parameter, then rescans the whole list to build the
                        // label. Example: with %Beg and %Word selected, name becomes "%Beg,%Word"
                        // and cnt is 2, so the label reads "2 selected".
                        ModelLanguageParameter p = languageLearning.get(position);
                        if (p.getSelected()) {
                            p.setSelected(false);
                        } else {
                            p.setSelected(true);
                        }
                        languageLearning.set(position, p);
                        String name = "";
                        int cnt = 0;
                        for (int i = 0; i < languageLearning.size(); i++) {
                            ModelLanguageParameter p1 = languageLearning.get(i);
                            if (p1.getSelected()) {
                                if (name.equals("")) {
                                    name = p1.getParameter();
                                } else {
                                    name = name + "," + p1.getParameter();
                                }
                                cnt++;
                            }
                        }

                        // Deselecting the last selected item reselects the first one. This keeps
                        // at least one language parameter selected, so reload always has a
                        // non-empty language filter.
                        if (cnt == 0) {
                            ModelLanguageParameter p1 = languageLearning.get(0);
                            p1.setSelected(true);
                            languageLearning.set(0, p1);
                            langText.setText(languageLearning.get(0).getParameter().toString());
                        } else {
                            if (cnt == 1) {
                                langText.setText(name);
                            } else {
                                langText.setText(cnt + " selected");
                            }
                        }
                        // Redraws the popup rows so the new highlight shows. The report itself is
                        // queried only when the popup is dismissed.
                        langAdapter.notifyDataSetChanged();
                    }
                });

                if (Build.VERSION.SDK_INT >= 21) {
                    langPopupWindow.setElevation(5.0f);
                }
                // Combined with outside-touchable, the background lets a tap outside the popup
                // dismiss it, which triggers the reload below.
                langPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                langPopupWindow.setOutsideTouchable(true);
                langPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Reloading on dismiss runs one query per popup session instead of one per
                        // toggle.
                        reload();
                    }
                });
                langPopupWindow.showAsDropDown(v, 0, 0);
            }
        });

        // Math selector. It mirrors the language selector over mathLearning, mathAdapter and
        // mathText.
        selectMathLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout;
                layout = layoutInflater.inflate(R.layout.popup, null);

                mathPopupWindow = new PopupWindow(layout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                mathPopupListview = (ListView) layout.findViewById(R.id.popupListview);

                mathAdapter = new ParameterMathAdapter(getApplicationContext(), mathLearning);
                mathPopupListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                mathPopupListview.setAdapter(mathAdapter);
                mathPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles the tapped math parameter and rebuilds the label the same way as
                        // the language popup. For example, one selected option %1-9 shows "%1-9".
                        ModelMathParameter p = mathLearning.get(position);
                        if (p.getSelected()) {
                            p.setSelected(false);
                        } else {
                            p.setSelected(true);
                        }
                        mathLearning.set(position, p);
                        String name = "";
                        int cnt = 0;
                        for (int i = 0; i < mathLearning.size(); i++) {
                            ModelMathParameter p1 = mathLearning.get(i);
                            if (p1.getSelected()) {
                                if (name.equals("")) {
                                    name = p1.getParameter();
                                } else {
                                    name = name + "," + p1.getParameter();
                                }
                                cnt++;
                            }
                        }

                        // Reselects the first math option when none is left selected. A tap needs
                        // at least one row, so this branch only runs when mathLearning is
                        // non-empty.
                        if (cnt == 0) {
                            ModelMathParameter p1 = mathLearning.get(0);
                            p1.setSelected(true);
                            mathLearning.set(0, p1);
                            mathText.setText(mathLearning.get(0).getParameter().toString());
                        } else {
                            if (cnt == 1) {
                                mathText.setText(name);
                            } else {
                                mathText.setText(cnt + " selected");
                            }
                        }
                        mathAdapter.notifyDataSetChanged();
                    }
                });

                if (Build.VERSION.SDK_INT >= 21) {
                    mathPopupWindow.setElevation(5.0f);
                }
                mathPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mathPopupWindow.setOutsideTouchable(true);
                mathPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        reload();
                    }
                });
                mathPopupWindow.showAsDropDown(v, 0, 0);
            }
        });
        // The database is opened only around the programs read. The selection listener opens its
        // own connection through reload when it runs later.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        adapterPrograms = new ArrayAdapter<DOPrograms>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // A program change rebuilds both option lists for that program and then reloads, because
        // earlier selections may not exist in the new lists.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DOPrograms pr = (DOPrograms) spinnerPrograms.getSelectedItem();
                getOptionParameters(pr.ProgramID);
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dbHelper.close();

        // First load. The parameter lists are still empty here, so getSelectedLanguage returns ""
        // and reload only clears the rows. Data appears once the program spinner's listener fills
        // the lists and reloads.
        reload();

        // The adapter is created after that first reload, which is why reload checks it for null.
        // It wraps quickReportDataList itself.
        reportAdapter = new ReportAdapter(quickReportDataList);
        report_list.setAdapter(reportAdapter);
    }

    /**
     * Rebuilds both option lists for a program ID compared as a string, leaves only the first
     * entry of each selected, and updates the two labels. For "4": language is
     * %Beg,%Letter,%Word,%Para,%Story and math is %Beg,%1-9,%10-99,%Add,%Sub,%Div. For "11": four
     * language options and no math. For "1": five language options and math
     * %Beg,%1-9,%10-99,%100-999.
     */
    public void getOptionParameters(String ProgramID) {
        // Clearing, rather than replacing, keeps the list instance already handed to a popup
        // adapter.
        languageLearning.clear();
        ModelLanguageParameter p1 = new ModelLanguageParameter();
        p1.setParameter("%Beg");
        p1.setSelected(true);
        languageLearning.add(p1);

        ModelLanguageParameter p2 = new ModelLanguageParameter();
        p2.setParameter("%Letter");
        p2.setSelected(false);
        languageLearning.add(p2);

        ModelLanguageParameter p3 = new ModelLanguageParameter();
        p3.setParameter("%Word");
        p3.setSelected(false);
        languageLearning.add(p3);

        ModelLanguageParameter p4 = new ModelLanguageParameter();
        p4.setParameter("%Para");
        p4.setSelected(false);
        languageLearning.add(p4);

        // The empty branch means the listed programs get no %Story option. Every other ID gets
        // five language options.
        if(ProgramID.equals("3") || ProgramID.equals("11") || ProgramID.equals("13") || ProgramID.equals("16") || ProgramID.equals("18") || ProgramID.equals("20")){

        }else{
            ModelLanguageParameter p5 = new ModelLanguageParameter();
            p5.setParameter("%Story");
            p5.setSelected(false);
            languageLearning.add(p5);
        }


        mathLearning.clear();
        // Program "11" skips the three base math options. It is absent from every later list too,
        // so its math list stays empty.
        if(ProgramID.equals("11")) { }
        else{
            ModelMathParameter m1 = new ModelMathParameter();
            m1.setParameter("%Beg");
            m1.setSelected(false);
            mathLearning.add(m1);

            ModelMathParameter m2 = new ModelMathParameter();
            m2.setParameter("%1-9");
            m2.setSelected(false);
            mathLearning.add(m2);

            ModelMathParameter m3 = new ModelMathParameter();
            m3.setParameter("%10-99");
            m3.setSelected(false);
            mathLearning.add(m3);
        }

        // The order of these appends fixes both the order of options in the popup and the order of
        // names in the comma-joined filter.
        if (ProgramID.equals("4") || ProgramID.equals("14") || ProgramID.equals("22") || ProgramID.equals("21")) {
            ModelMathParameter m4 = new ModelMathParameter();
            m4.setParameter("%Add");
            m4.setSelected(false);
            mathLearning.add(m4);
        }

        // %Sub goes to a larger set of programs than %Add. For example, "5" gets %Sub and %Div but
        // not %Add.
        if (ProgramID.equals("4") || ProgramID.equals("5") || ProgramID.equals("6") || ProgramID.equals("10") || ProgramID.equals("14") || ProgramID.equals("22") || ProgramID.equals("21") || ProgramID.equals("19")) {
            ModelMathParameter m5 = new ModelMathParameter();
            m5.setParameter("%Sub");
            m5.setSelected(false);
            mathLearning.add(m5);
        }

        // %Div adds "12" and leaves out "22", so "22" ends with %Add and %Sub but no %Div,
        // followed by %100-999.
        if (ProgramID.equals("4") || ProgramID.equals("5") || ProgramID.equals("6") || ProgramID.equals("10") || ProgramID.equals("12") || ProgramID.equals("14") || ProgramID.equals("21") || ProgramID.equals("19")) {
            ModelMathParameter m6 = new ModelMathParameter();
            m6.setParameter("%Div");
            m6.setSelected(false);
            mathLearning.add(m6);
        }

        if (ProgramID.equals("1") || ProgramID.equals("22")) {
            ModelMathParameter m7 = new ModelMathParameter();
            m7.setParameter("%100-999");
            m7.setSelected(false);
            mathLearning.add(m7);
        }

        // The language list always has at least four entries here, so get(0) exists. Selecting it
        // gives reload a non-empty language filter.
        ModelLanguageParameter ml = languageLearning.get(0);
        ml.setSelected(true);
        languageLearning.set(0, ml);
        langText.setText(languageLearning.get(0).getParameter().toString());


        // Some programs have no math parameters at all
        if (!mathLearning.isEmpty()) {
            // Selecting the first math option makes the math filter non-empty whenever the program
            // has any math options.
            ModelMathParameter mm = mathLearning.get(0);
            mm.setSelected(true);
            mathLearning.set(0, mm);
            mathText.setText(mathLearning.get(0).getParameter().toString());
        }
    }

    /**
     * Joins the selected language parameters with commas in list order, for example "%Beg,%Word".
     * It returns "" when nothing is selected, and reload treats that as no data.
     */
    public String getSelectedLanguage() {
        String selectedlang = "";
        for (int i = 0; i < languageLearning.size(); i++) {
            if (languageLearning.get(i).getSelected()) {
                if (selectedlang.equals("")) {
                    selectedlang = languageLearning.get(i).getParameter().toString();
                } else {
                    selectedlang = selectedlang + "," + languageLearning.get(i).getParameter().toString();
                }
            }
        }
        return selectedlang;
    }

    /**
     * Same join for math. It returns "" for a program whose math list is empty.
     */
    public String getSelectedMath() {
        String selectedmath = "";
        for (int i = 0; i < mathLearning.size(); i++) {
            if (mathLearning.get(i).getSelected()) {
                if (selectedmath.equals("")) {
                    selectedmath = mathLearning.get(i).getParameter().toString();
                } else {
                    selectedmath = selectedmath + "," + mathLearning.get(i).getParameter().toString();
                }
            }
        }
        return selectedmath;
    }

    /**
     * Replaces the shared report rows for the selected program, test type and parameter sets. Rows
     * load only when at least one language and one math parameter are selected. Otherwise the
     * rows are cleared, so a program whose math list is empty, such as "11", shows no rows.
     */
    public void reload(){
        // The connection stays open for the whole method and is closed at the end, even when no
        // query runs.
        dbHelper.open();
        DOPrograms prog = (DOPrograms) spinnerPrograms.getSelectedItem();
        String program = prog.ProgramID;
        String testtype = test_type.getSelectedItem().toString();
        String language = getSelectedLanguage();
        String math = getSelectedMath();
        quickReportDataList.clear();
        if (!language.equals("") && !math.equals("")) {
            // The filters travel as the comma-joined strings built above, alongside the program ID
            // and the test type label.
            quickReportDataList.addAll(dbHelper.getQuickReportData(program, testtype, language, math));
        }
        // The first call comes from onCreate before the adapter exists. Later calls refresh the
        // list view, which reads the same list instance.
        if (reportAdapter != null) {
            reportAdapter.notifyDataSetChanged();
        }
        dbHelper.close();
    }

    /**
     * Popup adapter for language options, reading the shared list directly. The click handler
     * reads languageLearning by position, so it does not rely on getItem or getItemId.
     */
    class ParameterLangAdapter extends BaseAdapter {
        Context context;
        ArrayList<ModelLanguageParameter> listDetails;
        LayoutInflater inflater;

        public ParameterLangAdapter(Context context, ArrayList<ModelLanguageParameter> languageLearning) {
            this.context = context;
            this.listDetails = languageLearning;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listDetails.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and colours it from the model's flag. Selected rows
            // get the primary colour with white text; the rest get white with black text.
            ModelLanguageParameter p = listDetails.get(position);
            View view = inflater.inflate(R.layout.program_list_item, null);
            TextView text = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            text.setText(p.getParameter());
            if (p.getSelected()) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                text.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                text.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * Popup adapter for math options. It works the same way over the shared mathLearning list.
     */
    class ParameterMathAdapter extends BaseAdapter {
        Context context;
        ArrayList<ModelMathParameter> listDetails;
        LayoutInflater inflater;

        public ParameterMathAdapter(Context context, ArrayList<ModelMathParameter> mathLearning) {
            this.context = context;
            this.listDetails = mathLearning;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listDetails.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row each time and highlights it from isSelected, matching the language
            // adapter's colours.
            ModelMathParameter p = listDetails.get(position);
            View view = inflater.inflate(R.layout.program_list_item, null);
            TextView text = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            text.setText(p.getParameter());
            if (p.getSelected()) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                text.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                text.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * Adapter for report rows. It keeps the list passed in, so its count and contents follow every
     * reload and sort.
     */
    private class ReportAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial empty list with the shared report list.
         */
        ArrayList<QuickReport> quickReportData = new ArrayList<>();
        private LayoutInflater layoutInflater = null;

        public ReportAdapter(ArrayList<QuickReport> reportList) {
            quickReportData = reportList;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View holder. It is filled and stored in the tag only when a new row is inflated;
            // recycled rows take the holder from their tag, and the fresh one is dropped.
            QReportView q_reportViewholder = new QReportView();
            final QuickReport qs = quickReportData.get(position);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.quick_report_item, null);
                q_reportViewholder.tvSchoonName = (TextView) convertView.findViewById(R.id.schoolName);
                q_reportViewholder.tvTotalTested = (TextView) convertView.findViewById(R.id.report_total_tested);
                q_reportViewholder.tvLanguageLearning = (TextView) convertView.findViewById(R.id.report_language_learning);
                q_reportViewholder.tvMathLearning = (TextView) convertView.findViewById(R.id.report_math_learning);
                q_reportViewholder.tvAvergageAttendace = (TextView) convertView.findViewById(R.id.report_average_attendance);
                q_reportViewholder.tvTotalVisit = (TextView) convertView.findViewById(R.id.report_total_visit);
                convertView.setTag(q_reportViewholder);
            } else {
                q_reportViewholder = (QReportView) convertView.getTag();
            }
            // Title line: name, then " - " and the code, then " : " and the last visit date only
            // when the date is not the empty string. Example: name Alpha, code 101 and an empty
            // date give "Alpha - 101".
            q_reportViewholder.tvSchoonName.setText(qs.getSchoolName() + " - " + qs.getSchoolCode() + ("".equals(qs.getLastVisitDate()) ? "" : " : " + qs.getLastVisitDate()));
            q_reportViewholder.tvTotalTested.setText(qs.getTotalTested());
            q_reportViewholder.tvLanguageLearning.setText(qs.getLanguageLearninig());
            q_reportViewholder.tvMathLearning.setText(qs.getMathLearning());
            q_reportViewholder.tvAvergageAttendace.setText(qs.getAverageAttendance());
            q_reportViewholder.tvTotalVisit.setText(qs.getTotalVisit());

            // Listeners are set on every bind because a recycled row can show a different
            // QuickReport. Each closure captures the qs for this position.
            q_reportViewholder.tvSchoonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the school name opens HomePage with no extras.
                    Intent i = new Intent(context, HomePage.class);
                    startActivity(i);
                }
            });

            // The tested, language, math and attendance cells each open TestPage with this row's
            // SchoolProgramID and ProgramID extras, using the same request code.
            q_reportViewholder.tvTotalTested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TestPage.class);
                    intent.putExtra("SchoolProgramID", qs.getSchoolProgramId());
                    intent.putExtra("ProgramID", qs.getProgramId());
                    startActivityForResult(intent, 666);
                }
            });

            q_reportViewholder.tvLanguageLearning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TestPage.class);
                    intent.putExtra("SchoolProgramID", qs.getSchoolProgramId());
                    intent.putExtra("ProgramID", qs.getProgramId());
                    startActivityForResult(intent, 666);
                }
            });

            q_reportViewholder.tvMathLearning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TestPage.class);
                    intent.putExtra("SchoolProgramID", qs.getSchoolProgramId());
                    intent.putExtra("ProgramID", qs.getProgramId());
                    startActivityForResult(intent, 666);
                }
            });

            q_reportViewholder.tvAvergageAttendace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TestPage.class);
                    intent.putExtra("SchoolProgramID", qs.getSchoolProgramId());
                    intent.putExtra("ProgramID", qs.getProgramId());
                    startActivityForResult(intent, 666);
                }
            });

            q_reportViewholder.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the visit cell opens VisitPage instead. It passes the same two extras
                    // and the same request code.
                    Intent intent = new Intent(context, VisitPage.class);
                    intent.putExtra("SchoolProgramID", qs.getSchoolProgramId());
                    intent.putExtra("ProgramID", qs.getProgramId());
                    startActivityForResult(intent, 666);
                }
            });
            return convertView;
        }

        /**
         * Holds the six text views of one report row so a recycled row skips the findViewById
         * lookups.
         */
        class QReportView {
            TextView tvSchoonName, tvTotalTested, tvLanguageLearning, tvMathLearning, tvAvergageAttendace, tvTotalVisit;
        }
    }

    /**
     * Option model for the language popup. isSelected starts false, and getSelected returns the
     * boxed Boolean.
     */
    public class ModelLanguageParameter {
        String parameter;
        Boolean isSelected = false;

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Option model for the math popup, with the same shape and defaults as the language model.
     */
    public class ModelMathParameter {
        String parameter;
        Boolean isSelected = false;

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button. Every item, including home, is then
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
