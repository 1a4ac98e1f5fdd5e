/*
 * Opens the attendance screen of the first batch of programme 16 from My Trainings, records or
 * refuses attendance, and checks the list row and the database. openAttendance taps the row's
 * attendance days and returns the started intent, from which AddAttendance is built. returnResult
 * hands the result back so the list reloads. editTrainingDays changes the day count through
 * BatchEdit, using the row and field helpers of BatchesTest.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.AddAttendance;
import com.syvitix.govpartner.Activities.BatchEdit;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.SOAttendance;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Participants per training day of a batch, recorded from My Trainings. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void recordAttendanceOfTheNextDay() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        ListView list = trainings.findViewById(R.id.batch_list);
        Intent started = openAttendance(trainings);
        AddAttendance attendance = Robolectric.buildActivity(AddAttendance.class, started).setup().get();
        // The seeded batch expects 30 participants and has days 1 and 2 filled (27 and 25). Day 3
        // is the first empty day.
        assertEquals("Participants expected: 30", ((TextView) attendance.findViewById(R.id.attendance_expected)).getText().toString());
        assertEquals("Day 1\n27\nDay 2\n25\nDay 3\n", AppTestSupport.visibleText(attendance.findViewById(R.id.attendance_days)));
        // An already recorded day cannot be edited.
        assertFalse(day(attendance, 1).isEnabled());
        day(attendance, 3).setText("26");
        attendance.findViewById(R.id.attendance_save).performClick();
        // Once the result is back, the row's attendance days go from 2 to 3 and its visit count
        // stays 1.
        AppTestSupport.returnResult(attendance, trainings, started);

        assertEquals("Batch 1|Bhopal|Phanda|3|1", BatchesTest.cells(BatchesTest.row(list, 0)));
        DBHelper db = new DBHelper(trainings);
        db.open();
        // Day 3 of batch 4001 in programme 16 is stored as "26".
        assertEquals("26", db.getAttendance("16", "4001", "3"));
        SOAttendance unsynced = db.getAttendanceForSync("4001").get(0);
        // Only the new day waits for upload: a single row, day 3, 26 participants.
        assertEquals("3|26|1", unsynced.Day + "|" + unsynced.Participants + "|" + db.getAttendanceForSync("4001").size());
        db.close();
    }

    @Test
    public void attendanceChecks() throws Exception {
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        AddAttendance attendance = Robolectric.buildActivity(AddAttendance.class, openAttendance(trainings)).setup().get();
        // Saving with no day filled is refused with a toast.
        attendance.findViewById(R.id.attendance_save).performClick();
        assertEquals("Please enter attendance.", ShadowToast.getTextOfLatestToast());
        // 31 is more than the 30 expected, so the save is refused and the screen stays open.
        day(attendance, 3).setText("31");
        attendance.findViewById(R.id.attendance_save).performClick();
        assertEquals("Participants present can't be more than 30 (Participants Expected).", ShadowToast.getTextOfLatestToast());
        assertFalse(attendance.isFinishing());

        // With no training days, the screen closes at once.
        editTrainingDays(trainings, "");
        // With training days blank, AddAttendance shows a toast and finishes during setup.
        attendance = Robolectric.buildActivity(AddAttendance.class, openAttendance(trainings)).setup().get();
        assertEquals("Please add training days.", ShadowToast.getTextOfLatestToast());
        assertTrue(attendance.isFinishing());

        DBHelper db = new DBHelper(trainings);
        db.open();
        // Neither refused save left any attendance waiting for sync.
        assertEquals(0, db.getAttendanceForSync("4001").size());
        db.close();
    }

    /** Taps the attendance days of the first batch row. */
    static Intent openAttendance(MyTrainings trainings) {
        ListView list = trainings.findViewById(R.id.batch_list);
        // The fresh row view for position 0 carries the adapter's listeners, so clicking it starts
        // AddAttendance, and waitForStart returns that intent.
        BatchesTest.row(list, 0).findViewById(R.id.batch_attendance_days).performClick();
        return AppTestSupport.waitForStart(trainings, AddAttendance.class);
    }

    static TextView day(AddAttendance attendance, int day) {
        ViewGroup days = attendance.findViewById(R.id.attendance_days);
        // Day n is child n - 1 of the days layout. Inside it, index 1 is the count field, after
        // the "Day n" label.
        return (TextView) ((ViewGroup) days.getChildAt(day - 1)).getChildAt(1);
    }

    /** Changes the first batch's training days in BatchEdit and comes back with the toolbar's up arrow. */
    static void editTrainingDays(MyTrainings trainings, String days) {
        ListView list = trainings.findViewById(R.id.batch_list);
        BatchesTest.row(list, 0).findViewById(R.id.batch_card).performClick();
        Intent started = AppTestSupport.waitForStart(trainings, BatchEdit.class);
        BatchEdit edit = Robolectric.buildActivity(BatchEdit.class, started).setup().get();
        BatchesTest.editField(edit, R.id.es_total_training_days_edit, days);
        // The up arrow is clicked as a menu item. The BatchEdit result then goes back to My
        // Trainings so the list reloads.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        AppTestSupport.returnResult(edit, trainings, started);
    }
}
