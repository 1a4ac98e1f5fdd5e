/*
 * Covers ECE tests of programme 29. openTestForm signs in, opens TestPage from a centre's test
 * badge, and builds AddECETest from the add button's intent. It also sets page and toAdd, which
 * list and returnResult use later, so each test calls it first. Option and count cells are found
 * by numeric view ids, and the children-tested field by its tag. One test saves a test and reads
 * it back in TestView_V2; the other walks through the refusals.
 */
package com.syvitix.govpartner.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syvitix.govpartner.Activities.AddECETest;
import com.syvitix.govpartner.Activities.TestPage;
import com.syvitix.govpartner.Activities.TestView_V2;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOTests;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ECE tests (programme 29): HomePage's test badge opens TestPage, whose add button opens AddECETest; TestView_V2 shows one. */
@RunWith(RobolectricTestRunner.class)
public class EceTestTest {

    /**
     * The TestPage from openTestForm; its list shows the saved tests.
     */
    private TestPage page;
    /**
     * The intent that started AddECETest, needed to return its result to page.
     */
    private Intent toAdd;

    /** Signs in, taps the test badge of Anganwadi Centre Ashta 2 (seeded BL Hindi test of 12-07-2024, age group 130) and the add button. */
    private AddECETest openTestForm() throws Exception {
        HomePage home = AppTestSupport.signIn();
        AppTestSupport.schoolRow(home, "29", "Anganwadi Centre Ashta 2").findViewById(R.id.school_last_test).performClick();
        page = Robolectric.buildActivity(TestPage.class, AppTestSupport.waitForStart(home, TestPage.class)).setup().get();
        page.findViewById(R.id.new_test).performClick();
        toAdd = AppTestSupport.waitForStart(page, AddECETest.class);
        return Robolectric.buildActivity(AddECETest.class, toAdd).setup().get();
    }

    /** Types into a learning-level cell (its id is the option id), focusing it first as a tap does. */
    private void type(Activity activity, int optionId, String value) {
        EditText cell = activity.findViewById(optionId);
        cell.requestFocus();
        cell.setText(value);
    }

    private EditText childrenTested(Activity activity) {
        return activity.findViewById(R.id.mainLinearLayout).findViewWithTag("6");
    }

    private ListView list() {
        return page.findViewById(R.id.test_list);
    }

    /** A baseline of the other age group is a new test, though the seeded baseline has the same cycle and language. */
    @Test
    public void eceTestSavedThroughAddEceTestReadsBackThroughTestViewV2() throws Exception {
        AddECETest add = openTestForm();
        // Only the seeded test is listed before saving.
        assertEquals(1, list().getAdapter().getCount());
        AppTestSupport.pickDate(add.findViewById(R.id.test_date), 2025, 1, 9);
        // Same cycle and language as the seeded test, but option 131 picks the other age group
        // instead of 130.
        add.findViewById(301).performClick();
        add.findViewById(304).performClick();
        add.findViewById(131).performClick();
        // No view with id 322 exists for these choices.
        assertEquals(null, add.findViewById(322));
        childrenTested(add).setText("20");
        // Cells 316, 317 and 318 add up to 5 + 10 + 5 = 20, matching the children tested.
        type(add, 316, "5");
        type(add, 317, "10");
        type(add, 318, "5");
        type(add, 326, "20");
        add.findViewById(R.id.btnSave).performClick();
        // A successful save sets RESULT_OK. returnResult then hands it to TestPage, which reloads
        // its list.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        AppTestSupport.returnResult(add, page, toAdd);

        // TestPage sorts on the dd-MM-yyyy text, so the new test comes first
        assertEquals(2, list().getAdapter().getCount());
        // As text, "09-01-2025" sorts before "12-07-2024" even though it is later in time.
        DOTests saved = (DOTests) list().getAdapter().getItem(0);
        View row = list().getAdapter().getView(0, null, list());
        String shown = AppTestSupport.visibleText(row);
        // A new row shows "Not synced" first, then the cycle and the date; the 20 appears further
        // on.
        assertTrue(shown, shown.startsWith("Not synced\nBL\n09-01-2025\n") && shown.contains("\n20\n"));

        // TestView_V2 is opened with an explicit intent carrying school programme 5021, programme
        // 29 and the saved local id.
        Intent show = new Intent(page, TestView_V2.class).putExtra("SchoolProgramID", "5021")
                .putExtra("ProgramID", "29").putExtra("ID", saved.LocalID);
        TestView_V2 view = Robolectric.buildActivity(TestView_V2.class, show).setup().get();
        assertEquals("09-01-2025", ((EditText) view.findViewById(R.id.test_date)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(301)).isChecked());
        assertTrue(((RadioButton) view.findViewById(304)).isChecked());
        assertTrue(((RadioButton) view.findViewById(131)).isChecked());
        assertEquals("20", childrenTested(view).getText().toString());
        assertEquals("10", ((EditText) view.findViewById(317)).getText().toString());
        assertEquals("20", ((EditText) view.findViewById(326)).getText().toString());
    }

    @Test
    public void addEceTestRefusesMissingAnswersRepeatsAndCountsOverTheChildrenTested() throws Exception {
        AddECETest add = openTestForm();
        View save = add.findViewById(R.id.btnSave);
        // An empty form is refused.
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        AppTestSupport.pickDate(add.findViewById(R.id.test_date), 2024, 7, 12);
        add.findViewById(301).performClick();
        add.findViewById(304).performClick();
        add.findViewById(130).performClick();
        save.performClick();
        // Date and options are still refused while children tested is empty.
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());

        childrenTested(add).setText("20");
        save.performClick();
        // 12-07-2024 is the seeded test's date, so a second test on that day is refused.
        assertEquals("You can't add multiple tests on same date.", ShadowToast.getTextOfLatestToast());
        AppTestSupport.pickDate(add.findViewById(R.id.test_date), 2024, 10, 14);
        save.performClick();
        // With a new date, the options still repeat the seeded test with age group 130, so the
        // save is refused as the same test type.
        assertEquals("You can't add same Test type.", ShadowToast.getTextOfLatestToast());

        // Children tested is 20. 15 is accepted, but 10 more would make 25, so cell 311 is cleared
        // and flagged with an error.
        type(add, 310, "15");
        type(add, 311, "10");
        EditText over = add.findViewById(311);
        assertEquals("", over.getText().toString());
        assertNotNull(over.getError());
        assertFalse(add.isFinishing());
        // None of the refused saves added a test.
        assertEquals(1, list().getAdapter().getCount());
    }
}
