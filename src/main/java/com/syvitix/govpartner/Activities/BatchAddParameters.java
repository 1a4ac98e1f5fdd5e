/*
 * Collects a district, a block and a batch count for one program, then inserts that many numbered
 * batch rows into the local database and closes with RESULT_OK. The program ID comes from the
 * launching intent's "PID" extra, and the user ID comes from the app's shared preferences. A
 * district and a block can be chosen either from the autocomplete fields or from the two spinners,
 * and both paths write the same selectedDistrict and selectedBlock fields. Choosing a district
 * rebinds the block suggestions or the block spinner to that district. The Apply button validates
 * those fields and the count before any rows are written.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Adapter.BlockAutoCompleteAdapter;
import com.syvitix.govpartner.Adapter.BookAutoCompleteAdapter;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBlocks;
import com.syvitix.govpartner.Database.DODistricts;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.util.DelayAutoCompleteTextView;

import java.util.ArrayList;

public class BatchAddParameters extends AppCompatActivity {
    Context context;
    DBHelper dbHelper;
    Toolbar toolbar;
    Button btnApply;
    Spinner spinnerDistricts, spinnerBlocks;

    ArrayList<DODistricts> doDistricts = new ArrayList<>();
    ArrayList<DOBlocks> doBlocks = new ArrayList<>();

    /**
     * selectedDistrict and selectedBlock hold IDs, and an empty string means nothing is chosen.
     * Apply needs both to be non-empty. The two name fields are filled only by autocomplete picks.
     */
    private String selectedProgram = "";
    private String selectedDistrict = "";
    private String selectedBlock = "";
    private String selectedDistrictName = "";
    private String selectedBlockName = "";
    private String userID = "";
    private String noOfBatches = "";
    SharedPreferences sharedPreferences;
    ArrayAdapter<DODistricts> adapterDistricts;
    ArrayAdapter<DOBlocks> adapterBlocks;
    DelayAutoCompleteTextView blocks = null;
    TextView batchErr, disErr, blockErr;
    EditText etBatches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_add_parameters);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        btnApply = findViewById(R.id.sap_apply);
        spinnerDistricts = findViewById(R.id.sap_choose_district);
        spinnerBlocks = findViewById(R.id.sap_choose_block);
        etBatches = findViewById(R.id.et_batches);
        disErr = findViewById(R.id.disErr);
        batchErr = findViewById(R.id.batchErr);
        blockErr = findViewById(R.id.blockErr);

        selectedProgram = getIntent().getStringExtra("PID");
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        // Suggestions appear once two characters are typed. The district adapter is built with the
        // program ID, and the progress bar is passed in as the field's loading indicator.
        final DelayAutoCompleteTextView district = findViewById(R.id.et_districts);
        district.setThreshold(2);
        district.setAdapter(new BookAutoCompleteAdapter(this, selectedProgram));
        district.setLoadingIndicator((ProgressBar) findViewById(R.id.districts_loading_indicator));
        district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int pos, long id) {
                disErr.setVisibility(View.GONE);
                DODistricts district1 = (DODistricts) av.getItemAtPosition(pos);
                // setText fires afterTextChanged below, which clears selectedDistrict, so the ID
                // must be assigned after this call; swapping the order would lose the pick.
                district.setText(district1.DistrictName);
                selectedDistrict = district1.DistrictID;
                selectedDistrictName = district1.DistrictName;
                selectedBlock = "";
                selectedBlockName = "";
                // The old block may not belong to the new district, so the block text is cleared
                // (its watcher also empties selectedBlock). The block suggestions are then rebuilt
                // for the chosen district ID.
                blocks.setText("");
                blocks.setAdapter(new BlockAutoCompleteAdapter(getApplicationContext(), selectedDistrict));
            }
        });

        district.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When focus leaves the field, the error shows only if text was typed but no
                // suggestion was picked. An empty field is not an error here; Apply reports it
                // instead.
                if (!hasFocus) {
                    if (selectedDistrict != "" || district.getText().length() == 0)
                        disErr.setVisibility(View.GONE);
                    else
                        disErr.setVisibility(View.VISIBLE);
                }
            }
        });
        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, even one letter after a pick, drops the chosen ID, so the user has to
                // pick from the list again before Apply accepts it.
                selectedDistrict = "";
                if (district.getText().length() == 0)
                    disErr.setVisibility(View.GONE);
            }
        });


        blocks = findViewById(R.id.et_blocks);
        blocks.setThreshold(2);
        blocks.setLoadingIndicator((ProgressBar) findViewById(R.id.blocks_loading_indicator));
        blocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int pos, long id) {
                blockErr.setVisibility(View.GONE);
                DOBlocks block = (DOBlocks) av.getItemAtPosition(pos);
                // As with districts, setText clears selectedBlock through the watcher, so the ID
                // and name are stored only after it.
                blocks.setText(block.BlockName);
                selectedBlock = block.BlockID;
                selectedBlockName = block.BlockName;
            }
        });
        blocks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Same rule as the district field: typed text without a picked suggestion
                    // shows the block error on blur.
                    if (selectedBlock != "" || blocks.getText().length() == 0)
                        blockErr.setVisibility(View.GONE);
                    else
                        blockErr.setVisibility(View.VISIBLE);
                }
            }
        });
        blocks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectedBlock = "";
                if (blocks.getText().length() == 0)
                    blockErr.setVisibility(View.GONE);
            }
        });


        // Each query opens and closes the helper around itself. At first the spinners list every
        // district and every block, not yet filtered.
        dbHelper.open();
        doDistricts = dbHelper.getDistricts();
        dbHelper.close();
        adapterDistricts = new ArrayAdapter<DODistricts>(context, android.R.layout.simple_spinner_dropdown_item, doDistricts);
        spinnerDistricts.setAdapter(adapterDistricts);
        dbHelper.open();
        doBlocks = dbHelper.getBlocks();
        dbHelper.close();
        adapterBlocks = new ArrayAdapter<DOBlocks>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
        spinnerBlocks.setAdapter(adapterBlocks);

        spinnerBlocks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the spinner still opens; the
                // toast is only a hint.
                if (selectedDistrict.equals(""))
                    Toast.makeText(context, "Please Choose District first...", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DODistricts district = (DODistricts) spinnerDistricts.getSelectedItem();
                // An entry whose name starts with "Choose" counts as no choice and clears the ID.
                // Otherwise the district's blocks are loaded and replace the block spinner's
                // adapter. The district name field is not set on this path.
                if (!district.DistrictName.startsWith("Choose")) {
                    selectedDistrict = ((DODistricts) spinnerDistricts.getSelectedItem()).DistrictID;
                    doBlocks = new ArrayList<>();
                    dbHelper.open();
                    doBlocks = dbHelper.getBlocks(selectedDistrict);
                    dbHelper.close();
                    adapterBlocks = new ArrayAdapter<DOBlocks>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
                    spinnerBlocks.setAdapter(adapterBlocks);
                } else {
                    selectedDistrict = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Repeats the onItemSelected logic for whatever item the spinner currently holds.
                DODistricts district = (DODistricts) spinnerDistricts.getSelectedItem();
                if (!district.DistrictName.startsWith("Choose")) {
                    selectedDistrict = ((DODistricts) spinnerDistricts.getSelectedItem()).DistrictID;
                    doBlocks = new ArrayList<>();
                    dbHelper.open();
                    doBlocks = dbHelper.getBlocks(selectedDistrict);
                    dbHelper.close();
                    adapterBlocks = new ArrayAdapter<DOBlocks>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
                    spinnerBlocks.setAdapter(adapterBlocks);
                } else {
                    selectedDistrict = "";
                }
            }
        });

        spinnerBlocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DOBlocks block = (DOBlocks) spinnerBlocks.getSelectedItem();
                // Uses the same "Choose" prefix rule as the district spinner, this time for the
                // block ID.
                if (!block.BlockName.startsWith("Choose")) {
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                } else {
                    selectedBlock = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                DOBlocks block = (DOBlocks) spinnerBlocks.getSelectedItem();
                if (!block.BlockName.startsWith("Choose")) {
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                } else {
                    selectedBlock = "";
                }
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error labels set by the focus listeners are checked first, so an unmatched
                // typed name blocks Apply even when an ID is still set from a spinner.
                if (disErr.getVisibility() == View.VISIBLE || blockErr.getVisibility() == View.VISIBLE || batchErr.getVisibility() == View.VISIBLE) {
                    Toast.makeText(context, "Please Check Filtration Criterias", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedDistrict.equals("")
                            || selectedBlock.equals("")
                            || etBatches.getText().toString().equals("")) {
                        // A missing block gets its own message. A missing district or an empty
                        // count with a block set gets the general message.
                        if (selectedBlock.equals("")) {
                            Toast.makeText(context, "Please select block from list.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // Non-numeric or out-of-range text makes parseInt throw. The catch
                            // below logs it and shows a message; the screen stays open.
                            int batches = Integer.parseInt(etBatches.getText().toString());

                            dbHelper.open();
                            // The program's existing batch count in this block continues the
                            // numbering. For example, with 3 existing batches and 2 entered, the
                            // rows are named "Batch 4" and "Batch 5".
                            int noOfBatches = dbHelper.getTotalBatch(selectedProgram, selectedBlock);
                            dbHelper.close();

                            // At most 10 batches are allowed per apply. A count of 0 or a negative
                            // count runs the loop zero times but still closes with RESULT_OK.
                            if (batches <= 10) {
                                for (int i = 1; i <= batches; i++) {
                                    // Each insert opens and closes the helper on its own. Every
                                    // row gets the same program, user, district and block values,
                                    // and only the batch number changes.
                                    dbHelper.open();
                                    dbHelper.insertBatch(selectedProgram, userID, "Batch " + (noOfBatches + i), "12", selectedDistrict, selectedDistrictName, selectedBlock, selectedBlockName, 1, 0);
                                    dbHelper.close();
                                }
                                // RESULT_OK tells the caller that batches were added, so it can
                                // refresh.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(context, "Number of batches cannot be greater than 10.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(context, "Could not add batches. Please check the number entered.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from any screen launched from here is passed back up and this screen closes,
        // whatever the request code. Other result codes leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result, so the caller gets the
        // default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
