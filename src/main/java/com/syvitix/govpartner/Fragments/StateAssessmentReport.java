/*
 * Shows state-level assessment results for a chosen program as a list of locations, with filters
 * for test type and for language and math learning levels. The program spinner feeds
 * getOptionParameters, which rebuilds the two parameter lists and preselects the last entry of
 * each. The test type spinner and the two popup pickers change the filters, and reload turns the
 * current selections into a GetAssessmentResults task. That task posts the filters to the
 * assessment results endpoint off the main thread, parses the JSON rows into QuickReport objects
 * and hands them to ReportAdapter. Tapping a row opens DistrictAssessmentReport with that row's
 * location and the same filters, and the info icon shows summary counts read from the local
 * database. The language and math lists are fields shared by the pickers, their adapters and the
 * selection getters, so they are built before the first request reads them.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Activities.AssessmentReport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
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
 * Fields hold the views found in onCreateView, the parameter lists shared with the popups, and the
 * popup windows. progressDialog is shared with GetAssessmentResults, whose onPreExecute replaces
 * it on every request.
 */
public class StateAssessmentReport extends Fragment {
    private Spinner spinnerPrograms, test_type;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayList<DOPrograms> doPrograms;
    private DBHelper dbHelper;
    private Toolbar toolbar;
    private ListView report_list;
    private TextView langText, mathText, tested_students, language_learning_text, math_learning_text, average_attendance, total_visit;
    private CardView selectLanguageLearning, selectMathLearning;
    ArrayList<QuickReport> quickReportDataList;
    private ArrayList<String> testType;
    private ArrayList<ModelLanguageParameter> languageLearning;
    private ArrayList<ModelMathParameter> mathLearning;
    private PopupWindow mPopupWindow, langPopupWindow, mathPopupWindow;
    private ListView langPopupListview, mathPopupListview;
    private ParameterLangAdapter langAdapter;
    private ParameterMathAdapter mathAdapter;
    private ReportAdapter reportAdapter;
    private boolean firstCall = true;
    private ImageView school_info;
    ProgressDialog progressDialog;


