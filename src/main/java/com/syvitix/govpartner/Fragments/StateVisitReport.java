/*
 * Shows per-location visit statistics for one program and one question, fetched from a server and
 * laid out against that question's answer options. onCreateView fills the program spinner from the
 * local database. Choosing a program runs getParameters, which fills the question spinner.
 * Choosing a question first runs getParameterOptions, which shows the option rows and records each
 * option id in dataOptionIds, and then starts GetVisitResults. When the results arrive, each
 * location's vote counts are placed into option slots by matching against those recorded ids, and
 * ReportAdapter renders them. Tapping a row opens DistrictVisitReport for that location.
 */
package com.syvitix.govpartner.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Activities.VisitReport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOMyVisitReport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateVisitReport extends Fragment {
    private Toolbar toolbar;
    private DBHelper dbHelper;
    private ArrayAdapter<DOVisitParamter> adapterQuestions;
    private ArrayAdapter<DOPrograms> adapterPrograms;
    private ArrayList<DOVisitParamter> doQuestions;
    private ArrayList<DOPrograms> doPrograms;
    private Spinner spinnerPrograms;
    private Spinner spinnerQuestions;
    /**
     * Six fixed answer rows; getParameterOptions shows only as many as the current question has
     * options, and the rest stay GONE.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    private TextView optionTxtOne, optionTxtTwo, optionTxtThree, optionTxtFour, optionTxtFive, optionTxtSix;
    ArrayList<HashMap<String, String>> options;
    /**
     * Shared with GetVisitResults, which creates and shows the dialog in onPreExecute and
     * dismisses it on every completion branch.
     */
    ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch on each successful fetch and handed to a new ReportAdapter, so rows
     * from an earlier question are never appended to.
     */
    ArrayList<DOMyVisitReport> quickReportDataList;
    /**
     * Holds the option ids of the current question slot by slot (one to six); onPostExecute
     * compares each server value_id against these to decide which column a count belongs in.
     */
    DOMyVisitReport dataOptionIds = new DOMyVisitReport();
    private ListView report_list;
    private ReportAdapter reportAdapter;
    String colors[];

    /**
     * Inflates the layout, binds the spinners and the six option rows, and hides those rows until
     * a question is chosen. It then loads the programs from the database, which is opened just for
     * that query and closed before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((VisitReport) getActivity()).setActionBarTitle("Visit Report (state)");
        View rootView = inflater.inflate(R.layout.fragment_main_visit_report, container, false);

        dbHelper = new DBHelper(getActivity());

        spinnerPrograms = (Spinner) rootView.findViewById(R.id.choose_program);
        spinnerQuestions = (Spinner) rootView.findViewById(R.id.choose_question);

        optionOne = (LinearLayout) rootView.findViewById(R.id.option1);
        optionTwo = (LinearLayout) rootView.findViewById(R.id.option2);
        optionThree = (LinearLayout) rootView.findViewById(R.id.option3);
        optionFour = (LinearLayout) rootView.findViewById(R.id.option4);
        optionFive = (LinearLayout) rootView.findViewById(R.id.option5);
        optionSix = (LinearLayout) rootView.findViewById(R.id.option6);

        optionTxtOne = (TextView) rootView.findViewById(R.id.optionTxt1);
        optionTxtTwo = (TextView) rootView.findViewById(R.id.optionTxt2);
        optionTxtThree = (TextView) rootView.findViewById(R.id.optionTxt3);
        optionTxtFour = (TextView) rootView.findViewById(R.id.optionTxt4);
        optionTxtFive = (TextView) rootView.findViewById(R.id.optionTxt5);
        optionTxtSix = (TextView) rootView.findViewById(R.id.optionTxt6);

        optionOne.setVisibility(View.GONE);
        optionTwo.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        report_list = (ListView) rootView.findViewById(R.id.report_list);

        // Arguments are only logged; nothing here reads their values.
        if (getArguments() != null) {
            Log.d("getArguments", getArguments().toString());
        }

        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        adapterPrograms = new ArrayAdapter<DOPrograms>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Passing false selects the first program without animation; the spinner still reports its
        // initial selection once laid out, so the first program's questions load without a tap.
        spinnerPrograms.setSelection(0, false);

        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View textView, int pos, long id) {
                // Reads the selected item rather than using pos, so the program id comes straight
                // from the DOPrograms object backing the row.
                getParameters(((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dbHelper.close();
        return rootView;
    }
    /**
     * Replaces the question adapter and listener each time a program is chosen. The new listener
     * captures this programid, so a later fetch always posts the program that was selected when
     * the questions were loaded.
     */
    public void getParameters(String programid) {
        dbHelper.open();
        doQuestions = dbHelper.getRadioButtonQuestionData(programid);
        adapterQuestions = new ArrayAdapter<DOVisitParamter>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, doQuestions);
        spinnerQuestions.setAdapter(adapterQuestions);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View textView, int pos, long id) {
                // Options must be read before the fetch starts: onPostExecute matches server
                // value_ids against the ids this call stores in dataOptionIds.
                getParameterOptions(((DOVisitParamter) spinnerQuestions.getSelectedItem()).getVisitParameterID());
                // A new task runs on every question selection; each one shows its own progress
                // dialog and writes into the shared progressDialog field.
                new GetVisitResults(getActivity(), programid,
                        ((DOVisitParamter) spinnerQuestions.getSelectedItem())
                                .getVisitParameterID()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listener set above reopens the database inside getParameterOptions, so closing it
        // here does not affect later selections.
        dbHelper.close();

    }

    /**
     * Hides all six rows first so that a question with fewer options does not keep the previous
     * question's extra rows. For example, after a four-option question, a two-option question
     * leaves rows three and four hidden. It then shows one row per option, in database order.
     */
    public void getParameterOptions(String parameterID) {
        dbHelper.open();
        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        optionThree.setVisibility(View.GONE);
        optionFour.setVisibility(View.GONE);
        optionFive.setVisibility(View.GONE);
        optionSix.setVisibility(View.GONE);

        options = dbHelper.getOptionsData(parameterID);

        // Options past the sixth match no branch and are silently ignored; with zero options every
        // row stays hidden.
        for (int aa = 0; aa < options.size(); aa++) {

            HashMap<String, String> op = options.get(aa);
            // Each map supplies the label under "option_value" and the id under "option_id";
            // position aa fixes both the row and the dataOptionIds slot.
            if (aa == 0) {
                optionOne.setVisibility(View.VISIBLE);
                optionTxtOne.setText(op.get("option_value"));
                dataOptionIds.setOptionOneID(op.get("option_id"));
            } else if (aa == 1) {
                optionTwo.setVisibility(View.VISIBLE);
                optionTxtTwo.setText(op.get("option_value"));
                dataOptionIds.setOptionTwoID(op.get("option_id"));

            } else if (aa == 2) {
                optionThree.setVisibility(View.VISIBLE);
                optionTxtThree.setText(op.get("option_value"));
                dataOptionIds.setOptionThreeID(op.get("option_id"));

            } else if (aa == 3) {
                optionFour.setVisibility(View.VISIBLE);
                optionTxtFour.setText(op.get("option_value"));
                dataOptionIds.setOptionFourID(op.get("option_id"));

            } else if (aa == 4) {
                optionFive.setVisibility(View.VISIBLE);
                optionTxtFive.setText(op.get("option_value"));
                dataOptionIds.setOptionFiveID(op.get("option_id"));
            } else if (aa == 5) {
                optionSix.setVisibility(View.VISIBLE);
                optionTxtSix.setText(op.get("option_value"));
                dataOptionIds.setOptionSixID(op.get("option_id"));

            }

        }

        dbHelper.close();
    }

    /**
     * Posts the program and parameter ids as a form to the visit-results URL off the main thread
     * and returns the raw body. It then parses the body on the main thread into one
     * DOMyVisitReport per location and shows the list. The String varargs passed to execute are
     * not read; the ids come from the constructor.
     */
    private class GetVisitResults extends AsyncTask<String, String, String> {
        /**
         * A new client is built for every task, since one task is created per question selection.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
        DBHelper dbHelper;
        Context context;
        String programID, parameterID;

        public GetVisitResults(Context contextCustom, String programID, String parameterID) {
            context = contextCustom;
            SERVER = PreferencesClass.SERVER_URL_VISIT_RESULTS;
            dbHelper = new DBHelper(contextCustom);
            this.programID = programID;
            this.parameterID = parameterID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built from the passed context and cannot be dismissed by tapping
            // outside; only the task's own branches close it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Getting visit results. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // Stays empty unless a successful response body is read, which sends onPostExecute
            // into its JSONException branch.
            String resposeString = "";
            FormBody formBody = new FormBody.Builder()
                    .add("program_id", programID)
                    .add("parameter_id", parameterID)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, which is why only the
                    // unsuccessful branch closes the response explicitly.
                    String res = response.body().string();
                    resposeString = res;
                } else {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return resposeString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty result, from a failed call or a non-2xx response, is not valid JSON. It
                // lands in the JSONException branch, which dismisses the dialog, clears the
                // previous list and reports the error.
                JSONObject thisJsonObj = new JSONObject(result);
                Log.d("response", thisJsonObj.toString());
                // On any status other than "success", the list from the previous fetch is
                // cleared.
                if (!thisJsonObj.getString("status").equals("success")) {

                    progressDialog.dismiss();
                    // Setting a null adapter clears any results still shown from the previous
                    // question.
                    report_list.setAdapter(null);
                    Toast.makeText(context, "No results matching given parameters.", Toast.LENGTH_SHORT).show();

                } else {
                    progressDialog.dismiss();
                    quickReportDataList = new ArrayList<>();
                    // Each element of "data" is one location, carrying total_visits, location_id,
                    // location_name and a parameter_stats array of value_id / poll_count pairs.
                    JSONArray responseData = thisJsonObj.getJSONArray("data");
                    for (int i = 0; i < responseData.length(); i++) {
                        DOMyVisitReport quickReportData = new DOMyVisitReport();
                        JSONObject eachData = responseData.getJSONObject(i);
                        JSONArray pollCount = eachData.getJSONArray("parameter_stats");
                        quickReportData.setTotalVisit(eachData.getString("total_visits"));
                        quickReportData.setLocationID(eachData.getString("location_id"));
                        // The program and parameter ids are copied into every row so a tap can
                        // pass them on without reading the spinners again.
                        quickReportData.setProgramID(programID);
                        quickReportData.setParameterID(parameterID);
                        quickReportData.setSchoolName(eachData.getString("location_name"));
                        // Each stat goes into the first slot whose stored option id equals its
                        // value_id. For example, with stored ids "11" and "12" and a single stat
                        // {value_id "12", poll_count "5"}, optionTwo becomes "5". optionOne stays
                        // null and is shown as "N/A". A value_id matching no slot is dropped.
                        for (int j = 0; j < pollCount.length(); j++) {
                            JSONObject responseIDs = pollCount.getJSONObject(j);
                            if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionOneID()))
                                quickReportData.setOptionOne(responseIDs.getString("poll_count"));
                            else if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionTwoID()))
                                quickReportData.setOptionTwo(responseIDs.getString("poll_count"));
                            else if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionThreeID()))
                                quickReportData.setOptionThree(responseIDs.getString("poll_count"));
                            else if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionFourID()))
                                quickReportData.setOptionFour(responseIDs.getString("poll_count"));
                            else if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionFiveID()))
                                quickReportData.setOptionFive(responseIDs.getString("poll_count"));
                            else if (responseIDs.getString("value_id").equals(dataOptionIds.getOptionSixID()))
                                quickReportData.setOptionSix(responseIDs.getString("poll_count"));
                        }
                        quickReportDataList.add(quickReportData);
                    }
                    // ReportAdapter's constructor calls getActivity() for the inflater, so the
                    // list is only built while the fragment is still attached; the dialog has
                    // already been dismissed either way.
                    if (getActivity() != null) {
                        reportAdapter = new ReportAdapter(quickReportDataList);
                        report_list.setAdapter(reportAdapter);
                        // A fresh adapter is attached for each result set, so the list never shows
                        // rows from the previous fetch.
                        reportAdapter.notifyDataSetChanged();
                    }

                }

            } catch (JSONException e) {
                // Also catches missing keys or wrong types in the payload, since getString and
                // getJSONArray throw for them; the previous list is cleared in that case too.
                e.printStackTrace();
                progressDialog.dismiss();
                report_list.setAdapter(null);
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds each parsed location to a list row, keeping the list it was given as its data source;
     * its size is the row count and the position doubles as the item id.
     */
    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        View anchorConvertview = null;
        ArrayList<DOMyVisitReport> quickReportData = new ArrayList<>();

        public ReportAdapter(ArrayList<DOMyVisitReport> quickReportData) {

            this.quickReportData = quickReportData;
            layoutInflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A holder is allocated on every call, but for a recycled view it is replaced by the
            // one stored in the view's tag.
            QReportView holder = new QReportView();
            final DOMyVisitReport data = quickReportData.get(i);
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout parameters from the XML are
                // not applied against the ListView.
                convertView = layoutInflater.inflate(R.layout.my_visit_report, null);
                holder.tvSchoonName = (TextView) convertView.findViewById(R.id.schoolName);
                holder.relParentView = (RelativeLayout) convertView.findViewById(R.id.parentView);
                holder.tvOptionOne = (TextView) convertView.findViewById(R.id.optionOne);
                holder.tvOptionTwo = (TextView) convertView.findViewById(R.id.optionTwo);
                holder.tvOptionThree = (TextView) convertView.findViewById(R.id.optionThree);
                holder.tvOptionFour = (TextView) convertView.findViewById(R.id.optionFour);
                holder.tvOptionFive = (TextView) convertView.findViewById(R.id.optionFive);
                holder.tvOptionSix = (TextView) convertView.findViewById(R.id.optionSix);
                holder.tvTotalVisit = (TextView) convertView.findViewById(R.id.totalVisitCount);
                holder.info = (ImageButton) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (QReportView) convertView.getTag();
            }

            // Total visits and location name share one line, and tvTotalVisit is cleared so a
            // recycled row shows no leftover text there.
            holder.tvSchoonName.setText("Total Visit : " + data.getTotalVisit() + "    " + data.getSchoolName());
            holder.tvTotalVisit.setText("");
            // A slot stays null when no stat matched its option id, which covers both options the
            // location has no count for and slots beyond the question's option count.
            holder.tvOptionOne.setText(data.getOptionOne() == null ? "N/A" : data.getOptionOne());
            holder.tvOptionTwo.setText(data.getOptionTwo() == null ? "N/A" : data.getOptionTwo());
            holder.tvOptionThree.setText(data.getOptionThree() == null ? "N/A" : data.getOptionThree());
            holder.tvOptionFour.setText(data.getOptionFour() == null ? "N/A" : data.getOptionFour());
            holder.tvOptionFive.setText(data.getOptionFive() == null ? "N/A" : data.getOptionFive());
            holder.tvOptionSix.setText(data.getOptionSix() == null ? "N/A" : data.getOptionSix());


            // On Item click
            holder.relParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three ids travel in the arguments bundle under "programID",
                    // "parameterID" and "locationID"; the receiving fragment reads them under
                    // those exact keys.
                    Fragment fragment = new DistrictVisitReport();
                    Bundle bundle = new Bundle();
                    bundle.putString("programID", data.getProgramID());
                    bundle.putString("parameterID", data.getParameterID());
                    bundle.putString("locationID", data.getLocationID());
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.main_fragment_container, fragment);
                    // Adding to the back stack lets Back return to this report instead of leaving
                    // the container empty.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            holder.tvTotalVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return convertView;
        }

        /**
         * Caches a row's views in the convertView tag so recycled rows skip the findViewById
         * lookups.
         */
        class QReportView {
            TextView tvSchoonName;
            TextView tvTotalVisit;
            TextView tvOptionOne;
            TextView tvOptionTwo;
            TextView tvOptionThree;
            TextView tvOptionFour;
            TextView tvOptionFive;
            TextView tvOptionSix;
            ImageButton info;
            RelativeLayout relParentView;
        }
    }


}
