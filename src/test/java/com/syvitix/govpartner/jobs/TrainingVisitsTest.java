/*
 * Training-visit tests on batch 1 of programme 16, reached through MyTrainings, the batch's
 * visit-count cell and TrainingVisitPage. One test adds a visit, views it and syncs it from
 * HomePage, then checks the server's batch 4001. Another deletes the seeded visit and checks it
 * arrives on the server with active "0". The third walks the form's refusals. answer fills the
 * dynamic form by walking its children, and legends reads a visit row.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.AddTrainingVisit;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.TrainingVisitPage;
import com.syvitix.govpartner.Activities.TrainingVisitView;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The training visits of a batch: list with legends, adding one, viewing it, and its upload with the batch. */
@RunWith(RobolectricTestRunner.class)
public class TrainingVisitsTest {

    @Test
    public void addViewAndUploadATrainingVisit() throws Exception {
        // Opens My Trainings for programme "16" after signing in.
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        ListView batches = trainings.findViewById(R.id.batch_list);
        // BatchesTest.row gives a batch row's view; its visit-count cell opens the visit list.
        BatchesTest.row(batches, 0).findViewById(R.id.school_visit_count).performClick();
        Intent pageIntent = AppTestSupport.waitForStart(trainings, TrainingVisitPage.class);
        TrainingVisitPage page = Robolectric.buildActivity(TrainingVisitPage.class, pageIntent).setup().get();
        ListView visits = page.findViewById(R.id.visit_list);
        // The seeded visit row reads as date 05-08-2024, day 1, 27 participants and 2 trainers.
        assertEquals("05-08-2024|1|27|2", legends(BatchesTest.row(visits, 0)));

        page.findViewById(R.id.new_visit).performClick();
        Intent addIntent = AppTestSupport.waitForStart(page, AddTrainingVisit.class);
        AddTrainingVisit add = Robolectric.buildActivity(AddTrainingVisit.class, addIntent).setup().get();
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 8, 6);
        // Answers in form order: day 2, 25 participants, 2 trainers, then Yes, No, Yes for the
        // three options.
        answer(add, "2", "25", "2", "Yes", "No", "Yes");
        add.findViewById(R.id.visit_save).performClick();
        AppTestSupport.returnResult(add, page, addIntent);
        assertEquals("06-08-2024|2|25|2", legends(BatchesTest.row(visits, 1)));
        // The new row shows its sync marker because it has not been uploaded.
        assertEquals(View.VISIBLE, BatchesTest.row(visits, 1).findViewById(R.id.visit_sync_status).getVisibility());

        BatchesTest.row(visits, 1).performClick();
        TrainingVisitView view = Robolectric.buildActivity(TrainingVisitView.class,
                AppTestSupport.waitForStart(page, TrainingVisitView.class)).setup().get();
        assertEquals("Batch 1|06-08-2024", ((TextView) view.findViewById(R.id.batch_name)).getText() + "|"
                + ((TextView) view.findViewById(R.id.visit_date)).getText());
        // visibleText lists each question and its answer on lines of their own.
        assertEquals("Training Day\n2\nNumber of participants present\n25\nNumber of trainers present\n2\n"
                        + "Was the session plan being followed?\nYes\n"
                        + "Was the Teaching Learning Material (TLM) available and being used?\nNo\n"
                        + "Was the Teacher Handbook available and being used?\nYes\n",
                AppTestSupport.visibleText(view.findViewById(R.id.mainLinearLayout)));

        page.onBackPressed();
        // Going back hands the page's result to MyTrainings, whose refreshed batch row is then
        // checked cell by cell.
        AppTestSupport.returnResult(page, trainings, pageIntent);
        assertEquals("Batch 1|Bhopal|Phanda|2|2", BatchesTest.cells(BatchesTest.row(batches, 0)));