    /**
     * Builds the whole screen: finds the views, wires the info popup, both parameter pickers and
     * both spinners, and on the first creation of this view sends one request with the default
     * filters. The program spinner is filled from the local database before its selected item is
     * read below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AssessmentReport) getActivity()).setActionBarTitle("Assessment Report (state)");
        final View view = inflater.inflate(R.layout.fragment_main_assessment_report, container, false);

        dbHelper = new DBHelper(getActivity());
        quickReportDataList = new ArrayList<>();

        testType = new ArrayList<>();
        languageLearning = new ArrayList<>();
        mathLearning = new ArrayList<>();
        test_type = view.findViewById(R.id.test_type);
        selectLanguageLearning = view.findViewById(R.id.select_language_container);
        selectMathLearning = view.findViewById(R.id.select_math_container);
        spinnerPrograms = view.findViewById(R.id.choose_program);
        report_list = view.findViewById(R.id.report_list);
        langText = view.findViewById(R.id.languageText);
        mathText = view.findViewById(R.id.mathText);
        school_info = view.findViewById(R.id.school_info);
        tested_students = view.findViewById(R.id.tested_students);
        language_learning_text = view.findViewById(R.id.language_learning_text);
        math_learning_text = view.findViewById(R.id.math_learning_text);
        average_attendance = view.findViewById(R.id.average_attendance);
        total_visit = view.findViewById(R.id.total_visit);

        school_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchorView) {
                // Counts for the popup are read synchronously from the local database for the
                // program currently selected in the spinner, between open and close of the shared
                // helper.
                LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
                final View popupView = inflater.inflate(R.layout.school_summary, null);
                final TextView tot_school_added = popupView.findViewById(R.id.tot_school_added);
                final TextView verified_schools = popupView.findViewById(R.id.verified_schools);
                final TextView no_of_visits = popupView.findViewById(R.id.no_of_visits);
                final TextView no_of_test = popupView.findViewById(R.id.no_of_test);
                dbHelper.open();
                DOPrograms doPrograms = (DOPrograms)  spinnerPrograms.getSelectedItem();
                String program_id = doPrograms.ProgramID;
                tot_school_added.setText(dbHelper.getTotalSchools(program_id)+"");
                verified_schools.setText(dbHelper.getTotalSchoolsVerified(program_id)+"");
                no_of_visits.setText(dbHelper.getTotalVisits(program_id)+"");
                no_of_test.setText(dbHelper.getTotalTests(program_id)+"");
                dbHelper.close();
                // Full width and as tall as its content. A background drawable together with
                // outside-touch and focus lets a tap outside the popup or the back key close it.
                mPopupWindow = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // Set an elevation value for popup window
                // Call requires API level 21
                if(Build.VERSION.SDK_INT>=21){
                    mPopupWindow.setElevation(5.0f);
                }
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                mPopupWindow.showAsDropDown(anchorView);
            }
        });

        // Test type labels; the spinner starts on the first one, B/L, so the initial request uses
        // it. These strings are sent to the server unchanged as test_type.
        testType.add("B/L");
        testType.add("M/L");
        testType.add("E/L");
        testType.add("%Improve");

        // Opens a dropdown under the language card listing languageLearning. Taps only toggle
        // flags and relabel the card; the request waits until the popup closes, when the dismiss
        // listener calls reload, so several toggles cost one request.
        selectLanguageLearning.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View anchorView) {
                // inflate the custom popup layout
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.popup,null);
                // initialize a pop up window type
                langPopupWindow = new PopupWindow(popupView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                // populate the list view with data
                langPopupListview = popupView.findViewById(R.id.popupListview);
                // The adapter holds the same languageLearning list object, so flag changes made in
                // the click handler show after notifyDataSetChanged. The list's choice mode is
                // single, but the multi-selection the user sees comes from each model's flag,
                // which the adapter paints.
                langAdapter = new ParameterLangAdapter(getActivity().getApplicationContext(), languageLearning);
                langPopupListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                langPopupListview.setAdapter(langAdapter);
                langPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles the tapped entry, then rebuilds the card label from all selected
                        // entries in list order.
                        ModelLanguageParameter modelLanguageParameter = languageLearning.get(position);

                        if (modelLanguageParameter.getSelected() == true) {
                            modelLanguageParameter.setSelected(false);
                        } else {
                            modelLanguageParameter.setSelected(true);
                        }

                        languageLearning.set(position, modelLanguageParameter);

                        int flag = 0;
                        String langText = "";

                        // Example: with %Beg and %Word selected, langText becomes "%Beg,%Word" and
                        // flag is 2, so the card shows "2 selected"; with only %Word selected it
                        // shows "%Word".
                        for (int i = 0; i < languageLearning.size(); i++) {
                            ModelLanguageParameter modelLanguageParameter1 = languageLearning.get(i);
                            if (modelLanguageParameter1.getSelected() == true) {
                                if (langText.equals("")) {
                                    langText = modelLanguageParameter1.getParameter();
                                } else {
                                    langText = langText + "," + modelLanguageParameter1.getParameter();
                                }
                                flag++;
                            }
                        }

                        // Deselecting the only selected entry cannot leave nothing selected: the
                        // first entry is selected again, so getSelectedLanguage does not return
                        // empty after a tap.
                        if (flag == 0) {
                            ModelLanguageParameter modelLanguageParameter1 = languageLearning.get(0);
                            modelLanguageParameter1.setSelected(true);
                            languageLearning.set(0, modelLanguageParameter1);
                            StateAssessmentReport.this.langText.setText(languageLearning.get(0).getParameter().toString());
                        } else if (flag == 1) {
                            StateAssessmentReport.this.langText.setText(langText);
                        } else if (flag > 1) {
                            StateAssessmentReport.this.langText.setText(flag + " selected");
                        }
                        langAdapter.notifyDataSetChanged();
                    }
                });

                if(Build.VERSION.SDK_INT>=21){
                    langPopupWindow.setElevation(5.0f);
                }
                // Background plus outside touch lets a tap outside dismiss the popup, which
                // triggers the reload below.
                langPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                langPopupWindow.setOutsideTouchable(true);
                langPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss(){
                        reload();
                    }
                });

                langPopupWindow.showAsDropDown(anchorView, 0, 0);;
            }
        });

        // Mirror of the language picker for mathLearning, with the same toggle, label and
        // at-least-one rules and the same reload on dismiss.
        selectMathLearning.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View anchorView) {
                // inflate the custom popup layout
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.popup,null);
                // initialize a pop up window type
                mathPopupWindow = new PopupWindow(popupView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                // populate the list view with data
                mathPopupListview = popupView.findViewById(R.id.popupListview);
                mathAdapter = new ParameterMathAdapter(getActivity().getApplicationContext(), mathLearning);
                mathPopupListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                mathPopupListview.setAdapter(mathAdapter);
                mathPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ModelMathParameter modelMathParameter = mathLearning.get(position);

                        if (modelMathParameter.getSelected() == true) {
                            modelMathParameter.setSelected(false);
                        } else {
                            modelMathParameter.setSelected(true);
                        }

                        mathLearning.set(position, modelMathParameter);

                        int flag = 0;
                        String mathText = "";

                        for (int i = 0; i < mathLearning.size(); i++) {
                            ModelMathParameter modelMathParameter1 = mathLearning.get(i);
                            if (modelMathParameter1.getSelected() == true) {
                                if (mathText.equals("")) {
                                    mathText = modelMathParameter1.getParameter();
                                } else {
                                    mathText = mathText + "," + modelMathParameter1.getParameter();
                                }
                                flag++;
                            }
                        }

                        // As for language, an empty selection reselects the first entry. A tap
                        // needs a visible row, so mathLearning holds at least one entry whenever
                        // this runs.
                        if (flag == 0) {
                            ModelMathParameter modelMathParameter1 = mathLearning.get(0);
                            modelMathParameter1.setSelected(true);
                            mathLearning.set(0, modelMathParameter1);
                            StateAssessmentReport.this.mathText.setText(mathLearning.get(0).getParameter().toString());
                        } else if (flag == 1) {
                            StateAssessmentReport.this.mathText.setText(mathText);
                        } else if (flag > 1) {
                            StateAssessmentReport.this.mathText.setText(flag + " selected");
                        }
                        mathAdapter.notifyDataSetChanged();
                    }
                });

                if(Build.VERSION.SDK_INT>=21){
                    mathPopupWindow.setElevation(5.0f);
                }
                mathPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mathPopupWindow.setOutsideTouchable(true);
                mathPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss(){
                        reload();
                    }
                });

                mathPopupWindow.showAsDropDown(anchorView, 0, 0);;
            }
        });

        // The program list is loaded once per view creation. setSelection(0, false) picks the
        // first program before the listener is attached.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        adapterPrograms = new ArrayAdapter<DOPrograms>(getActivity(), android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        spinnerPrograms.setSelection(0,false);
        // A program change rebuilds both parameter lists, which drops the user's earlier language
        // and math choices and preselects the defaults, then requests fresh results.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getOptionParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dbHelper.close();

        // The closed spinner uses the simple item layout, the open list the dropdown layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, testType);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        test_type.setAdapter(dataAdapter);
        // One listener instance serves as both touch and selection listener so both share its
        // userSelect flag; selection events not preceded by a touch are ignored.
        StateAssessmentReport.SpinnerInteractionListener listener = new StateAssessmentReport.SpinnerInteractionListener();
        test_type.setOnTouchListener(listener);
        test_type.setOnItemSelectedListener(listener);

        // firstCall is a field on the fragment instance; onDestroyView sets it again, so a
        // recreated view, e.g. on returning from the back stack, also sends the initial request.
        if (firstCall) {
            // The option lists are built for the selected program here. The request below sends
            // the language and math selections.
            String program_id = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
            getOptionParameters(program_id);
            String testTypeStr = test_type.getSelectedItem().toString();
            String language = getSelectedLanguage();
            // Unlike reload, no fallback is substituted here when both selections are empty,
            // though after getOptionParameters the language selection always holds one entry.
            GetAssessmentResults getAssessmentResults = new GetAssessmentResults(getActivity(), program_id, testTypeStr, language, getSelectedMath());
            getAssessmentResults.execute();
            firstCall = false;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstCall = true;
    }

    /**
     * Rebuilds both lists for the given program id, resets every selection, then writes the
     * default labels to the two cards. Each entry carries a short label for display and a value
     * that is sent to the server. The language list always gets the four base entries, so it is
     * never empty; the math list can end up empty.
     */
    public void getOptionParameters(String program_id) {
        languageLearning.clear();

        ModelLanguageParameter m1 = new ModelLanguageParameter();
        m1.setParameter("%Beg");
        m1.setParameterValue("beginner");
        m1.setSelected(false);
        languageLearning.add(m1);

        ModelLanguageParameter m2 = new ModelLanguageParameter();
        m2.setParameter("%Letter");
        m2.setParameterValue("letter");
        m2.setSelected(false);
        languageLearning.add(m2);

        ModelLanguageParameter m3 = new ModelLanguageParameter();
        m3.setParameter("%Word");
        m3.setParameterValue("word");
        m3.setSelected(false);
        languageLearning.add(m3);

        ModelLanguageParameter m4 = new ModelLanguageParameter();
        m4.setParameter("%Para");
        m4.setParameterValue("para");
        m4.setSelected(false);
        languageLearning.add(m4);

        // %Story is added for every program except ids 3, 11, 13, 16, 18 and 20.
        if (!program_id.equals("3") && !program_id.equals("11") && !program_id.equals("13") && !program_id.equals("16")&& !program_id.equals("18") && !program_id.equals("20")) {
            ModelLanguageParameter m5 = new ModelLanguageParameter();
            m5.setParameter("%Story");
            m5.setParameterValue("story");
            m5.setSelected(false);
            languageLearning.add(m5);
        }

        mathLearning.clear();

        // Program 11 gets none of the base math entries; since 11 also matches none of the
        // conditions below, its math list stays empty.
        if (!program_id.equals("11")) {
            ModelMathParameter m6 = new ModelMathParameter();
            m6.setParameter("%Beg");
            m6.setParameterValue("beginner");
            m6.setSelected(false);
            mathLearning.add(m6);

            ModelMathParameter m7 = new ModelMathParameter();
            m7.setParameter("%1-9");
            m7.setParameterValue("1-9");
            m7.setSelected(false);
            mathLearning.add(m7);

            ModelMathParameter m8 = new ModelMathParameter();
            m8.setParameter("%10-99");
            m8.setParameterValue("10-99");
            m8.setSelected(false);
            mathLearning.add(m8);
        }

        // Further math entries depend on the program id. Example for id 4: %Beg, %1-9, %10-99,
        // %Add, %Sub, %Div. For id 1: %Beg, %1-9, %10-99, %100-999.
        if (program_id.equals("4") || program_id.equals("14") || program_id.equals("22") || program_id.equals("21")) {
            ModelMathParameter m9 = new ModelMathParameter();
            m9.setParameter("%Add");
            m9.setParameterValue("addition");
            m9.setSelected(false);
            mathLearning.add(m9);
        }

        if (program_id.equals("4") || program_id.equals("5") || program_id.equals("6") || program_id.equals("10") || program_id.equals("14") || program_id.equals("22") || program_id.equals("21") || program_id.equals("19")) {
            ModelMathParameter m10 = new ModelMathParameter();
            m10.setParameter("%Sub");
            m10.setParameterValue("subtraction");
            m10.setSelected(false);
            mathLearning.add(m10);
        }

        if (program_id.equals("4") || program_id.equals("5") || program_id.equals("6") || program_id.equals("10") || program_id.equals("12") || program_id.equals("14") || program_id.equals("21") || program_id.equals("19")) {
            ModelMathParameter m11 = new ModelMathParameter();
            m11.setParameter("%Div");
            m11.setParameterValue("division");
            m11.setSelected(false);
            mathLearning.add(m11);
        }

        if (program_id.equals("1") || program_id.equals("22")) {
            ModelMathParameter m12 = new ModelMathParameter();
            m12.setParameter("%100-999");
            m12.setParameterValue("100-999");
            m12.setSelected(false);
            mathLearning.add(m12);
        }

        // The last entry of each list becomes the default selection. Example: id 4 preselects
        // %Story and %Div; id 11 preselects %Para and leaves the math card blank. Reading the last
        // language entry works because that list always has at least four entries.
        ModelLanguageParameter modelLanguageParameter1 = languageLearning.get(languageLearning.size() - 1);
        modelLanguageParameter1.setSelected(true);
        languageLearning.set(languageLearning.size() - 1, modelLanguageParameter1);
        langText.setText(languageLearning.get(languageLearning.size() - 1).getParameter().toString());

        // Only the math list can be empty here, so only it needs this check.
        if (!mathLearning.isEmpty()) {
            ModelMathParameter modelMathParameter1 = mathLearning.get(mathLearning.size() - 1);
            modelMathParameter1.setSelected(true);
            mathLearning.set(mathLearning.size() - 1, modelMathParameter1);
            mathText.setText(mathLearning.get(mathLearning.size() - 1).getParameter().toString());
        } else {
            mathText.setText("");
        }
    }

