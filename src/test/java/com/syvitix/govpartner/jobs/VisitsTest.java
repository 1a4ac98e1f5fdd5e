/*
 * Robolectric tests cover the VisitPage flow. openVisitForm signs in, taps the school's visit
 * badge, builds VisitPage, taps its add button and builds AddVisit from the started Intent. It
 * stores page and toAdd in fields so a test can pass AddVisit's result back and then read
 * VisitPage's visit_list. The first test saves a visit with a picked photo and checks both its
 * list row and VisitView. The second test checks the save refusals for missing answers and for a
 * repeated class on one date.
 */
package com.syvitix.govpartner.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.AddVisit;
import com.syvitix.govpartner.Activities.VisitPage;
import com.syvitix.govpartner.Activities.VisitView;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visits of programmes 12, 25 and 29: HomePage's visit badge opens VisitPage, whose add button opens AddVisit and rows VisitView. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

    private VisitPage page;
    private Intent toAdd;

    /** Signs in, taps the school's visit badge and then VisitPage's add button. */
    private AddVisit openVisitForm(String programId, String schoolName) throws Exception {
        HomePage home = AppTestSupport.signIn();
        AppTestSupport.schoolRow(home, programId, schoolName).findViewById(R.id.school_visit_count).performClick();
        page = Robolectric.buildActivity(VisitPage.class, AppTestSupport.waitForStart(home, VisitPage.class)).setup().get();
        page.findViewById(R.id.new_visit).performClick();
        toAdd = AppTestSupport.waitForStart(page, AddVisit.class);
        return Robolectric.buildActivity(AddVisit.class, toAdd).setup().get();
    }

    private ListView list() {
        return page.findViewById(R.id.visit_list);
    }

    @Test
    public void visitSavedThroughAddVisitIsListedUnsyncedAndShownWithItsPhoto() throws Exception {
        AddVisit add = openVisitForm("25", "GMS Berasia");
        // GMS Berasia under programme 25 starts with no visits, so the single row checked later is
        // the new one.
        assertEquals(0, list().getAdapter().getCount());
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2025, 1, 6);
        ((EditText) add.findViewById(R.id.visit_attendance)).setText("31");
        add.findViewById(732).performClick();
        // The image tap starts a picker activity, which the test answers below with a 40 x 30 PNG
        // so that VisitView can later be checked by size.
        add.findViewById(R.id.visit_image).performClick();
        File photo = File.createTempFile("visit", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the file decodes
            // back to 40 x 30.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK and the file Uri are delivered as the answer to the picker activity that
        // AddVisit just started.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.visit_save).performClick();
        // Save finishes with RESULT_OK, and returnResult passes that result to VisitPage through
        // toAdd, after which the list holds one row.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        AppTestSupport.returnResult(add, page, toAdd);

        assertEquals(1, list().getAdapter().getCount());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("06-01-2025", ((TextView) row.findViewById(R.id.visit_date)).getText().toString());
        assertEquals("31", ((TextView) row.findViewById(R.id.visit_attendance)).getText().toString());
        // The visible sync-status view marks a visit that has not been uploaded yet.
        assertEquals(View.VISIBLE, row.findViewById(R.id.visit_sync_status).getVisibility());

        row.findViewById(R.id.visit_inflater).performClick();
        VisitView view = Robolectric.buildActivity(VisitView.class, AppTestSupport.waitForStart(page, VisitView.class)).setup().get();
        assertEquals("06-01-2025", ((EditText) view.findViewById(R.id.visit_date)).getText().toString());
        assertEquals("31", ((EditText) view.findViewById(R.id.visit_attendance)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(732)).isChecked());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.visit_image)).getDrawable()).getBitmap();
        // Matching the 40 x 30 size confirms that VisitView shows the picked photo at its own
        // size.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void addVisitRefusesMissingAnswersAndASecondVisitOfAClassOnTheSameDate() throws Exception {
        AddVisit add = openVisitForm("12", "GPS Kolar Road");
        View save = add.findViewById(R.id.visit_save);
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());

        // GPS Kolar Road's seeded visit of 10 July 2024 observed class 1
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 7, 10);
        classButton(add, "1").performClick();
        save.performClick();
        // A date and a class without attendance are still refused; once attendance is 30, the
        // same-date check applies.
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.visit_attendance)).setText("30");
        save.performClick();
        assertEquals("You can't add multiple visits on same date.", ShadowToast.getTextOfLatestToast());
        // The refused form stays open, so the user can correct it.
        assertFalse(add.isFinishing());

        // Class 2 on the same date is accepted, so the rule is per date and class; the count of 3
        // includes this new visit.
        classButton(add, "2").performClick();
        save.performClick();
        AppTestSupport.returnResult(add, page, toAdd);
        assertEquals(3, list().getAdapter().getCount());
    }

    private View classButton(AddVisit add, String schoolClass) {
        // The button whose tag equals the class text is returned, or null if no touchable under
        // childClassesLinearLayout carries that tag.
        for (View button : add.findViewById(R.id.childClassesLinearLayout).getTouchables()) {
            if (schoolClass.equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }
}
