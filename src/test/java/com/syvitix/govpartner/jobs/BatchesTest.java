/*
 * Exercises the batches of programme 16 in My Trainings: adding them through BatchAddParameters,
 * editing one in BatchEdit, deleting them from the list, and the checks that refuse bad input.
 * Each screen is built from the intent its launcher started, and its result is handed back with
 * returnResult. Rows are read through row and cells, and the database through details and
 * unsynced. The static helpers are shared with AttendanceTest.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.BatchAddParameters;
import com.syvitix.govpartner.Activities.BatchEdit;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBatches;
import com.syvitix.govpartner.Database.SOBatches;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The batches of a programme in My Trainings; adding them by district and block, editing one, removing them. */
@RunWith(RobolectricTestRunner.class)
public class BatchesTest {

    @Test
    public void listAddEditAndRemoveBatches() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        ListView list = trainings.findViewById(R.id.batch_list);
        // Seeded Batch 1 in Bhopal, Phanda has 2 attendance days and 1 visit.
        assertEquals("Batch 1|Bhopal|Phanda|2|1", cells(row(list, 0)));

        trainings.findViewById(R.id.new_batch).performClick();
        Intent addIntent = AppTestSupport.waitForStart(trainings, BatchAddParameters.class);
        BatchAddParameters add = Robolectric.buildActivity(BatchAddParameters.class, addIntent).setup().get();
        // District and block must each be picked from the suggestions for a typed prefix.
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_districts), "Bho");
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_blocks), "Pha");
        ((TextView) add.findViewById(R.id.et_batches)).setText("2");
        add.findViewById(R.id.sap_apply).performClick();
        AppTestSupport.returnResult(add, trainings, addIntent);
        assertEquals("MY TRAININGS (3)", ((TextView) trainings.findViewById(R.id.toolbar_title)).getText().toString());
        // A new batch has no attendance days and 0 visits, and its sync icon is shown.
        assertEquals("Batch 3|Bhopal|Phanda||0", cells(row(list, 2)));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.batch_sync_status).getVisibility());
        // Both new batches wait for upload, each with district 101, block 1011 and programme 16.
        assertEquals("[Batch 2 101 1011 16, Batch 3 101 1011 16]", unsynced(trainings).toString());

        // Row 1 is Batch 2, stored under local id 4002.
        row(list, 1).findViewById(R.id.batch_card).performClick();
        Intent editIntent = AppTestSupport.waitForStart(trainings, BatchEdit.class);
        BatchEdit edit = Robolectric.buildActivity(BatchEdit.class, editIntent).setup().get();
        edit.findViewById(R.id.es_training_start_date_edit).performClick();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        // The month is passed as it is shown, so 8 gives 12-08-2024.
        AppTestSupport.pickDate(dateDialog.findViewById(R.id.pu_training_date), 2024, 8, 12);
        ((android.support.v7.app.AlertDialog) dateDialog).getButton(BUTTON_POSITIVE).performClick();
        // Idling runs the pending main-thread work from the dialog before the next field is
        // edited.
        shadowOf(Looper.getMainLooper()).idle();
        editField(edit, R.id.es_participants_expected_edit, "40");
        editField(edit, R.id.es_total_training_days_edit, "4");
        assertEquals("12-08-2024", ((TextView) edit.findViewById(R.id.es_training_start_date)).getText().toString());
        DOBatches edited = details(edit, "4002");
        // The edit is stored with the new date, 40 expected and 4 days, and is left unsynced (Sync
        // 0).
        assertEquals("12-08-2024|40|4|0", edited.TrainingStartDate + "|" + edited.ParticipantsExpected + "|"
                + edited.TotalTrainingDays + "|" + edited.Sync);

        // Batch 3 was never uploaded and goes at once; the synced Batch 1 is only deactivated, so its removal is uploaded.
        row(list, 2).findViewById(R.id.school_delete).performClick();
        AppTestSupport.pressDialogButton(BUTTON_POSITIVE);
        row(list, 0).findViewById(R.id.school_delete).performClick();
        AppTestSupport.pressDialogButton(BUTTON_POSITIVE);
        assertEquals("MY TRAININGS (1)", ((TextView) trainings.findViewById(R.id.toolbar_title)).getText().toString());
        // Batch 2 moves up to row 0 once the other two are gone.
        assertEquals("Batch 2|Bhopal|Phanda||0", cells(row(list, 0)));
        assertEquals("[Batch 1 101 1011 16 inactive, Batch 2 101 1011 16]", unsynced(trainings).toString());
    }

    @Test
    public void addAndEditChecks() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        trainings.findViewById(R.id.new_batch).performClick();
        BatchAddParameters add = Robolectric.buildActivity(BatchAddParameters.class,
                AppTestSupport.waitForStart(trainings, BatchAddParameters.class)).setup().get();
        View apply = add.findViewById(R.id.sap_apply);
        // With nothing filled, the block check is the one that fails first.
        apply.performClick();
        assertEquals("Please select block from list.", ShadowToast.getTextOfLatestToast());
        // Text typed but no suggestion picked: leaving the field flags it.
        add.findViewById(R.id.et_districts).requestFocus();
        ((TextView) add.findViewById(R.id.et_districts)).setText("Xyz");
        add.findViewById(R.id.et_blocks).requestFocus();
        apply.performClick();
        assertEquals("Please Check Filtration Criterias", ShadowToast.getTextOfLatestToast());
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_districts), "Bho");
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_blocks), "Pha");
        apply.performClick();
        // District and block now pass, but the batch count is still empty.
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_batches)).setText("11");
        apply.performClick();
        // One apply can add at most 10 batches.
        assertEquals("Number of batches cannot be greater than 10.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the refused applies stored a batch.
        assertEquals("[]", unsynced(add).toString());

        // Batch 1 expects 30 participants; more first-time attendants than that, or any with none expected, are refused.
        ListView list = trainings.findViewById(R.id.batch_list);
        row(list, 0).findViewById(R.id.batch_card).performClick();
        BatchEdit edit = Robolectric.buildActivity(BatchEdit.class, AppTestSupport.waitForStart(trainings, BatchEdit.class)).setup().get();
        // Batch 1 expects 30, so 31 first-time attendants is refused.
        editField(edit, R.id.es_participants_attended_edit, "31");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Number of participants attending for the first time cannot be greater"));
        editField(edit, R.id.es_participants_attended_edit, "30");
        assertEquals("30", details(edit, "4001").ParticipantsAttended);
        editField(edit, R.id.es_participants_expected_edit, "");
        // Clearing the toast record makes the next assertion check a toast raised by the "5" edit,
        // not an older one.
        ShadowToast.reset();
        editField(edit, R.id.es_participants_attended_edit, "5");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Number of participants attending for the first time cannot be greater"));
        // The refused 5 leaves the stored 30 unchanged.
        assertEquals("30", details(edit, "4001").ParticipantsAttended);
    }

    static View row(ListView list, int position) {
        // Builds a new view for the position on each call. It is not the view on screen, but it
        // carries the adapter's click listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Batch name, district, block, attendance days and visit count of a My Trainings row. */
    static String cells(View row) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.batch_name, R.id.district_name, R.id.block_name, R.id.batch_attendance_days, R.id.school_visit_count}) {
            // Joins the five texts with "|". An empty text leaves an empty cell, as in
            // "Phanda||0".
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** Opens the edit dialog of a BatchEdit field, types the value and saves. */
    static void editField(BatchEdit edit, int editIcon, String value) {
        // Clicking the icon opens a dialog whose pu_enter_1 field takes the value, and the
        // positive button saves it.
        edit.findViewById(editIcon).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pu_enter_1)).setText(value);
        AppTestSupport.pressDialogButton(BUTTON_POSITIVE);
    }

    static DOBatches details(android.content.Context context, String localId) {
        DBHelper db = new DBHelper(context);
        db.open();
        // Looks only in programme 16 and returns the first match for the local id.
        DOBatches batch = db.getBatchDetails("16", localId).get(0);
        db.close();
        return batch;
    }

    /** The batches the next sync uploads: name, district, block, programme, and whether deactivated. */
    static ArrayList<String> unsynced(android.content.Context context) {
        DBHelper db = new DBHelper(context);
        db.open();
        ArrayList<String> names = new ArrayList<>();
        for (SOBatches b : db.getBatchesForSync()) {
            // Active 0 marks a batch that was removed after upload, which still syncs so the
            // removal reaches the server.
            names.add(b.BatchName + " " + b.DistrictID + " " + b.BlockID + " " + b.ProgramID + (b.Active == 0 ? " inactive" : ""));
        }
        db.close();
        return names;
    }
}
