/*
 * Collects a district, an optional block and a batch count for one program, then writes that many
 * new batch rows through DBHelper and returns RESULT_OK to the caller. District and block can be
 * picked by typing into delayed autocomplete fields or from spinners filled from the local
 * database. Both paths write the same selectedDistrict and selectedBlock fields, where an empty
 * string means nothing is picked. Text watchers clear those IDs on every edit, so only a pick from
 * a suggestion list or a spinner item not starting with "Choose" leaves a usable ID. The Apply
 * button checks the error labels, the required fields and the 10-batch limit before inserting, and
 * block inputs are hidden and not required when the level extra is "district".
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

public class LevelAddParametersActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvtoolbarTitle;
    Button btnApply;
    DBHelper dbHelper;
    SharedPreferences sharedPreferences;
    Context context;

    Spinner spinnerDistricts, spinnerBlocks;
    ArrayAdapter<DODistricts> adapterDistricts;
    ArrayAdapter<DOBlocks> adapterBlocks;
    EditText etBatches;
    TextView disErr, blockErr, batchErr;
    ArrayList<DODistricts> doDistricts = new ArrayList<>();
    ArrayList<DOBlocks> doBlocks = new ArrayList<>();

    /**
     * The selected fields are the state shared by every listener and read by Apply; the name
     * fields travel with the IDs into each inserted batch row.
     */
    private String selectedProgram = "";
    private String selectedDistrict = "";
    private String selectedBlock = "";
    private String selectedDistrictName = "";
    private String selectedBlockName = "";
    /**
     * Read from app preferences in onCreate, falling back to "" when no user ID is stored; it is
     * written into every inserted batch.
     */
    private String userID = "";
    private String noOfBatches = "";
    DelayAutoCompleteTextView blocks = null;
    private TextView tvSapBatchHeader, tvSapSelectBlockHeader;
    /**
     * Taken from the "level" intent extra; it sets the toolbar title and decides whether a block
     * is required, compared without regard to case.
     */
    private String level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_batch_add_parameters);

        context = this;
        dbHelper = new DBHelper(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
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

        tvtoolbarTitle = findViewById(R.id.toolbar_title);
        tvSapBatchHeader = findViewById(R.id.sap_batch_header);
        tvSapSelectBlockHeader = findViewById(R.id.sap_select_block_header);

        blocks = (DelayAutoCompleteTextView) findViewById(R.id.et_blocks);
        Intent intent = getIntent();
        // The "PID" extra is the program ID used by the district adapter, the existing-batch count
        // and every insert.
        selectedProgram = intent.getStringExtra("PID");

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        level = intent.getStringExtra("level");
        // The batch count field and its header are shown, since Apply reads etBatches.
        etBatches.setVisibility(View.VISIBLE);
        tvSapBatchHeader.setVisibility(View.VISIBLE);

        // For example, a level extra of "Block" gives the title "Add Block".
        tvtoolbarTitle.setText("Add " + level);


        // At district level the block inputs are hidden, and Apply below does not require
        // selectedBlock.
        if (level.equalsIgnoreCase("district")) {
            blocks.setVisibility(View.GONE);
            spinnerBlocks.setVisibility(View.GONE);
            tvSapSelectBlockHeader.setVisibility(View.GONE);
        }


        final DelayAutoCompleteTextView district = (DelayAutoCompleteTextView) findViewById(R.id.et_districts);
        // Suggestions are requested only once at least two characters are typed.
        district.setThreshold(2);
        district.setAdapter(new BookAutoCompleteAdapter(this, selectedProgram));
        district.setLoadingIndicator((ProgressBar) findViewById(R.id.districts_loading_indicator));
        district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                disErr.setVisibility(View.GONE);
                DODistricts doDistrict = (DODistricts) parent.getItemAtPosition(position);
                // setText fires afterTextChanged, which resets selectedDistrict to "", so the ID
                // must be assigned after this call; swapping the two lines would lose the pick.
                district.setText(doDistrict.DistrictName);
                selectedDistrict = doDistrict.DistrictID;
                selectedDistrictName = doDistrict.DistrictName;
                selectedBlock = "";
                selectedBlockName = "";
                // Clearing the block text fires the block watcher, which also empties
                // selectedBlock, and the new adapter limits block suggestions to the district just
                // picked.
                blocks.setText("");
                blocks.setAdapter(new BlockAutoCompleteAdapter(getApplicationContext(), selectedDistrict));

            }
        });

        district.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On leaving the field, typed text with no picked district shows disErr, and
                    // Apply refuses to go on while that label is visible.
                    if (selectedDistrict == "" && district.getText().length() > 0) {
                        disErr.setVisibility(View.VISIBLE);
                    } else {
                        disErr.setVisibility(View.GONE);
                    }
                }
            }
        });

        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the picked district ID; clearing the text also hides the error.
                selectedDistrict = "";
                if (district.getText().length() == 0) {
                    disErr.setVisibility(View.GONE);
                }
            }
        });

        blocks.setThreshold(2);
        blocks.setLoadingIndicator((ProgressBar) findViewById(R.id.blocks_loading_indicator));

        blocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                blockErr.setVisibility(View.GONE);
                DOBlocks doBlock = (DOBlocks) parent.getItemAtPosition(position);
                // Same order as the district pick: setText clears selectedBlock through the
                // watcher, and the next line sets it again.
                blocks.setText(doBlock.BlockName);
                selectedBlock = doBlock.BlockID;
                selectedBlockName = doBlock.BlockName;

            }
        });

        blocks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Typed block text with no picked block shows blockErr when focus leaves,
                    // which blocks Apply until it is fixed or cleared.
                    if (selectedBlock == "" && blocks.getText().length() > 0) {
                        blockErr.setVisibility(View.VISIBLE);
                    } else {
                        blockErr.setVisibility(View.GONE);
                    }
                }
            }
        });

        blocks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including a manual change after a pick, drops the block ID, so the
                // text alone never counts as a selection.
                selectedBlock = "";
                if (blocks.getText().length() == 0) {
                    blockErr.setVisibility(View.GONE);
                }
            }
        });

        // Each DBHelper call gets its own open and close; here all districts load, then all blocks
        // with no district filter until a district is chosen.
        dbHelper.open();
        doDistricts = dbHelper.getDistricts();
        dbHelper.close();
        adapterDistricts = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doDistricts);
        spinnerDistricts.setAdapter(adapterDistricts);

        dbHelper.open();
        doBlocks = dbHelper.getBlocks();
        dbHelper.close();
        adapterBlocks = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
        spinnerBlocks.setAdapter(adapterBlocks);

        spinnerBlocks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the spinner still handle the touch and open its list; the
                // toast is only a hint.
                if ("".equals(selectedDistrict)) {
                    Toast.makeText(context, "Please Choose District first...", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });


        spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item whose name starts with "Choose" acts as the placeholder and clears
                // selectedDistrict instead of setting it.
                if (!((DODistricts) spinnerDistricts.getSelectedItem()).DistrictName.startsWith("Choose")) {
                    selectedDistrict = ((DODistricts) spinnerDistricts.getSelectedItem()).DistrictID;

                    // The block list is rebuilt for the chosen district, and the earlier
                    // selectedBlock is cleared.
                    selectedBlock = "";
                    // The block spinner is refilled with only the blocks of the chosen district,
                    // replacing the unfiltered list loaded in onCreate.
                    doBlocks = new ArrayList<>();
                    dbHelper.open();
                    doBlocks = dbHelper.getBlocks(selectedDistrict);
                    dbHelper.close();
                    adapterBlocks = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
                    spinnerBlocks.setAdapter(adapterBlocks);
                } else {
                    selectedDistrict = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Applies the same placeholder rule and block reload to whatever item the spinner
                // currently holds.
                if (!((DODistricts) spinnerDistricts.getSelectedItem()).DistrictName.startsWith("Choose")) {
                    selectedDistrict = ((DODistricts) spinnerDistricts.getSelectedItem()).DistrictID;

                    doBlocks = new ArrayList<>();
                    dbHelper.open();
                    doBlocks = dbHelper.getBlocks(selectedDistrict);
                    dbHelper.close();
                    adapterBlocks = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
                    spinnerBlocks.setAdapter(adapterBlocks);
                } else {
                    selectedDistrict = "";
                }
            }
        });
        spinnerBlocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same "Choose" placeholder rule for blocks: a real item sets selectedBlock, the
                // placeholder clears it.
                if (!((DOBlocks) spinnerBlocks.getSelectedItem()).BlockName.startsWith("Choose"))
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                else
                    selectedBlock = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (!((DOBlocks) spinnerBlocks.getSelectedItem()).BlockName.startsWith("Choose"))
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                else
                    selectedBlock = "";
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below district level a block must be picked.
                boolean blockMissing = selectedBlock.equals("") && !level.equalsIgnoreCase("district");
                // Visible error labels are checked first, so an invalid typed entry wins over any
                // missing-field message.
                if (disErr.getVisibility() == View.VISIBLE
                        || blockErr.getVisibility() == View.VISIBLE
                        || batchErr.getVisibility() == View.VISIBLE) {
                    Toast.makeText(context, "Please Check Filtration Criterias", Toast.LENGTH_SHORT).show();
                } else if (selectedDistrict.equals("")
                        || blockMissing
                        || etBatches.getText().toString().equals("")) {
                    // When a block is missing its own message is shown, even if the district or
                    // batch count is also empty.
                    if (blockMissing) {
                        Toast.makeText(context, "Please select block from list."
                                , Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "All fields are necessary."
                                , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Non-numeric or overflowing text makes parseInt throw. The catch below
                        // shows a message, so nothing is inserted and the screen stays open.
                        int batches = Integer.parseInt(etBatches.getText().toString());
                        int totalBatch = 0;
                        dbHelper.open();
                        // Counts the batches already stored for this program and block; at
                        // district level selectedBlock is "", so that value is what gets passed.
                        totalBatch = dbHelper.getTotalBatch(selectedProgram, selectedBlock);
                        dbHelper.close();

                        // Only an upper bound is checked; 0 or a negative count passes, the loop
                        // runs no times, and the screen still closes with RESULT_OK.
                        if (batches <= 10) {
                            // New batches are numbered after the ones already in the block
                            for (int i = 1; i <= batches; i++) {
                                dbHelper.open();
                                // Names continue after the stored count: with totalBatch 3 and
                                // batches 2 the rows are "Batch 4" and "Batch 5", each with the
                                // fixed "12", 1 and 0 arguments.
                                dbHelper.insertBatch(selectedProgram, userID
                                        , "Batch " + (totalBatch + i), "12"
                                        , selectedDistrict, selectedDistrictName
                                        , selectedBlock, selectedBlockName, 1, 0);
                                dbHelper.close();
                            }

                            // RESULT_OK tells the calling screen that rows were written, so it can
                            // refresh.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(context, "Number of batches cannot be greater than 10.", Toast.LENGTH_SHORT).show();
                        }


                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "Please enter a valid number of batches.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Any other failure is only logged; no message is shown and the screen
                        // stays open, and rows inserted before the failure remain.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a screen started here is passed up and this one closes too, so the
        // whole chain returns to the caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen without saving; super is still called for every
        // item.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