    /**
     * One row of the language picker. parameter is the label shown on the card and in the popup;
     * parameterValue is what getSelectedLanguage joins into the request. isSelected is a boxed
     * Boolean that starts false, and the == true comparisons elsewhere unbox it.
     */
    public class ModelLanguageParameter {
        Boolean isSelected = false;
        String parameter;
        String parameterValue;

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public String getParameterValue() {
            return parameterValue;
        }

        public void setParameterValue(String parameterValue) {
            this.parameterValue = parameterValue;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Same shape as ModelLanguageParameter for the math picker; its parameterValue feeds
     * getSelectedMath.
     */
    public class ModelMathParameter {
        Boolean isSelected = false;
        String parameter;
        String parameterValue;

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public Boolean getSelected() {
            return isSelected;
        }

        public String getParameterValue() {
            return parameterValue;
        }

        public void setParameterValue(String parameterValue) {
            this.parameterValue = parameterValue;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Adapter for the language popup; getView reads the shared list directly by position.
     */
    class ParameterLangAdapter extends BaseAdapter {
        ArrayList<StateAssessmentReport.ModelLanguageParameter> listDetails;
        Context context;
        LayoutInflater inflater;

        public ParameterLangAdapter(Context context, ArrayList<StateAssessmentReport.ModelLanguageParameter> listDetails) {
            this.context = context;
            this.listDetails = listDetails;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listDetails.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call instead of reusing the passed view, so each row's
         * colors are set from scratch: selected rows get the primary color with white text, others
         * white with black text.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            StateAssessmentReport.ModelLanguageParameter modelLanguageParameter = listDetails.get(position);

            view = inflater.inflate(R.layout.program_list_item, null);
            TextView textView = view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = view.findViewById(R.id.parentLayout);

            textView.setText(modelLanguageParameter.getParameter());

            if (modelLanguageParameter.getSelected() == true) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }

            return view;
        }
    }

    /**
     * Same as ParameterLangAdapter, over the math list.
     */
    class ParameterMathAdapter extends BaseAdapter {
        ArrayList<StateAssessmentReport.ModelMathParameter> listDetails;
        Context context;
        LayoutInflater inflater;

        public ParameterMathAdapter(Context context, ArrayList<StateAssessmentReport.ModelMathParameter> listDetails) {
            this.context = context;
            this.listDetails = listDetails;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listDetails.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            StateAssessmentReport.ModelMathParameter modelMathParameter = listDetails.get(position);

            view = inflater.inflate(R.layout.program_list_item, null);
            TextView textView = view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = view.findViewById(R.id.parentLayout);

            textView.setText(modelMathParameter.getParameter());

            if (modelMathParameter.getSelected() == true) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }

            return view;
        }
    }

    /**
     * Joins the parameterValue of every selected language entry with commas, in list order, with
     * no trailing comma. Example: %Beg and %Word selected give "beginner,word". Returns an empty
     * string when nothing is selected or the list is empty.
     */
    public String getSelectedLanguage() {
        String language = "";
        for (int i = 0; i < languageLearning.size(); i++) {
            if (languageLearning.get(i).getSelected() == true) {
                if (language.equals("")) {
                    language = languageLearning.get(i).getParameterValue().toString();
                } else {
                    language = language + "," + languageLearning.get(i).getParameterValue().toString();
                }
            }
        }
        return language;
    }


    /**
     * Same joining for the math list; for example %1-9 and %Sub selected give "1-9,subtraction".
     * Returns empty when the math list is empty.
     */
    public String getSelectedMath() {
        String math = "";
        for (int i = 0; i < mathLearning.size(); i++) {
            if (mathLearning.get(i).getSelected() == true) {
                if (math.equals("")) {
                    math = mathLearning.get(i).getParameterValue().toString();
                } else {
                    math = math + "," + mathLearning.get(i).getParameterValue().toString();
                }
            }
        }
        return math;
    }

    /**
     * Reads the current program, test type and both selections and starts a new
     * GetAssessmentResults task. When both selections are empty, the same fixed fallback string is
     * sent for both. Each call starts an independent task with its own progress dialog, and the
     * list shows the rows of whichever response is handled last.
     */
    public void reload() {
        dbHelper.open();
        String program_id = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
        String testTypeStr = test_type.getSelectedItem().toString();
        String language = getSelectedLanguage();
        String math = getSelectedMath();
        if (language.equals("") && math.equals("")) {
            language = "begineer";
            math = "begineer";
        }
        GetAssessmentResults getAssessmentResults = new GetAssessmentResults(getActivity(), program_id, testTypeStr, language, math);
        getAssessmentResults.execute();
        dbHelper.close();
    }

    /**
     * Lists one row per location from a response. Rows are recycled through a QReportView holder
     * stored in the view tag.
     */
    private class ReportAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;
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

        /**
         * A new holder is created on every call but kept only when convertView is null; otherwise
         * the one saved in the tag replaces it. Text and click listeners are set on every bind
         * because a recycled row may now show a different location.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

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
                holder.tvParentView = convertView.findViewById(R.id.parentView);
                holder.info = convertView.findViewById(R.id.info);

                convertView.setTag(holder);

            } else {

                holder = (QReportView) convertView.getTag();
            }

            holder.tvSchoonName.setText(data.getSchoolName());
            holder.tvTotalTested.setText(data.getTotalTested());
            holder.tvLanguageLearning.setText(data.getLanguageLearninig());
            holder.tvMathLearning.setText(data.getMathLearning());
            holder.tvAvergageAttendace.setText(data.getAverageAttendance());
            holder.tvTotalVisit.setText(data.getTotalVisit());

            // Opens the district-level report for this row. The bundle passes the row's location
            // id and the same program, test type and parameter values that produced this response,
            // so the next screen applies the same filters.
            holder.tvParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new DistrictAssessmentReport();
                    Bundle bundle = new Bundle();
                    bundle.putString("locationType", "state");
                    bundle.putString("locationID", data.getSchoolId());
                    bundle.putString("programID", data.getProgramId());
                    bundle.putString("testType", data.getTestType());
                    bundle.putString("language", data.getLanguageParameters());
                    bundle.putString("math", data.getMathParameters());
                    fragment.setArguments(bundle);
                    final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_fragment_container, fragment);
                    // allow returning to this report with the back button
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            // Shows the row's total_count value in a tooltip above the icon.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                            .anchorView(v)
                            .text("No. of districts: "+data.getTotalCount())
                            .textColor(Color.WHITE)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    tooltip.show();
                }
            });

            return convertView;
        }

        /**
         * Holds the row's views so findViewById runs only when a row is first inflated.
         */
        class QReportView {
            TextView tvSchoonName;
            TextView tvTotalTested;
            TextView tvLanguageLearning;
            TextView tvMathLearning;
            TextView tvAvergageAttendace;
            TextView tvTotalVisit;
            ImageView info;
            RelativeLayout tvParentView;
        }
    }

