/*
 * Two Robolectric tests open VisitView_level1 from the visit badge on GPS Nazirabad's programme 20
 * row of HomePage, through openVisits. openVisits keeps the home page, the starting Intent and the
 * built activity in fields for later steps. The first test adds a visit, checks it in the list and
 * in CommentActivity, then returns the result to HomePage, syncs, and reads both the server store
 * and the local visit table. The second test checks the form's refusals and which answers it still
 * offers.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvitix.govpartner.Activities.CommentActivity;
import com.syvitix.govpartner.Activities.VisitView_level1;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Visits of the other programmes: HomePage's visit badge opens VisitView_level1, which lists and adds visits and opens CommentActivity. */
@RunWith(RobolectricTestRunner.class)
public class VisitLevel1Test {

    private HomePage home;
    private Intent opened;
    private VisitView_level1 visits;

    /** Signs in and taps the visit badge of GPS Nazirabad (programme 20; seeded visits of 18-07-2024 and 05-09-2024). */
    private String openVisits() throws Exception {
        home = AppTestSupport.signIn();
        AppTestSupport.schoolRow(home, "20", "GPS Nazirabad").findViewById(R.id.school_visit_count).performClick();
        opened = AppTestSupport.waitForStart(home, VisitView_level1.class);
        visits = Robolectric.buildActivity(VisitView_level1.class, opened).setup().get();
        // The visible text of the visit list is returned so that callers can check the seeded
        // visits.
        return AppTestSupport.visibleText(visits.findViewById(R.id.ll_visit_list));
    }

    @Test
    public void visitAddedInVisitViewLevel1IsListedWithItsCommentAndSyncedWithItsAttendance() throws Exception {
        String list = openVisits();
        assertTrue(list, list.contains("Visit 2 : 05-09-2024") && list.contains("Visit 1 : 18-07-2024"));

        visits.findViewById(R.id.new_visit).performClick();
        AppTestSupport.pickDate(visits.findViewById(R.id.visit_date), 2025, 1, 8);
        // Answer buttons are found by using the option id as the view id; 731 is the purpose
        // option.
        visits.findViewById(731).performClick();
        // Form inputs are told apart by their hint among the focusable views; only Comments and
        // Total attendance are filled in.
        for (View input : visits.findViewById(R.id.ll_visit_form).getFocusables(View.FOCUS_DOWN)) {
            if (input instanceof EditText && "Comments".equals(String.valueOf(((EditText) input).getHint()))) {
                ((EditText) input).setText("Reading corner set up");
            } else if (input instanceof EditText && "Total attendance".equals(String.valueOf(((EditText) input).getHint()))) {
                ((EditText) input).setText("82");
            }
        }
        visits.findViewById(R.id.visit_save).performClick();
        list = AppTestSupport.visibleText(visits.findViewById(R.id.ll_visit_list));
        // The new visit is numbered 3 after the two seeded ones, appears first, and is marked Not
        // synced until it is uploaded.
        assertTrue(list, list.startsWith("Visit 3 : 08-01-2025\nNot synced\n"));
        assertTrue(list, list.contains("Purpose of visit : Monitoring"));

        visits.findViewById(R.id.btn_comments).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                AppTestSupport.waitForStart(visits, CommentActivity.class)).setup().get();
        String shown = AppTestSupport.visibleText(comments.findViewById(R.id.ll_comments));
        assertTrue(shown, shown.contains("Reading corner set up") && shown.contains("Groups formed by level"));
        // numbered by visit: the new visit's comment is visit 3's, the seeded one visit 1's
        assertTrue(shown, shown.contains("Visit 3\nReading corner set up") && shown.contains("Visit 1\nGroups formed by level"));

        visits.onBackPressed();
        // The finished activity's result is handed back to HomePage through the Intent that opened
        // it before the sync starts.
        AppTestSupport.returnResult(visits, home, opened);
        ManualSyncTest.sync(home);
        AppTestSupport.waitUntil("the sync", () -> ShadowToast.showedToast("Sync Successfully"));
        JSONObject uploaded = null;
        for (JSONObject v : AppTestSupport.server().store().visits.values()) {
            // The server keeps the date as 2025-01-08 while the local table keeps 08-01-2025, so
            // the same visit is looked up in a different format on each side.
            if (Store.s(v, "school_program_id").equals("5041") && Store.s(v, "visit_date").equals("2025-01-08")) {
                uploaded = v;
            }
        }
        assertEquals("82", Store.s(uploaded, "total_attendance"));
        // After the upload the local row's sync column reads "1".
        assertEquals("1", ManualSyncTest.row(home, "SELECT sync FROM visit WHERE visit_date=?", "08-01-2025"));
    }

    @Test
    public void newVisitNeedsADateAndAnotherPurposeOnThatDateAndHidesAnAnswerGivenThreeTimes() throws Exception {
        openVisits();
        visits.findViewById(R.id.new_visit).performClick();
        visits.findViewById(R.id.visit_save).performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());

        // the seeded visit of 18-07-2024 was for purpose 731; both seeded visits answered 763 to question 321
        AppTestSupport.pickDate(visits.findViewById(R.id.visit_date), 2024, 7, 18);
        visits.findViewById(731).performClick();
        visits.findViewById(R.id.visit_save).performClick();
        // The seeded visit of 18-07-2024 already has purpose 731, so the same date with the same
        // purpose is refused.
        assertEquals("You can't add multiple visits on same date.", ShadowToast.getTextOfLatestToast());

        // Purpose 732 on that same date is accepted, which shows the check is per date and
        // purpose.
        visits.findViewById(732).performClick();
        assertTrue(visits.findViewById(763).isShown());
        visits.findViewById(763).performClick();
        visits.findViewById(R.id.visit_save).performClick();
        assertEquals("Visit has been added successfully.", ShadowToast.getTextOfLatestToast());

        visits.findViewById(R.id.new_visit).performClick();
        // Both seeded visits and the one just saved answered 763 to question 321, so after three
        // answers 763 is hidden on the next form while 731 is still offered.
        assertTrue(visits.findViewById(731).isShown());
        assertFalse(visits.findViewById(763).isShown());
    }
}
