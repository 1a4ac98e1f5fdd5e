/*
 * Shows a report screen where the user picks a test type, a program and sets of language and math
 * learning parameters, and loads school results from a server one page at a time. Picking a
 * program calls getOptionParameters, which rebuilds the languageLearning and mathLearning lists
 * for that program ID and resets the summary labels. Tapping either card opens a popup list backed
 * by the same shared list, so each tap toggles a model flag in place and recomputes the label
 * text. GetSchoolResults runs once from onCreate, and GetNextSchoolResults runs when the report
 * list stops scrolling at its end. Both tasks post to the same server URL, replace the shared
 * progressDialog, and update the isLastPage and page fields that decide whether another page is
 * requested.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningLevelReport extends AppCompatActivity {
    private Context context;
    private DBHelper dbHelper;
    private Toolbar toolbar;
    /**
     * Holds the four labels shown in the test_type spinner, filled once in onCreate.
     */
    private ArrayList<String> testType;
    /**
     * Shared by getOptionParameters, the language popup click handler and ParameterLangAdapter,
     * which keeps this same list reference, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<ModelLanguageParameter> languageLearning;
    /**
     * Shared the same way as languageLearning; it can be empty, because getOptionParameters adds
     * nothing to it for program "11".
     */
    private ArrayList<ModelMathParameter> mathLearning;
    private ArrayList<DOPrograms> doPrograms;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private Spinner test_type, spinnerPrograms;
    private CardView selectLanguageLearning, selectMathLearning;
    private ListView report_list;
    private PopupWindow langPopupWindow, mathPopupWindow;
    private ListView langPopupListview, mathPopupListview;
    private TextView langText, mathText;
    private ParameterLangAdapter langAdapter;
    private ParameterMathAdapter mathAdapter;
    /**
     * Starts false and becomes true when a reply reports the last page, a non-success status, or a
     * first-page reply that does not parse; the scroll listener requests more only while it is
     * false.
     */
    private boolean isLastPage = false;
    /**
     * Starts at 0 as an int field and goes up by one after each successful reply that is not the
     * last page; GetNextSchoolResults sends its current value.
     */
    private int page;
    /**
     * One dialog slot shared by both tasks; each task's onPreExecute replaces it, and each task
     * dismisses whatever instance is stored here at that moment.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_level_report);

        context = LearningLevelReport.this;
        dbHelper = new DBHelper(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line before, which gives the back
        // arrow with no title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        testType = new ArrayList<>();
        languageLearning = new ArrayList<>();
        mathLearning = new ArrayList<>();
        test_type = (Spinner) findViewById(R.id.test_type);
        spinnerPrograms = (Spinner) findViewById(R.id.choose_program);
        selectLanguageLearning = (CardView) findViewById(R.id.select_language_container);
        selectMathLearning = (CardView) findViewById(R.id.select_math_container);
        report_list = (ListView) findViewById(R.id.report_list);
        langText = (TextView) findViewById(R.id.languageText);
        mathText = (TextView) findViewById(R.id.mathText);

        // Spinner Drop down elements
        testType.add("BL");
        testType.add("ML");
        testType.add("EL");
        testType.add("%Improve");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, testType);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        test_type.setAdapter(dataAdapter);
        // The handlers are empty, so picking a test type neither rebuilds parameters nor reloads
        // results.
        test_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        selectLanguageLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchorView) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, and the popup is made as wide as the tapped card, so
                // the dropdown lines up under it.
                View customView = layoutInflater.inflate(R.layout.popup, null);
                // A new window and a new adapter are built on each tap, so the popup always
                // reflects the current contents of languageLearning.
                langPopupWindow = new PopupWindow(
                        customView,
                        anchorView.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                langPopupListview = (ListView) customView.findViewById(R.id.popupListview);
                langAdapter = new ParameterLangAdapter(getApplicationContext(), languageLearning);
                // Single choice mode is set, but which rows show as selected comes from each
                // model's flag, and several flags can be true at once.
                langPopupListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                langPopupListview.setAdapter(langAdapter);
                langPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ModelLanguageParameter langParameter = languageLearning.get(position);
                        // Flips the tapped row's flag on the model object, which the adapter reads
                        // from the same list.
                        if (langParameter.getSelected()) {
                            langParameter.setSelected(false);
                        } else {
                            langParameter.setSelected(true);
                        }
                        languageLearning.set(position, langParameter);
                        // Recounts every selected row and joins their names with commas; for
                        // example %Beg and %Word selected gives textLang "%Beg,%Word" and langSize
                        // 2, so the label reads "2 selected".
                        int langSize = 0;
                        String textLang = "";
                        for (int i = 0; i < languageLearning.size(); i++) {
                            ModelLanguageParameter languageParameter = languageLearning.get(i);
                            if (languageParameter.getSelected()) {
                                if (textLang.equals("")) {
                                    textLang = languageParameter.getParameter();
                                } else {
                                    textLang = textLang + "," + languageParameter.getParameter();
                                }

                                langSize += 1;
                            }
                        }
                        // Deselecting the only selected row leaves zero, so the first row is
                        // selected again; for example with only %Beg on, tapping it clears the
                        // flag, the count is 0, and %Beg is set back on with label "%Beg".
                        if (langSize == 0) {
                            ModelLanguageParameter languageParameter = languageLearning.get(0);
                            languageParameter.setSelected(true);
                            languageLearning.set(0, languageParameter);
                            langText.setText(languageLearning.get(0).getParameter().toString());
                        } else if (langSize == 1) {
                            langText.setText(textLang);
                        } else if (langSize > 1) {
                            langText.setText(langSize + " selected");
                        }
                        // Redraws the popup rows so their colours match the new flags.
                        langAdapter.notifyDataSetChanged();
                    }
                });
                // setElevation exists only from API 21 on, so older devices get no shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    langPopupWindow.setElevation(5.0f);
                }
                // Gives the window a background, which outside-touch dismissal depends on in older
                // platform versions, and lets a touch outside close it.
                langPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                langPopupWindow.setOutsideTouchable(true);
                langPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                // Opens the popup directly under the card with no offset.
                langPopupWindow.showAsDropDown(anchorView, 0, 0);
            }
        });

        // Works like the language card, but over mathLearning; if that list is empty the popup
        // opens with no rows, so the zero-count fallback below can never run on an empty list.
        selectMathLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchorView) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = layoutInflater.inflate(R.layout.popup, null);
                mathPopupWindow = new PopupWindow(
                        customView,
                        anchorView.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                mathPopupListview = (ListView) customView.findViewById(R.id.popupListview);
                mathAdapter = new ParameterMathAdapter(getApplicationContext(), mathLearning);
                mathPopupListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mathPopupListview.setAdapter(mathAdapter);
                mathPopupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ModelMathParameter mathParameter = mathLearning.get(position);
                        if (mathParameter.getSelected()) {
                            mathParameter.setSelected(false);
                        } else {
                            mathParameter.setSelected(true);
                        }
                        mathLearning.set(position, mathParameter);
                        int mathSize = 0;
                        String textMath = "";
                        for (int i = 0; i < mathLearning.size(); i++) {
                            ModelMathParameter modelMathParameter = mathLearning.get(i);
                            if (modelMathParameter.getSelected()) {
                                if (textMath.equals("")) {
                                    textMath = modelMathParameter.getParameter();
                                } else {
                                    textMath = textMath + "," + modelMathParameter.getParameter();
                                }

                                mathSize += 1;
                            }
                        }
                        // Same fallback as for language: clearing the last selected math row
                        // reselects the first one.
                        if (mathSize == 0) {
                            ModelMathParameter modelMathParameter = mathLearning.get(0);
                            modelMathParameter.setSelected(true);
                            mathLearning.set(0, modelMathParameter);
                            mathText.setText(mathLearning.get(0).getParameter().toString());
                        } else if (mathSize == 1) {
                            mathText.setText(textMath);
                        } else if (mathSize > 1) {
                            mathText.setText(mathSize + " selected");
                        }
                        mathAdapter.notifyDataSetChanged();
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mathPopupWindow.setElevation(5.0f);
                }
                mathPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mathPopupWindow.setOutsideTouchable(true);
                mathPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                mathPopupWindow.showAsDropDown(anchorView, 0, 0);
            }
        });

        // Pages the report list: loading only starts when scrolling comes to rest, not on every
        // scroll event.
        report_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 the next page is requested once the last row is visible; for
                // example with count 20, a last visible position of 19 meets 19 >= 19.
                int threshold = 1;
                int count = report_list.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (report_list.getLastVisiblePosition() >= count - threshold) {
                        if (isLastPage == false) {
                            new GetNextSchoolResults(context).execute();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first page is requested at once, whatever program or parameters are chosen.
        new GetSchoolResults(context).execute();

        // The database is open only while the programs are read; the spinner listener runs later
        // and does not use it.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        // The spinner shows each DOPrograms row using its string form.
        adapterPrograms = new ArrayAdapter<DOPrograms>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected row's ProgramID decides which parameters the two popups offer.
                getOptionParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dbHelper.close();
    }

    /**
     * Rebuilds both parameter lists for the given program ID and resets the selection to the first
     * entry of each. Language always gets %Beg, %Letter, %Word and %Para, plus %Story unless the
     * ID is 3, 11, 13, 16, 18 or 20. Math gets %Beg, %1-9 and %10-99 unless the ID is 11, then
     * optional extras by ID. For example ID "4" gives math %Beg, %1-9, %10-99, %Add, %Sub and
     * %Div, while "11" gives no math entries. IDs are compared as exact strings, and a null
     * programID throws NullPointerException at the first equals.
     */
    public void getOptionParameters(String programID) {
        // Clearing resets all earlier toggles; the lists are cleared in place rather than
        // replaced, since the adapters and click handlers hold these same list objects.
        languageLearning.clear();
        ModelLanguageParameter languageParameter = new ModelLanguageParameter();
        languageParameter.setParameter("%Beg");
        languageParameter.setSelected(true);
        languageLearning.add(languageParameter);
        languageParameter = new ModelLanguageParameter();
        languageParameter.setParameter("%Letter");
        languageParameter.setSelected(false);
        languageLearning.add(languageParameter);
        languageParameter = new ModelLanguageParameter();
        languageParameter.setParameter("%Word");
        languageParameter.setSelected(false);
        languageLearning.add(languageParameter);
        languageParameter = new ModelLanguageParameter();
        languageParameter.setParameter("%Para");
        languageParameter.setSelected(false);
        languageLearning.add(languageParameter);
        // Programs 3, 11, 13, 16, 18 and 20 get four language entries; every other ID gets five.
        if (!(programID.equals("3") || programID.equals("11") || programID.equals("13") || programID.equals("16") || programID.equals("18") || programID.equals("20"))) {
            languageParameter = new ModelLanguageParameter();
            languageParameter.setParameter("%Story");
            languageParameter.setSelected(false);
            languageLearning.add(languageParameter);
        }
        mathLearning.clear();
        // Only program "11" skips the three base math entries; none of the extras below lists 11
        // either, so its math list stays empty.
        if (!(programID.equals("11"))) {
            ModelMathParameter mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%Beg");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
            mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%1-9");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
            mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%10-99");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
        }
        // Each extra below is added when the ID is in its list, in a fixed order: %Add, %Sub,
        // %Div, then %100-999; for example "22" gets %Add, %Sub and %100-999 but not %Div.
        if (programID.equals("4") || programID.equals("14") || programID.equals("22") || programID.equals("21")) {
            ModelMathParameter mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%Add");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
        }
        if (programID.equals("4") || programID.equals("5") || programID.equals("6") || programID.equals("10") || programID.equals("14") || programID.equals("22") || programID.equals("21") || programID.equals("19")) {
            ModelMathParameter mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%Sub");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
        }
        if (programID.equals("4") || programID.equals("5") || programID.equals("6") || programID.equals("10") || programID.equals("12") || programID.equals("14") || programID.equals("21") || programID.equals("19")) {
            ModelMathParameter mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%Div");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
        }
        if (programID.equals("1") || programID.equals("22")) {
            ModelMathParameter mathParameter = new ModelMathParameter();
            mathParameter.setParameter("%100-999");
            mathParameter.setSelected(false);
            mathLearning.add(mathParameter);
        }
        // get(0) always succeeds here because at least four language entries were added above; the
        // first one becomes the label.
        ModelLanguageParameter modelLanguageParameter = languageLearning.get(0);
        modelLanguageParameter.setSelected(true);
        languageLearning.set(0, modelLanguageParameter);
        langText.setText(languageLearning.get(0).getParameter().toString());
        // Some programs have no math parameters at all
        if (!mathLearning.isEmpty()) {
            // The first math entry is selected and shown, matching the language default.
            ModelMathParameter mathParameter = mathLearning.get(0);
            mathParameter.setSelected(true);
            mathLearning.set(0, mathParameter);
            mathText.setText(mathLearning.get(0).getParameter().toString());
        } else {
            // An empty label stands in when the program has no math parameters.
            mathText.setText("");
        }
    }

    /**
     * Feeds the language popup from the shared list; getItem returns null and getItemId returns 0,
     * so the click handler reads rows by position from languageLearning directly.
     */
    class ParameterLangAdapter extends BaseAdapter {

        Context context;
        ArrayList<ModelLanguageParameter> listDetails;
        LayoutInflater inflater;


        public ParameterLangAdapter(Context applicationContext, ArrayList<ModelLanguageParameter> languageParameters) {
            this.context = applicationContext;
            this.listDetails = languageParameters;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ModelLanguageParameter languageParameter = listDetails.get(position);
            // A row is inflated on each call and coloured from the model flag: selected rows use
            // the primary colour with white text, the rest white with black text.
            view = inflater.inflate(R.layout.program_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            textView.setText(languageParameter.getParameter());
            if (languageParameter.getSelected()) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * Same behaviour as ParameterLangAdapter, over the math list.
     */
    class ParameterMathAdapter extends BaseAdapter {

        Context context;
        ArrayList<ModelMathParameter> listDetails;
        LayoutInflater inflater;


        public ParameterMathAdapter(Context applicationContext, ArrayList<ModelMathParameter> mathParameters) {
            this.context = applicationContext;
            this.listDetails = mathParameters;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ModelMathParameter mathParameter = listDetails.get(position);
            view = inflater.inflate(R.layout.program_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textProgram);
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            textView.setText(mathParameter.getParameter());
            if (mathParameter.getSelected()) {
                parentLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }
    }

    /**
     * One row of the language popup: its label and a boxed selection flag that starts false; the
     * flag is unboxed in if-checks, so setting it to null would make those checks throw
     * NullPointerException.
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
     * Same shape as ModelLanguageParameter, used for math rows.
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
     * Requests the first page with only action=filter and no page value, then reads status and
     * last_page to set paging state; the reply's result data is not read.
     */
    private class GetSchoolResults extends AsyncTask<String, String, String> {

        /**
         * Each task builds its own OkHttpClient, so no connection pool is shared across pages.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS;
        Context context;
        DBHelper dbHelper;

        public GetSchoolResults(Context context) {
            this.context = context;
            SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field, so the code that dismisses it later reaches this same
            // dialog unless another task has replaced it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting school results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty when the reply is not 2xx or the call throws IOException, and the empty
            // string then fails to parse in onPostExecute.
            String responseForOnline = "";
            FormBody formBody = new FormBody.Builder()
                    .add("action", "filter")
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body is read only for 2xx replies; the response is closed in both cases
                    // once the call returns.
                    responseForOnline = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return responseForOnline;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty or non-JSON reply throws JSONException here, which the catch below
                // handles by ending paging.
                JSONObject jsnResults = new JSONObject(s);
                String status = jsnResults.getString("status");
                // Any status other than exactly "success" ends paging and shows a toast; a missing
                // status key throws JSONException instead.
                if (!status.equals("success")) {
                    isLastPage = true;
                    progressDialog.dismiss();
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();
                } else {
                    // getString turns a JSON boolean true into "true", so both a boolean and a
                    // string value match.
                    String last_page = jsnResults.getString("last_page");
                    if (last_page.equals("true")) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                        // After the first successful page, page goes from 0 to 1, and the next
                        // request sends 1.
                        page++;
                    }
                    progressDialog.dismiss();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                isLastPage = true;
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Loads the following page, posting the current page alongside action=filter. Reply handling
     * matches GetSchoolResults apart from the failure message, and a reply that does not parse
     * leaves paging on.
     */
    private class GetNextSchoolResults extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_SCHOOL_RESULTS;
        Context context;
        DBHelper dbHelper;

        public GetNextSchoolResults(Context context) {
            this.context = context;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog, so a first-page dialog still showing is no longer
            // reachable through the field.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting next set of schools. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseForOnline = "";
            // Sends the current page counter under the key z along with action=filter.
            FormBody formBody = new FormBody.Builder()
                    .add("action", "filter")
                    .add("z", page + "")
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // As in GetSchoolResults, a non-2xx reply or an IOException leaves the empty
                // string.
                if (response.isSuccessful()) {
                    responseForOnline = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return responseForOnline;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsnResults = new JSONObject(s);
                String status = jsnResults.getString("status");
                // A non-success status stops further paging and shows a generic error toast.
                if (!status.equals("success")) {
                    isLastPage = true;
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                } else {
                    jsnResults.optJSONArray("schools");
                    String last_page = jsnResults.getString("last_page");
                    // Same last_page rule as the first page; when it is not "true", the counter
                    // moves on so the following scroll asks for the next page.
                    if (last_page.equals("true")) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                        page++;
                    }
                    progressDialog.dismiss();
                }
            } catch (JSONException ex) {
                // Dismisses the dialog and shows the error toast; isLastPage is not changed here.
                ex.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
