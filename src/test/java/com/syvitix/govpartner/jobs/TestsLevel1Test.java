/*
 * Tests of level-1 school tests, reached from a HomePage school row. openTestForm signs in, opens
 * TestView_level1 for GPS Nazirabad and its add form, and keeps the list activity and the form's
 * Intent in fields; storedTests and returnResult rely on these, so openTestForm must run first.
 * fillHead and fillClass fill the form through cell ids computed by cell. The tests cover saving
 * and reading back, each refusal rule, and TestPage deleting a row.
 */
package com.syvitix.govpartner.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.TestAdd_level1;
import com.syvitix.govpartner.Activities.TestPage;
import com.syvitix.govpartner.Activities.TestView;
import com.syvitix.govpartner.Activities.TestView_level1;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOTests;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Tests: HomePage's test badge opens TestView_level1 (adding through TestAdd_level1; TestView shows one) or, for 29/38, TestPage. */
@RunWith(RobolectricTestRunner.class)
public class TestsLevel1Test {

    /**
     * List activity from openTestForm; storedTests opens the database with it and returnResult
     * delivers the form's result back to it.
     */
    private TestView_level1 tests;
    /**
     * Intent that started TestAdd_level1, which returnResult needs to hand the result back.
     */
    private Intent toAdd;

    /** Signs in, taps the test badge of GPS Nazirabad (programme 20, classes 3-5; seeded BL of 05-07-2024 and EL) and the add button. */
    private TestAdd_level1 openTestForm() throws Exception {
        HomePage home = AppTestSupport.signIn();
        AppTestSupport.schoolRow(home, "20", "GPS Nazirabad").findViewById(R.id.school_last_test).performClick();
        tests = Robolectric.buildActivity(TestView_level1.class, AppTestSupport.waitForStart(home, TestView_level1.class)).setup().get();
        tests.findViewById(R.id.new_test).performClick();
        toAdd = AppTestSupport.waitForStart(tests, TestAdd_level1.class);
        return Robolectric.buildActivity(TestAdd_level1.class, toAdd).setup().get();
    }

    /** Fills the head of the form: date, testing cycle (1 BL, 2 ML, 3 EL), intervention data, visitors. */
    private void fillHead(TestAdd_level1 add, int year, int month, int day, int cycle) {
        // pickDate takes the calendar month, so 2025, 1, 10 shows as 10-01-2025.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), year, month, day);
        // cycle is 1-based into the array, so 2 clicks rb_midline.
        add.findViewById(new int[]{R.id.rb_baseline, R.id.rb_midline, R.id.rb_endline}[cycle - 1]).performClick();
        ((Spinner) add.findViewById(R.id.spinner_data_type)).setSelection(3);
        ((EditText) add.findViewById(R.id.et_govt_officials)).setText("1");
        ((EditText) add.findViewById(R.id.et_syvitix_personnel)).setText("2");
    }

    /** The cell of the question in the class column (0-2); its id is the question id times three classes plus the column. */
    private EditText cell(TestAdd_level1 add, int column, String questionId) {
        // For example, question "2" in column 1 has id 2 * 3 + 1 = 7.
        return add.findViewById(Integer.parseInt(questionId) * 3 + column);
    }

    /** Types into a cell, focusing it first as a tap does. */
    private void type(TestAdd_level1 add, int column, String questionId, int value) {
        cell(add, column, questionId).requestFocus();
        cell(add, column, questionId).setText(String.valueOf(value));
    }

    /** Enrolled 30 and tested 20, reading levels 4 each, maths levels 5 each, operations 8 and 6. */
    private void fillClass(TestAdd_level1 add, int column) {
        type(add, column, "1", 30);
        type(add, column, "2", 20);
        // Five reading levels of 4 add up to 20, and four maths levels of 5 add up to 20, so both
        // match the 20 tested.
        for (String level : new String[]{"84", "85", "86", "87", "88"}) {
            type(add, column, level, 4);
        }
        for (String level : new String[]{"90", "91", "92", "93"}) {
            type(add, column, level, 5);
        }
        // Questions 101 and 103 get 8 and 6.
        type(add, column, "101", 8);
        type(add, column, "103", 6);
    }

    /**
     * Reads every stored test of school programme "5041", closing the database before returning.
     */
    private ArrayList<DOTests> storedTests() {
        DBHelper db = new DBHelper(tests);
        db.open();
        ArrayList<DOTests> stored = db.getTests("5041");
        db.close();
        return stored;
    }

