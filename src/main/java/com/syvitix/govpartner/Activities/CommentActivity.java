/*
 * Shows a read-only list of comment entries taken from the visit records passed as the
 * "visit_data" extra. It reverses the list in place, then walks every visit's data entries and,
 * for each one matching the selected parameter IDs, adds a card with a "Visit n" label and the
 * entry's value to the ll_comments container. The cards are built in code, not inflated from a
 * layout. The toolbar's close icon finishes the screen with RESULT_OK.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DOVisitData;
import com.syvitix.govpartner.Database.DOVisit_level1;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.Collections;

public class CommentActivity extends AppCompatActivity {
    private ArrayList<DOVisit_level1> doVisit;
    private Context context;
    private Toolbar toolbar;
    private LinearLayout llComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // A close icon replaces the back arrow, but a tap still arrives as android.R.id.home
            // and is handled in onOptionsItemSelected.
            ab.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        }

        llComments = (LinearLayout) findViewById(R.id.ll_comments);

        // Unchecked cast: the extra must be an ArrayList of DOVisit_level1, and a missing extra
        // makes the reverse below throw.
        doVisit = (ArrayList<DOVisit_level1>) getIntent().getSerializableExtra("visit_data");

        // Numbering uses positions after the reversal, so with three visits the original last one
        // is labelled "Visit 1" and the original first "Visit 3".
        Collections.reverse(doVisit);
        for (int i = 0; i < doVisit.size(); i++) {
            ArrayList<DOVisitData> doVisitData = doVisit.get(i).doVisitData;
            for (int j = 0; j < doVisitData.size(); j++) {
                // Only entries whose param ID is 328 or 329 are shown, and VisitParamID must be
                // non-null. A visit having both gets two cards, both with that visit's number.
                if (doVisitData.get(j).VisitParamID.equals("329") || doVisitData.get(j).VisitParamID.equals("328")) {
                    CardView cardView = new CardView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only this margin goes through convertDpToPixel; the padding values below are
                    // raw pixels and do not scale with screen density.
                    params.setMargins(0, 0, 0, convertDpToPixel(8));
                    cardView.setLayoutParams(params);

                    LinearLayout linearLayout = new LinearLayout(this);
                    // Weights 1 and 2 out of a sum of 3, with zero widths, give the label one
                    // third of the row and the comment two thirds.
                    linearLayout.setWeightSum(3);
                    linearLayout.setPadding(0, 8, 0, 8);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    textView.setTextSize(14);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(10, 10, 10, 10);
                    textView.setText("Visit " + (i + 1));

                    linearLayout.addView(textView);

                    TextView textView1 = new TextView(this);
                    textView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                    textView1.setTextSize(14);
                    textView1.setPadding(10, 10, 10, 10);
                    textView1.setText(doVisitData.get(j).VisitParamValue);

                    linearLayout.addView(textView1);

                    cardView.addView(linearLayout);
                    llComments.addView(cardView);
                }
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemThatWasClickedId = item.getItemId();
        switch (itemThatWasClickedId) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates: at density 2.0, 8
     * dp becomes 16 px, and at 1.5 it becomes 12 px.
     */
    public int convertDpToPixel(int dp) {
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
