/*
 * Shows a per-school visit report for a chosen program and question, read from the local database.
 * The program spinner is filled in onCreate; selecting a program calls getParameters, which fills
 * the question spinner and registers its listener. Selecting a question calls getParameterOptions
 * to show up to six option labels in the header, then loads DOMyVisitReport rows into a new
 * ReportAdapter for the list. Each selection step rebuilds the next step's adapter rather than
 * updating it, and the DBHelper is opened and closed around each database step.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOMyVisitReport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

public class MySchoolVistReport extends AppCompatActivity {
    private Spinner spinnerPrograms, spinnerQuestions;
    private DBHelper dbHelper;
    private ArrayList<DOPrograms> doPrograms;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    private ArrayList<DOVisitParamter> doQuestions;
    private ListView report_list;
    private Toolbar toolbar;
    /**
     * Six fixed header slots; getParameterOptions fills them by index from a question's option
     * labels.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    private TextView optionTxtOne, optionTxtTwo, optionTxtThree, optionTxtFour, optionTxtFive, optionTxtSix;
    /**
     * Rows for the current program and question, replaced on every question selection.
     */
    ArrayList<DOMyVisitReport> quickReportDataList;
    private ReportAdapter reportAdapter;
    String[] colors;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_school_vist_report);

        dbHelper = new DBHelper(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        spinnerPrograms = (Spinner) findViewById(R.id.choose_program);
        spinnerQuestions = (Spinner) findViewById(R.id.choose_question);
        optionOne = (LinearLayout) findViewById(R.id.option1);
        optionTwo = (LinearLayout) findViewById(R.id.option2);
        optionThree = (LinearLayout) findViewById(R.id.option3);
        optionFour = (LinearLayout) findViewById(R.id.option4);
        optionFive = (LinearLayout) findViewById(R.id.option5);
        optionSix = (LinearLayout) findViewById(R.id.option6);
        optionTxtOne = (TextView) findViewById(R.id.optionTxt1);
        optionTxtTwo = (TextView) findViewById(R.id.optionTxt2);
        optionTxtThree = (TextView) findViewById(R.id.optionTxt3);
        optionTxtFour = (TextView) findViewById(R.id.optionTxt4);
        optionTxtFive = (TextView) findViewById(R.id.optionTxt5);
        optionTxtSix = (TextView) findViewById(R.id.optionTxt6);
        // All header slots start hidden and are shown only when a question's options are loaded.
        optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        report_list = (ListView) findViewById(R.id.report_list);

        // Opened for the program query and closed once the spinner listener is registered.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        // ArrayAdapter shows each DOPrograms item by its toString().
        adapterPrograms = new ArrayAdapter<DOPrograms>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);

        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection after an adapter is set, so the
                // first program's questions load without a tap.
                getParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dbHelper.close();


    }

    /**
     * programid is final so the question listener below can capture it for the report query.
     */
    public void getParameters(final String programid) {
        dbHelper.open();
        doQuestions = dbHelper.getRadioButtonQuestionData(programid);
        // A new adapter replaces the previous program's questions each time a program is chosen.
        adapterQuestions = new ArrayAdapter<DOVisitParamter>(context, android.R.layout.simple_spinner_dropdown_item, doQuestions);
        spinnerQuestions.setAdapter(adapterQuestions);

        // Registered again on every program change, so the listener always holds the current
        // programid.
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The header option labels are refreshed first, then the list rows for the same
                // program and question.
                getParameterOptions(((DOVisitParamter) spinnerQuestions.getSelectedItem()).getVisitParameterID());
                quickReportDataList = dbHelper.getMyVisitReportData(programid,
                        ((DOVisitParamter) spinnerQuestions.getSelectedItem()).getVisitParameterID());
                // A new adapter is built for each selection instead of changing the data of the
                // existing one.
                reportAdapter = new ReportAdapter(quickReportDataList);
                report_list.setAdapter(reportAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dbHelper.close();
    }

    public void getParameterOptions(String visitParameterId) {
        dbHelper.open();
        // All slots are hidden first, so a question with fewer options does not keep slots from
        // the previous one; for example going from 5 options to 3 leaves slots 4 and 5 hidden.
        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);
        ArrayList<String> optionData = dbHelper.getOptionData(visitParameterId);
        // Index i fills slot i+1; labels after the sixth are not shown.
        for (int i = 0; i < optionData.size(); i++) {
            if (i == 0) {
                optionOne.setVisibility(View.VISIBLE);
                optionTxtOne.setText(optionData.get(i).toString());
            } else if (i == 1) {
                optionTwo.setVisibility(View.VISIBLE);
                optionTxtTwo.setText(optionData.get(i).toString());
            } else if (i == 2) {
                optionThree.setVisibility(View.VISIBLE);
                optionTxtThree.setText(optionData.get(i).toString());
            } else if (i == 3) {
                optionFour.setVisibility(View.VISIBLE);
                optionTxtFour.setText(optionData.get(i).toString());
            } else if (i == 4) {
                optionFive.setVisibility(View.VISIBLE);
                optionTxtFive.setText(optionData.get(i).toString());
            } else if (i == 5) {
                optionSix.setVisibility(View.VISIBLE);
                optionTxtSix.setText(optionData.get(i).toString());
            }
        }
        dbHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists one DOMyVisitReport per row and recycles row views through a QReportView holder kept
     * in each view's tag.
     */
    private class ReportAdapter extends BaseAdapter {
        /**
         * This initial list is replaced by the constructor argument, so getCount reflects the list
         * passed in.
         */
        ArrayList<DOMyVisitReport> quickReportData = new ArrayList<>();
        private LayoutInflater l_Inflater = null;
        View convertview_anchor = null;

        public ReportAdapter(ArrayList<DOMyVisitReport> quickReportData) {
            this.quickReportData = quickReportData;
            l_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The row position serves as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // This new holder is used only when a row is inflated; a recycled view supplies its
            // own holder from its tag.
            QReportView holder = new QReportView();
            final DOMyVisitReport objPojo = quickReportData.get(i);
            // Views are inflated and their children looked up only when no recycled view is given.
            if (view == null) {
                view = l_Inflater.inflate(R.layout.my_visit_report, null);


                holder.tvSchoonName = (TextView) view.findViewById(R.id.schoolName);

                holder.tvOptionOne = (TextView) view.findViewById(R.id.optionOne);
                holder.tvOptionTwo = (TextView) view.findViewById(R.id.optionTwo);
                holder.tvOptionThree = (TextView) view.findViewById(R.id.optionThree);
                holder.tvOptionFour = (TextView) view.findViewById(R.id.optionFour);
                holder.tvOptionFive = (TextView) view.findViewById(R.id.optionFive);
                holder.tvOptionSix = (TextView) view.findViewById(R.id.optionSix);
                holder.tvTotalVisit = (TextView) view.findViewById(R.id.totalVisitCount);
                holder.info = (ImageButton) view.findViewById(R.id.info);
                view.setTag(holder);
            } else {
                holder = (QReportView) view.getTag();
            }

            // One line combines count, name and code, for example "Total Visit : 3    " then the
            // school name, " - " and the school code.
            holder.tvSchoonName.setText("Total Visit : " + objPojo.getTotalVisit() + "    " + objPojo.getSchoolName() + " - " + objPojo.getSchoolCode());

            // Cleared because the visit count is already shown in the school name line.
            holder.tvTotalVisit.setText("");
            // Each option column shows "N/A" when the report row has no value for that option.
            holder.tvOptionOne.setText(objPojo.getOptionOne() == null ? "N/A" : objPojo.getOptionOne());
            holder.tvOptionTwo.setText(objPojo.getOptionTwo() == null ? "N/A" : objPojo.getOptionTwo());
            holder.tvOptionThree.setText(objPojo.getOptionThree() == null ? "N/A" : objPojo.getOptionThree());
            holder.tvOptionFour.setText(objPojo.getOptionFour() == null ? "N/A" : objPojo.getOptionFour());
            holder.tvOptionFive.setText(objPojo.getOptionFive() == null ? "N/A" : objPojo.getOptionFive());
            holder.tvOptionSix.setText(objPojo.getOptionSix() == null ? "N/A" : objPojo.getOptionSix());


            // Opens HomePage without finishing this screen, so Back returns to the report.
            holder.tvSchoonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomePage.class);
                    startActivity(intent);

                }
            });

            // The tooltip is anchored to the tapped info button, drawn above it, and shows fixed
            // text for every row.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleTooltip tooltip = new SimpleTooltip.Builder(MySchoolVistReport.this)
                            .anchorView(view)
                            .text("Cluster:ABC \nBlock:B \nDistrict:Thane \n")
                            .textColor(Color.WHITE)
                            .gravity(Gravity.TOP)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    tooltip.show();
                }
            });

            holder.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            return view;
        }

        /**
         * Holds a row's child views so a recycled view skips the findViewById lookups.
         */
        class QReportView {
            TextView tvSchoonName, tvTotalVisit, tvOptionOne, tvOptionTwo, tvOptionThree, tvOptionFour, tvOptionFive, tvOptionSix;
            ImageButton info;
        }
    }
}