        // The visit goes up inside its batch, which the save marked unsynced.
        trainings.findViewById(R.id.menu_my_schools).performClick();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(trainings, HomePage.class)).setup().get();
        ManualSyncTest.sync(home);
        AppTestSupport.waitUntil("the sync", () -> ShadowToast.showedToast("Sync Successfully"));
        // On the server, index 0 of batch 4001's trainings is the seeded visit, so the upload is
        // at index 1.
        JSONArray stored = AppTestSupport.server().store().batches.get("4001").getJSONArray("trainings");
        JSONObject uploaded = stored.getJSONObject(1);
        StringBuilder data = new StringBuilder();
        // Each data entry renders as parameter:value id:text. Typed answers carry only text
        // ("2::25"), and chosen options carry an option id with text ("4:1:Yes").
        for (int i = 0; i < uploaded.getJSONArray("data").length(); i++) {
            JSONObject d = uploaded.getJSONArray("data").getJSONObject(i);
            data.append(Store.s(d, "tparameter_id")).append(':').append(Store.s(d, "tp_value_id")).append(':')
                    .append(Store.s(d, "tp_value_text")).append(' ');
        }
        assertEquals("06-08-2024|1::2 2::25 3::2 4:1:Yes 5:4:No 6:5:Yes ", Store.s(uploaded, "visit_date") + "|" + data);
        // After upload, the local row takes the server's training_id as its visit_id and sync
        // becomes 1.
        assertEquals(Store.s(uploaded, "training_id") + "|1",
                ManualSyncTest.row(home, "SELECT visit_id, sync FROM training_visit WHERE visit_date='06-08-2024'"));
    }

    @Test
    public void deletedTrainingVisitGoesUpInactive() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        BatchesTest.row(trainings.findViewById(R.id.batch_list), 0).findViewById(R.id.school_visit_count).performClick();
        Intent pageIntent = AppTestSupport.waitForStart(trainings, TrainingVisitPage.class);
        TrainingVisitPage page = Robolectric.buildActivity(TrainingVisitPage.class, pageIntent).setup().get();
        // Deletes the seeded visit, the first row, and confirms the dialog.
        BatchesTest.row(page.findViewById(R.id.visit_list), 0).findViewById(R.id.visit_delete).performClick();
        AppTestSupport.pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);

        trainings.findViewById(R.id.menu_my_schools).performClick();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(trainings, HomePage.class)).setup().get();
        ManualSyncTest.sync(home);
        AppTestSupport.waitUntil("the sync", () -> ShadowToast.showedToast("Sync Successfully"));
        JSONObject seeded = AppTestSupport.server().store().batches.get("4001").getJSONArray("trainings").getJSONObject(0);
        // The deleted visit is still uploaded, but with active "0".
        assertEquals("0", Store.s(seeded, "active"));
    }

    @Test
    public void trainingVisitChecks() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        ListView batches = trainings.findViewById(R.id.batch_list);
        BatchesTest.row(batches, 0).findViewById(R.id.school_visit_count).performClick();
        TrainingVisitPage page = Robolectric.buildActivity(TrainingVisitPage.class,
                AppTestSupport.waitForStart(trainings, TrainingVisitPage.class)).setup().get();
        page.findViewById(R.id.new_visit).performClick();
        AddTrainingVisit add = Robolectric.buildActivity(AddTrainingVisit.class,
                AppTestSupport.waitForStart(page, AddTrainingVisit.class)).setup().get();
        View save = add.findViewById(R.id.visit_save);
        // Saving an empty form is refused.
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        // Batch 1 has 3 training days and expects 30 participants; it was visited on 05-08-2024.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 8, 7);
        // null leaves the last option unchosen, so the save is still refused.
        answer(add, "3", "25", "2", "Yes", "No", null);
        save.performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        // Day 4 is over the batch's 3 training days.
        answer(add, "4", "25", "2", "Yes", "No", "No");
        save.performClick();
        assertEquals("Training Day need to be between 1 and 3 (Total Training Days).", ShadowToast.getTextOfLatestToast());
        // 31 participants is over the 30 expected.
        answer(add, "3", "31", "2", "Yes", "No", "No");
        save.performClick();
        assertEquals("Participants present can't be more than 30 (Participants Expected).", ShadowToast.getTextOfLatestToast());
        answer(add, "3", "30", "2", "Yes", "No", "No");
        // 05-08-2024 is the seeded visit's date, so the save is refused as a duplicate.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 8, 5);
        save.performClick();
        assertEquals("You can't add multiple visits on same date.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Only the seeded visit is in the table, so none of the refused saves wrote a row.
        assertEquals("1", ManualSyncTest.row(add, "SELECT count(*) FROM training_visit"));
    }

    /** Fills the questions in form order: typed answers, then the option to choose (null leaves it unchosen). */
    static void answer(AddTrainingVisit add, String... values) {
        // Walks only the direct children of the form. Each TextInputLayout takes the next value as
        // text, and each RadioGroup takes the next value as the label to click. Supplying fewer
        // values than questions throws ArrayIndexOutOfBoundsException.
        ViewGroup form = add.findViewById(R.id.mainLinearLayout);
        int next = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof TextInputLayout) {
                ((TextInputLayout) child).getEditText().setText(values[next++]);
            } else if (child instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) child;
                // The group is cleared first, so a null value (which equals no label) leaves it
                // unchosen even after an earlier answer.
                group.clearCheck();
                for (int k = 0; k < group.getChildCount(); k++) {
                    if (((RadioButton) group.getChildAt(k)).getText().toString().equals(values[next])) {
                        group.getChildAt(k).performClick();
                    }
                }
                // The index moves on whether or not a label matched.
                next++;
            }
        }
    }

    /** Date, then the legend columns (answers to questions 1, 2 and 3) of a visit row. */
    static String legends(View row) {
        // Joins the four texts with "|" only after the first, giving for example
        // "05-08-2024|1|27|2".
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.visit_date, R.id.visit_attendance, R.id.visit_class_underway, R.id.visit_applicable_class}) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