    /**
     * Posts the filters to PreferencesClass.SERVER_URL_ASSESSMENT_RESULTS and fills the report
     * list from the JSON reply. onPreExecute shows the shared progressDialog, doInBackground makes
     * the blocking call, and onPostExecute parses on the main thread; each of its three branches
     * dismisses the dialog.
     */
    private class GetAssessmentResults extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient;
        String SERVER = PreferencesClass.SERVER_URL_ASSESSMENT_RESULTS;
        Context context;
        DBHelper dbHelper;
        String programID, testType, language, math;

        /**
         * Timeouts: 10 seconds to connect, 10 to write, 30 to read. The filter values are stored
         * here, so later changes on screen do not affect a task already created.
         */
        public GetAssessmentResults(Context context, String programID, String testType, String language, String math) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            this.context = context;
            SERVER = PreferencesClass.SERVER_URL_ASSESSMENT_RESULTS;
            dbHelper = new DBHelper(context);
            this.programID = programID;
            this.testType = testType;
            this.language = language;
            this.math = math;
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

        /**
         * Sends program_id, test_type, language and math as a form body. The result is the
         * response text on success and an empty string otherwise; an empty result makes the
         * JSONObject parse in onPostExecute throw, which leads to the error toast.
         */
        @Override
        protected String doInBackground(String... strings) {
            String output = "";
            RequestBody requestBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("test_type", testType)
                    .add("language", language)
                    .add("math", math)
                    .build();

            Request request = new Request.Builder().url(SERVER).post(requestBody).build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    output = response.body().string();
                } else {
                    // A non-success response is closed without reading its body, so output stays
                    // empty.
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                Log.d("response", jsonObject.toString());
                // A reply whose status is not "success" shows the no-results toast and leaves the
                // current list as it was; a missing status key throws and is handled by the catch
                // below.
                if (jsonObject.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    // Each row copies the request's own filters next to the server fields so a row
                    // tap can forward them. Any missing key throws JSONException, which discards
                    // the whole batch and shows the error toast instead of a partial list.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<QuickReport> quickReportDataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuickReport quickReportData = new QuickReport();
                        JSONObject object = jsonArray.getJSONObject(i);
                        quickReportData.setSchoolId(object.getString("location_id"));
                        quickReportData.setSchoolName(object.getString("location_name"));
                        quickReportData.setProgramId(programID);
                        quickReportData.setTestType(testType);
                        quickReportData.setLanguageParameters(language);
                        quickReportData.setMathParameters(math);
                        quickReportData.setTotalTested(object.getString("tested_students"));
                        quickReportData.setLanguageLearninig(object.getString("language_level"));
                        quickReportData.setMathLearning(object.getString("math_level"));
                        quickReportData.setAverageAttendance(object.getString("visit_average_attendance"));
                        quickReportData.setTotalVisit(object.getString("total_visits"));
                        quickReportData.setLastVisitDate(object.getString("last_visit_date"));
                        quickReportData.setTotalCount(object.getString("total_count"));
                        quickReportDataList.add(quickReportData);
                    }
                    // The fragment may have been detached while the request ran; then the parsed
                    // rows are dropped. Otherwise a new adapter replaces the old rows.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                        reportAdapter.notifyDataSetChanged();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Program spinner variant of SpinnerInteractionListener: on a selection that follows a touch
     * it rebuilds the parameter lists and reloads, then clears the flag.
     */
    public class SpinnerInteractionProgramListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        /**
         * Records that the user touched the spinner; returning false leaves the touch to the
         * spinner so it still opens.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelect) {
                getOptionParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
                reload();
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Test type listener: acts only on selections that follow a touch, which filters out selection
     * events not caused by the user, such as the initial one.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        /**
         * Same as the program listener: marks the touch and returns false so the spinner still
         * handles it.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both branches enable the two parameter cards and reload with the newly chosen test
            // type, then clear the flag so the next selection without a touch is ignored.
            if (userSelect) {
                if (testType.get(position).equals("%Improve")) {
                    selectLanguageLearning.setEnabled(true);
                    selectMathLearning.setEnabled(true);
                    reload();
                } else {
                    selectLanguageLearning.setEnabled(true);
                    selectMathLearning.setEnabled(true);
                    reload();
                }
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
