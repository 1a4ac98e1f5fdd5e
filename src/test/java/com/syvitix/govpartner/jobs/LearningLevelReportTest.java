/*
 * Robolectric tests open LearningLevelReport from the home drawer and wait for the progress dialog
 * of its first server fetch to close. The first test switches programmes on the spinner and checks
 * the language and maths level pickers: their default label, the number of options, and the label
 * after selections. The second calls the list's scroll listener directly to show that reaching
 * idle asks for further pages until the server stops them. waitForRequest captures the dialog
 * current at the call and waits for it to close, so each request is awaited separately.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.app.ProgressDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.LearningLevelReport;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer → LearningLevelReport: it asks the server for schools and offers the programme's level filters. */
@RunWith(RobolectricTestRunner.class)
public class LearningLevelReportTest {

    @Test
    public void loadsSchoolsAndOffersTheProgrammeLevels() throws Exception {
        LearningLevelReport report = openReport();
        choose(report, "20");
        // With a programme chosen, both pickers start on the first level, "%Beg".
        assertEquals("%Beg", text(report, R.id.languageText));
        assertEquals("%Beg", text(report, R.id.mathText));

        // programme 20 has no %Story level; picking a second level shows the count
        report.findViewById(R.id.select_language_container).performClick();
        // popupList returns the multi-choice list the picker just opened.
        ListView languages = AppTestSupport.popupList();
        assertEquals(4, languages.getAdapter().getCount());
        // Clicking position 2 with a null view toggles that option. With two options chosen, the
        // label shows the count.
        languages.performItemClick(null, 2, 0);
        assertEquals("2 selected", text(report, R.id.languageText));
        // clearing both leaves the first level chosen
        languages.performItemClick(null, 2, 0);
        languages.performItemClick(null, 0, 0);
        assertEquals("%Beg", text(report, R.id.languageText));

        // programme 22 adds %Add, %Sub and %100-999 to the three base maths levels
        choose(report, "22");
        report.findViewById(R.id.select_math_container).performClick();
        // Programme 22 shows 6 options: 3 base levels plus the 3 it adds.
        assertEquals(6, AppTestSupport.popupList().getAdapter().getCount());
        assertEquals("%Beg", text(report, R.id.mathText));
    }

    @Test
    public void scrollingAsksForMorePagesUntilTheLastOne() throws Exception {
        LearningLevelReport report = openReport();
        ListView list = report.findViewById(R.id.report_list);
        // The private scroll listener is read by reflection, so the test can report an idle state
        // without a real scroll.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // 27 programme schools in 20-row pages: more pages are asked for until the server answers last_page
        int requests = 0;
        // At most 5 scrolls are tried. The loop stops at the first scroll that opens no new
        // progress dialog, meaning no page was requested.
        for (int i = 0; i < 5; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitForRequest();
            if (ShadowDialog.getShownDialogs().size() == shown) {
                break;
            }
            requests++;
        }
        // Requiring fewer than 5 proves the loop stopped on its own, and at least 1 proves paging
        // started.
        assertTrue("next pages asked for: " + requests, requests >= 1 && requests < 5);
        // The latest dialog is the paging progress dialog, not the first-load one.
        assertEquals("Getting next set of schools. Please wait...",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    private static LearningLevelReport openReport() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_learning_level_report).performClick();
        Intent intent = AppTestSupport.waitForStart(home, LearningLevelReport.class);
        LearningLevelReport report = Robolectric.buildActivity(LearningLevelReport.class, intent).setup().get();
        // The first fetch's progress dialog is already showing when setup returns.
        assertEquals("Getting school results. Please wait...",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitForRequest();
        return report;
    }

    private static void waitForRequest() {
        // The dialog is captured now, so a dialog opened later cannot end the wait early.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil("school results", () -> !dialog.isShowing());
    }

    private static void choose(LearningLevelReport report, String programId) {
        Spinner programs = report.findViewById(R.id.choose_program);
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals(programId)) {
                // Changing the selection fires the spinner's listener. The main looper is then
                // idled so the work it posts runs before the pickers are read.
                programs.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LearningLevelReport report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}