    @Test
    public void testAddedThroughTestAddLevel1IsListedAndShownByTestView() throws Exception {
        TestAdd_level1 add = openTestForm();
        String list = AppTestSupport.visibleText(tests.findViewById(R.id.ll_test_list));
        // The seeded baseline row shows type, date, "All" and 28, and an endline is listed too.
        assertTrue(list, list.contains("Baseline\n05-07-2024\nAll\n28") && list.contains("Endline"));

        fillHead(add, 2025, 1, 10, 2);
        // All three class columns get identical counts.
        for (int column = 0; column < 3; column++) {
            fillClass(add, column);
        }
        add.findViewById(R.id.visit_save).performClick();
        assertEquals("Test has been added successfully.", ShadowToast.getTextOfLatestToast());
        // returnResult passes the form's result to the list, which then shows the midline with 60,
        // three columns of 20 tested each.
        AppTestSupport.returnResult(add, tests, toAdd);
        list = AppTestSupport.visibleText(tests.findViewById(R.id.ll_test_list));
        assertTrue(list, list.contains("Midline\n10-01-2025\nAll\n60"));

        DOTests saved = null;
        // TestType "2" is the midline and ApplicableClass "4" picks one class column; if several
        // rows match, the last one is kept.
        for (DOTests test : storedTests()) {
            if ("2".equals(test.TestType) && "4".equals(test.ApplicableClass)) {
                saved = test;
            }
        }
        // The new test is saved locally with Sync 0.
        assertEquals(0, saved.Sync);
        // GPS Nazirabad's school_id, which the quick report looks tests up by
        assertEquals("304", ManualSyncTest.row(tests, "SELECT school_id FROM tests WHERE id=?", saved.LocalID));
        // TestView is opened directly with the extras it reads: school programme, programme and
        // local row id.
        Intent show = new Intent(tests, TestView.class).putExtra("SchoolProgramID", "5041")
                .putExtra("ProgramID", "20").putExtra("ID", saved.LocalID);
        TestView view = Robolectric.buildActivity(TestView.class, show).setup().get();
        assertEquals("10-01-2025", ((EditText) view.findViewById(R.id.test_date)).getText().toString());
        // The view shows 20, the tested count typed into each class.
        assertEquals("20", ((EditText) view.findViewById(R.id.test_total_students)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(R.id.test_ml)).isChecked());
    }

    @Test
    public void testAddLevel1RefusesMissingFieldsRepeatsAndCountsBeyondTheirTotals() throws Exception {
        TestAdd_level1 add = openTestForm();
        View save = add.findViewById(R.id.visit_save);
        // Saving an empty form is refused.
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        fillHead(add, 2025, 1, 10, 2);
        ((EditText) add.findViewById(R.id.et_govt_officials)).setText("");
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_govt_officials)).setText("1");

        // 05-07-2024 is the seeded baseline's date, so the save is refused as a second test on the
        // same day.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 7, 5);
        save.performClick();
        assertEquals("You can't add multiple tests on same date.", ShadowToast.getTextOfLatestToast());
        // On a free date, baseline is still refused because a baseline already exists; midline is
        // then chosen.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2025, 1, 10);
        add.findViewById(R.id.rb_baseline).performClick();
        save.performClick();
        assertEquals("You can't add same Test type.", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rb_midline).performClick();

        // a count over its total is wiped as it is typed; a total lowered afterwards is caught on saving
        fillClass(add, 0);
        // Tested 35 is above the 30 enrolled, so the cell is cleared and gets an error as soon as
        // it is typed.
        type(add, 0, "2", 35);
        assertEquals("", cell(add, 0, "2").getText().toString());
        assertNotNull(cell(add, 0, "2").getError());
        type(add, 0, "2", 20);
        // Enrolment is lowered with setText alone, without focus, so only the check run on saving
        // catches tested 20 against enrolled 18.
        cell(add, 0, "1").setText("18");
        save.performClick();
        assertEquals("Total Students Tested need to be less than 18 (Total Class Enrollment).", ShadowToast.getTextOfLatestToast());
        cell(add, 0, "1").setText("30");
        // Setting question 88 to 3 makes reading levels add up to 4 * 4 + 3 = 19, not 20 tested.
        type(add, 0, "88", 3);
        save.performClick();
        assertEquals("Total Students and Learning Levels allocation don't match.", ShadowToast.getTextOfLatestToast());

        assertFalse(add.isFinishing());
        // Only the two seeded tests remain, so none of the refused saves wrote a row.
        assertEquals(2, storedTests().size());
    }

    @Test
    public void testPageListsTheTestsOfProgramme38AndDeletesOne() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // For a programme 38 school the same badge opens TestPage rather than TestView_level1.
        AppTestSupport.schoolRow(home, "38", "Anganwadi Centre Ashta 2").findViewById(R.id.school_last_test).performClick();
        TestPage page = Robolectric.buildActivity(TestPage.class, AppTestSupport.waitForStart(home, TestPage.class)).setup().get();
        ListView list = page.findViewById(R.id.test_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("BL", ((TextView) row.findViewById(R.id.test_type)).getText().toString());
        assertEquals("15-07-2024", ((TextView) row.findViewById(R.id.test_date)).getText().toString());
        // The seeded test's active marker is hidden before deletion.
        assertEquals(View.GONE, row.findViewById(R.id.test_active_status).getVisibility());

        // Deleting and confirming leaves the row in the list; rebuilding its view shows both the
        // active and sync markers.
        row.findViewById(R.id.test_delete).performClick();
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.test_active_status).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.test_sync_status).getVisibility());
    }
}
