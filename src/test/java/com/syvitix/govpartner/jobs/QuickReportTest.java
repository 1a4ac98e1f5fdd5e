/*
 * Checks the two report screens over programme 20's downloaded data: MyQuickReport's per-school
 * learning levels, its column sorting and the links it opens, and MySchoolVistReport's share of
 * visits giving each answer. The choose() helper selects a programme and idles the main looper so
 * the list reloads. The row() and cell() helpers read a list row as visible text, one view per
 * line, from a freshly built row view. Percentages appear truncated, not rounded.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvitix.govpartner.Activities.MyQuickReport;
import com.syvitix.govpartner.Activities.MySchoolVistReport;
import com.syvitix.govpartner.Activities.TestPage;
import com.syvitix.govpartner.Activities.VisitPage;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer "learning levels" → MyQuickReport over the downloaded programme 20 schools: GMS Berasia (B/L 20 tested,
 * 5 beginners in language, 4 in maths; one visit 55/67) and GPS Nazirabad (B/L 28 tested, 8 and 6 beginners;
 * visits 70 and 74 of 84).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReportTest {

    @Test
    public void listsSchoolLevelsSortsAndOpensTestsAndVisits() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_learning_levels).performClick();
        MyQuickReport report = Robolectric.buildActivity(MyQuickReport.class,
                AppTestSupport.waitForStart(home, MyQuickReport.class)).setup().get();
        choose(report.findViewById(R.id.choose_program), "20");

        ListView list = report.findViewById(R.id.report_list);
        // The columns after the name are tested, % beginners in language and in maths, average
        // attendance and visits. Berasia has 5/20 = 25, 4/20 = 20 and 55/67 = 82; Nazirabad has
        // 8/28 = 28.57 shown as 28, 6/28 = 21 and 72/84 = 85.
        assertEquals("GMS Berasia - 23320102102 : 02/08\n20\n25\n20\n82\n1\n", row(list, 0));
        assertEquals("GPS Nazirabad - 23320102101 : 05/09\n28\n28\n21\n85\n2\n", row(list, 1));

        // first tap sorts ascending (as listed), the second descending
        report.findViewById(R.id.tested_students).performClick();
        assertEquals("20", cell(list, 0, R.id.report_total_tested));
        report.findViewById(R.id.tested_students).performClick();
        assertEquals("28", cell(list, 0, R.id.report_total_tested));

        // After the descending sort Nazirabad is row 0; this one row view is used for both taps
        // below.
        View nazirabad = list.getAdapter().getView(0, null, list);
        nazirabad.findViewById(R.id.report_total_tested).performClick();
        Intent tests = AppTestSupport.waitForStart(report, TestPage.class);
        // The tested cell opens TestPage for that school, 5041, which lists its two tests.
        assertEquals("5041", tests.getStringExtra("SchoolProgramID"));
        TestPage testPage = Robolectric.buildActivity(TestPage.class, tests).setup().get();
        assertEquals(2, ((ListView) testPage.findViewById(R.id.test_list)).getAdapter().getCount());

        // The visit cell opens VisitPage, which shows the school's two visits.
        nazirabad.findViewById(R.id.report_total_visit).performClick();
        VisitPage visitPage = Robolectric.buildActivity(VisitPage.class,
                AppTestSupport.waitForStart(report, VisitPage.class)).setup().get();
        assertEquals(2, ((ListView) visitPage.findViewById(R.id.visit_list)).getAdapter().getCount());
    }

    @Test
    public void improvementAndLevelChoicesAndEachHeaderSorts() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_learning_levels).performClick();
        MyQuickReport report = Robolectric.buildActivity(MyQuickReport.class,
                AppTestSupport.waitForStart(home, MyQuickReport.class)).setup().get();
        choose(report.findViewById(R.id.choose_program), "20");
        ListView list = report.findViewById(R.id.report_list);

        // %Beg and %Word together: Nazirabad (8 + 6) of 28 = 50%, Berasia (5 + 4) of 20 = 45%
        report.findViewById(R.id.select_language_container).performClick();
        // Item 2 of the level popup adds %Word to the selected %Beg, so the language cell sums
        // both levels.
        AppTestSupport.popupList().performItemClick(null, 2, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals("45", cell(list, 0, R.id.report_language_learning));
        assertEquals("50", cell(list, 1, R.id.report_language_learning));

        // %Improve: end line minus base line for Nazirabad, maths beginners 2/27 - 6/28 = 7 - 21, and the
        // students tested at the end line; Berasia has only a base line
        ((Spinner) report.findViewById(R.id.test_type)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", cell(list, 0, R.id.report_math_learning));
        assertEquals("-14", cell(list, 1, R.id.report_math_learning));
        assertEquals("27", cell(list, 1, R.id.report_total_tested));

        // These are parallel arrays of header, the cell it sorts, and the expected row-0 value
        // after the first (ascending) and second (descending) tap.
        int[] headers = {R.id.language_learning_text, R.id.math_learning_text, R.id.average_attendance, R.id.total_visit};
        int[] cells = {R.id.report_language_learning, R.id.report_math_learning, R.id.report_average_attendance, R.id.report_total_visit};
        String[][] ascDesc = {{"-17", "0"}, {"-14", "0"}, {"82", "85"}, {"1", "2"}};
        for (int i = 0; i < headers.length; i++) {
            report.findViewById(headers[i]).performClick();
            assertEquals(ascDesc[i][0], cell(list, 0, cells[i]));
            report.findViewById(headers[i]).performClick();
            assertEquals(ascDesc[i][1], cell(list, 0, cells[i]));
        }
    }

    @Test
    public void schoolVisitReportSharesOfEachAnswer() throws Exception {
        // Signing in loads the programme 20 data that the screen reads.
        AppTestSupport.signIn();
        // nothing in the app starts this screen
        MySchoolVistReport report = Robolectric.buildActivity(MySchoolVistReport.class).setup().get();
        choose(report.findViewById(R.id.choose_program), "20");
        Spinner questions = report.findViewById(R.id.choose_question);
        // Selects question 331, whose two answers head the option columns.
        for (int i = 0; i < questions.getCount(); i++) {
            if (((DOVisitParamter) questions.getItemAtPosition(i)).getVisitParameterID().equals("331")) {
                questions.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Yes\nNo\n", AppTestSupport.visibleText(report.findViewById(R.id.option1))
                + AppTestSupport.visibleText(report.findViewById(R.id.option2)));
        ListView list = report.findViewById(R.id.report_list);
        // Nazirabad: one Yes, one No of 2 visits; Berasia: its one visit Yes
        assertEquals("Total Visit : 2    GPS Nazirabad - 23320102101\n50\n50\nN/A\nN/A\nN/A\nN/A\n", row(list, 0));
        assertEquals("Total Visit : 1    GMS Berasia - 23320102102\n100\n0\nN/A\nN/A\nN/A\nN/A\n", row(list, 1));
    }

    /**
     * Leaves the selection unchanged when no programme matches, then idles so the selection's
     * reload completes.
     */
    private static void choose(Spinner programs, String programId) {
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals(programId)) {
                programs.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int i) {
        // Builds the row with no view to reuse, so it reflects the adapter's current order.
        return AppTestSupport.visibleText(list.getAdapter().getView(i, null, list));
    }

    private static String cell(ListView list, int i, int id) {
        // Trimmed, because the visible text ends with a newline.
        return AppTestSupport.visibleText(list.getAdapter().getView(i, null, list).findViewById(id)).trim();
    }
}
