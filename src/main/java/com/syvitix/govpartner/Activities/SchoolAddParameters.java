/*
 * Collects district, block and cluster filters for a program and hands them to SchoolAddResults.
 * Each level can be chosen two ways: a delayed autocomplete field whose suggestion adapter is
 * scoped by the parent level's ID, or a spinner filled from DBHelper whose selection reloads the
 * child spinner. Both paths write the same three selected-ID strings. Editing a field clears its
 * ID, and the Apply button reads all three. Error labels shown when a field loses focus block
 * Apply until they are hidden again. When the results screen returns RESULT_OK, this screen passes
 * that result up and closes.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Adapter.BlockAutoCompleteAdapter;
import com.syvitix.govpartner.Adapter.BookAutoCompleteAdapter;
import com.syvitix.govpartner.Adapter.ClusterAutoCompleteAdapter;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBlocks;
import com.syvitix.govpartner.Database.DOClusters;
import com.syvitix.govpartner.Database.DODistricts;
import com.syvitix.govpartner.R;
import com.syvitix.govpartner.util.DelayAutoCompleteTextView;

import java.util.ArrayList;

public class SchoolAddParameters extends AppCompatActivity {

    Spinner spinnerDistricts, spinnerBlocks, spinnerClusters;
    ArrayAdapter<DODistricts> adapterDistricts;
    ArrayAdapter<DOClusters> adapterClusters;
    ArrayAdapter<DOBlocks> adapterBlocks;
    Button btnApply;
    TextView disErr, clusErr, blockErr;
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    Boolean readyToApply = true;
    ArrayList<DODistricts> doDistricts = new ArrayList<>();
    ArrayList<DOBlocks> doBlocks = new ArrayList<>();
    ArrayList<DOClusters> doClusters = new ArrayList<>();
    /**
     * Chosen IDs per level, where the empty string means no choice. Whichever input changed last,
     * autocomplete field or spinner, overwrites them. The Apply handler sends all four as extras
     * even when some are empty.
     */
    private String selectedProgram = "";
    private String selectedDistrict = "";
    private String selectedBlock = "";
    private String selectedCluster = "";
    /**
     * These are fields rather than locals because the district and block click listeners are
     * created before these views are looked up. Those listeners reach them only when a suggestion
     * is clicked later.
     */
    DelayAutoCompleteTextView blocks = null;
    DelayAutoCompleteTextView cluster = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_add_parameters);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnApply = (Button) findViewById(R.id.sap_apply);
        spinnerDistricts = (Spinner) findViewById(R.id.sap_choose_district);
        spinnerBlocks = (Spinner) findViewById(R.id.sap_choose_block);
        spinnerClusters = (Spinner) findViewById(R.id.sap_choose_cluster);
        disErr = (TextView) findViewById(R.id.disErr);
        clusErr = (TextView) findViewById(R.id.clusErr);
        blockErr = (TextView) findViewById(R.id.blockErr);
        // Program ID from the launching intent, which is null if "PID" is absent. It scopes the
        // district suggestions and is forwarded unchanged to the results screen.
        selectedProgram = getIntent().getStringExtra("PID");

        DelayAutoCompleteTextView districts = (DelayAutoCompleteTextView) findViewById(R.id.et_districts);
        // Suggestions are requested only once at least two characters are typed. The block and
        // cluster fields below use the same threshold.
        districts.setThreshold(2);
        // Only the district field gets an adapter here. Blocks and clusters offer no suggestions
        // until a parent suggestion is clicked and builds their adapter.
        BookAutoCompleteAdapter distAdapter = new BookAutoCompleteAdapter(this, selectedProgram);
        districts.setAdapter(distAdapter);
        districts.setLoadingIndicator((ProgressBar) findViewById(R.id.districts_loading_indicator));
        districts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                disErr.setVisibility(View.GONE);
                DODistricts item = (DODistricts) adapterView.getItemAtPosition(i);
                // setText fires the TextWatcher below, which empties selectedDistrict, so the ID
                // must be stored after it. In the reverse order the district would end up
                // unselected.
                districts.setText(item.DistrictName);
                selectedDistrict = item.DistrictID;
                // A new block adapter scoped to the chosen district replaces any earlier one. The
                // block field's current text and selectedBlock are left as they were.
                BlockAutoCompleteAdapter blockAdapter = new BlockAutoCompleteAdapter(getApplicationContext(), selectedDistrict);
                blocks.setAdapter(blockAdapter);
            }
        });
        districts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The check runs only when focus leaves. If there is text and selectedDistrict
                // equals the empty literal, the text was typed or edited after the last suggestion
                // click. The error label is then shown, and that alone blocks Apply.
                if (b == false) {
                    if (selectedDistrict == "" && districts.getText().length() > 0) {
                        disErr.setVisibility(View.VISIBLE);
                    } else {
                        disErr.setVisibility(View.GONE);
                    }
                }
            }
        });
        districts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit drops the recorded ID, including the one made by setText in the click
                // handler. Clearing the field also hides the error, because empty text counts as
                // no entry rather than a bad one.
                selectedDistrict = "";

                if (districts.getText().length() == 0) {
                    disErr.setVisibility(View.GONE);
                }
            }
        });
        blocks = (DelayAutoCompleteTextView) findViewById(R.id.et_blocks);
        blocks.setThreshold(2);
        blocks.setLoadingIndicator((ProgressBar) findViewById(R.id.blocks_loading_indicator));
        blocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                blockErr.setVisibility(View.GONE);
                DOBlocks item = (DOBlocks) adapterView.getItemAtPosition(i);
                // As with districts, the ID is stored after setText because the block watcher
                // clears selectedBlock on every text change.
                blocks.setText(item.BlockName);
                selectedBlock = item.BlockID;
                // Cluster suggestions are scoped to the block just chosen, so they follow the
                // district, then block, then cluster chain.
                ClusterAutoCompleteAdapter clusAdapter = new ClusterAutoCompleteAdapter(getApplicationContext(), selectedBlock);
                cluster.setAdapter(clusAdapter);
            }
        });
        blocks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false) {
                    // The same focus-loss check as the district field, applied to the block text
                    // and selectedBlock.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A changed block name invalidates the stored block ID. The cluster adapter built
                // from it stays until another block suggestion is clicked.
                selectedBlock = "";
                if (blocks.getText().length() == 0) {
                    blockErr.setVisibility(View.GONE);
                }
            }
        });


        cluster = (DelayAutoCompleteTextView) findViewById(R.id.et_clusters);
        cluster.setThreshold(2);
        cluster.setLoadingIndicator((ProgressBar) findViewById(R.id.clusters_loading_indicator));
        cluster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clusErr.setVisibility(View.GONE);
                DOClusters item = (DOClusters) adapterView.getItemAtPosition(i);
                // The cluster ID is also assigned after setText. Clusters have no child field to
                // refresh.
                cluster.setText(item.ClusterName);
                selectedCluster = item.ClusterID;
            }
        });
        cluster.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false) {
                    if (selectedCluster == "" && cluster.getText().length() > 0) {
                        clusErr.setVisibility(View.VISIBLE);
                    } else {
                        clusErr.setVisibility(View.GONE);
                    }
                }
            }
        });
        cluster.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the cluster text also clears the recorded cluster and hides its error
                // label.
                selectedCluster = "";
                if (cluster.getText().length() == 0) {
                    clusErr.setVisibility(View.GONE);
                }
            }
        });

        // The district list is loaded once from the local database. Entries whose name starts with
        // "Choose" are treated below as placeholders, not real districts.
        dbHelper.open();
        doDistricts = dbHelper.getDistricts();
        dbHelper.close();
        adapterDistricts = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doDistricts);
        spinnerDistricts.setAdapter(adapterDistricts);

        // Each query opens and closes the helper. The spinners start with all districts, all
        // blocks and all clusters until a district or block narrows them.
        dbHelper.open();
        doBlocks = dbHelper.getBlocks();
        dbHelper.close();
        adapterBlocks = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doBlocks);
        spinnerBlocks.setAdapter(adapterBlocks);
        dbHelper.open();
        doClusters = dbHelper.getClusters();
        dbHelper.close();
        adapterClusters = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, doClusters);
        spinnerClusters.setAdapter(adapterClusters);

        // Touching the block spinner before a district is chosen only shows a hint. Returning
        // false leaves the touch unconsumed, so the spinner still opens as usual.
        spinnerBlocks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(selectedDistrict.equals("")){
                    Toast.makeText(context, "Please Choose District first...", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        spinnerClusters.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // This hint depends on the block spinner's current item, not on selectedBlock. A
                // block picked through the autocomplete field does not silence it while the
                // spinner shows a "Choose" entry.
                if(((DOBlocks) spinnerBlocks.getSelectedItem()).BlockName.startsWith("Choose")) {
                    Toast.makeText(context, "Please Choose Block first...", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        spinnerDistricts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real district sets selectedDistrict and reloads the block spinner with only
                // that district's blocks, replacing the initial all-blocks list. A placeholder
                // clears selectedDistrict but leaves the block list as it was.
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

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Repeats the selection logic using whatever item the spinner still reports as
                // selected.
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
                // Mirrors the district handler one level down. A real block sets selectedBlock and
                // narrows the cluster spinner to that block's clusters, while a placeholder only
                // clears selectedBlock.
                if (!((DOBlocks) spinnerBlocks.getSelectedItem()).BlockName.startsWith("Choose")) {
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                    doClusters = new ArrayList<>();
                    dbHelper.open();
                    doClusters = dbHelper.getClusters(selectedBlock);
                    dbHelper.close();
                    adapterClusters = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doClusters);
                    spinnerClusters.setAdapter(adapterClusters);
                } else {
                    selectedBlock = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (!((DOBlocks) spinnerBlocks.getSelectedItem()).BlockName.startsWith("Choose")) {
                    selectedBlock = ((DOBlocks) spinnerBlocks.getSelectedItem()).BlockID;
                    doClusters = new ArrayList<>();
                    dbHelper.open();
                    doClusters = dbHelper.getClusters(selectedBlock);
                    dbHelper.close();
                    adapterClusters = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doClusters);
                    spinnerClusters.setAdapter(adapterClusters);
                } else {
                    selectedBlock = "";
                }
            }
        });
        spinnerClusters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clusters are the last level, so a selection only records or clears
                // selectedCluster and reloads nothing.
                if (!((DOClusters) spinnerClusters.getSelectedItem()).ClusterName.startsWith("Choose")) {
                    selectedCluster = ((DOClusters) spinnerClusters.getSelectedItem()).ClusterID;
                } else {
                    selectedCluster = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (!((DOClusters) spinnerClusters.getSelectedItem()).ClusterName.startsWith("Choose")) {
                    selectedCluster = ((DOClusters) spinnerClusters.getSelectedItem()).ClusterID;
                } else {
                    selectedCluster = "";
                }
            }
        });


        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible error label, left by a focus-loss check, stops Apply before the IDs
                // are examined. The user is told to check the criteria instead.
                if (disErr.getVisibility() != View.VISIBLE && blockErr.getVisibility() != View.VISIBLE && clusErr.getVisibility() != View.VISIBLE) {
                    // With no error showing, at least one level must hold an ID. For example, a
                    // district alone is enough, and the unset block and cluster are sent as empty
                    // strings.
                    if (selectedDistrict.equals("") && selectedBlock.equals("") && selectedCluster.equals("")) {
                        Toast.makeText(context, "Please select at least one parameter on this page.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent results = new Intent(context, SchoolAddResults.class);
                        results.putExtra("PID", selectedProgram);
                        results.putExtra("DID", selectedDistrict);
                        results.putExtra("BID", selectedBlock);
                        results.putExtra("CID", selectedCluster);
                        // onActivityResult does not check this request code, so any result
                        // reaching this screen is handled the same way.
                        startActivityForResult(results, 666);
                    }
                }else{
                    Toast.makeText(context, "Please Check Filtration Criterias", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the result is passed back to this screen's caller and this screen finishes,
        // so both screens close together. Any other result keeps the chosen filters on screen for
        // another try.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            SchoolAddParameters.this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
