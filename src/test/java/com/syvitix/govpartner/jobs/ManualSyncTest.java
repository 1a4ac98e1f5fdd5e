/*
 * Drives the app under Robolectric against the stub server from AppTestSupport to check the
 * toolbar sync. Each test first makes a local change through the real screens: a new visit with a
 * photo, one day's attendance on a batch, or a profile name edit. It then taps sync through sync()
 * and waits for the result toast, because the sync runs in the background. The assertions compare
 * the server's Store with local rows read back through row(), and also check the timestamps in
 * shared preferences and the title of the first toolbar item. The failure test shows that both a
 * refused request and a stopped server leave the change with sync flag 0.
 */
package com.syvitix.govpartner.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.AddAttendance;
import com.syvitix.govpartner.Activities.AddVisit;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.Activities.VisitPage;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.AsyncTasks.ManualSync;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar sync uploads what was changed on the device and stores the ids and timestamps the server answers. */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    /**
     * The visit is entered through HomePage, VisitPage and AddVisit, then handed back screen by
     * screen, so the sync uploads exactly what the UI stored.
     */
    @Test
    public void syncUploadsANewVisitWithItsPhotoAndKeepsTheServerId() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // Robolectric does not launch started activities, so each screen's intent is captured with
        // waitForStart and the activity is built by hand.
        AppTestSupport.schoolRow(home, "25", "GMS Ratibad").findViewById(R.id.school_visit_count).performClick();
        Intent pageIntent = AppTestSupport.waitForStart(home, VisitPage.class);
        VisitPage page = Robolectric.buildActivity(VisitPage.class, pageIntent).setup().get();
        page.findViewById(R.id.new_visit).performClick();
        Intent addIntent = AppTestSupport.waitForStart(page, AddVisit.class);
        AddVisit add = Robolectric.buildActivity(AddVisit.class, addIntent).setup().get();
        // This date later appears as 2024-08-10 on the server and as 10-08-2024 in the local visit
        // table.
        AppTestSupport.pickDate(add.findViewById(R.id.visit_date), 2024, 8, 10);
        ((TextView) add.findViewById(R.id.visit_attendance)).setText("31");
        // The option tagged "731" is the answer that must reach the server as value_id 731 for
        // parameter 336.
        add.getWindow().getDecorView().findViewWithTag("731").performClick();
        add.findViewById(R.id.visit_image).performClick();
        // A real JPEG on disk gives the upload a non-empty image, which the server keeps at the
        // path checked through _image.
        File photo = new File(add.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker that visit_image started with RESULT_OK and the file's URI, as a
        // chosen image would come back.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.visit_save).performClick();
        AppTestSupport.returnResult(add, page, addIntent);
        page.onBackPressed();
        AppTestSupport.returnResult(page, home, pageIntent);

        sync(home);
        // The success toast is the only sign that the background sync has finished.
        AppTestSupport.waitUntil("the sync", () -> ShadowToast.showedToast("Sync Successfully"));

        Store store = AppTestSupport.server().store();
        // Picks the server visit for school_program_id 5011 on that date; if several match, the
        // last one found is kept.
        JSONObject uploaded = null;
        for (JSONObject v : store.visits.values()) {
            if (Store.s(v, "school_program_id").equals("5011") && Store.s(v, "visit_date").equals("2024-08-10")) {
                uploaded = v;
            }
        }
        assertNotNull(uploaded);
        // Attendance 31 comes from the form, and _user 101 is the signed-in user as the server
        // recorded it.
        assertEquals("31|101", Store.s(uploaded, "total_attendance") + "|" + Store.s(uploaded, "_user"));
        assertTrue(new File(Store.s(uploaded, "_image")).length() > 0);
        JSONObject answer = uploaded.getJSONArray("data").getJSONObject(0);
        assertEquals("336|731|Monitoring", Store.s(answer, "parameter_id") + "|" + Store.s(answer, "value_id") + "|" + Store.s(answer, "value_text"));
        // The server-issued ids must be written back to the local rows with sync=1; the visit_data
        // row is reached through the local visit that now holds the server visit_id.
        assertEquals(Store.s(answer, "data_id") + "|1", row(home, "SELECT visit_data_id, sync FROM visit_data"
                + " WHERE visit_id=(SELECT id FROM visit WHERE visit_id=?)", Store.s(uploaded, "visit_id")));
        assertEquals(Store.s(uploaded, "visit_id") + "|1",
                row(home, "SELECT visit_id, sync FROM visit WHERE school_program_id='5011' AND visit_date='10-08-2024'"));
        // After the sync the visits timestamp in preferences equals the store's version.
        assertEquals(String.valueOf(store.version), home.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_VISITS, ""));
        // A first toolbar item titled "noSync" means nothing is left to upload; the failure test
        // expects "sync" instead.
        assertEquals("noSync", ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle());

        // The next sync sends nothing of what was acknowledged.
        JSONObject next = new JSONObject(new ManualSync(home, home).generateRequest());
        // generateRequest only builds the body, so a second round shows an empty profile object
        // and empty schools, visits, tests and batches arrays.
        assertEquals("{}|[]|[]|[]|[]", next.get("profile") + "|" + next.get("schools") + "|" + next.get("visits") + "|"
                + next.get("tests") + "|" + next.get("batches"));
    }

    /** The server answers an uploaded batch as "i", so the attendance added to it is marked synced with its server id. */
    @Test
    public void attendanceAddedToAnUploadedBatchIsAcknowledged() throws Exception {
        // Opens MyTrainings for programme 16, then opens the attendance screen from the first
        // batch row's attendance-days view.
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        ListView batches = trainings.findViewById(R.id.batch_list);
        batches.getAdapter().getView(0, null, batches).findViewById(R.id.batch_attendance_days).performClick();
        Intent attendanceIntent = AppTestSupport.waitForStart(trainings, AddAttendance.class);
        AddAttendance attendance = Robolectric.buildActivity(AddAttendance.class, attendanceIntent).setup().get();
        ViewGroup days = attendance.findViewById(R.id.attendance_days);
        ((TextView) ((ViewGroup) days.getChildAt(2)).getChildAt(1)).setText("26");
        attendance.findViewById(R.id.attendance_save).performClick();
        AppTestSupport.returnResult(attendance, trainings, attendanceIntent);
        // Returns to HomePage by the drawer item, because the sync icon sits on HomePage's
        // toolbar.
        trainings.findViewById(R.id.menu_my_schools).performClick();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(trainings, HomePage.class)).setup().get();

        sync(home);
        AppTestSupport.waitUntil("the sync", () -> ShadowToast.showedToast("Sync Successfully"));

        // Server batch 4001 keeps its attendance by day, so index 2 holds day 3.
        JSONArray stored = AppTestSupport.server().store().batches.get("4001").getJSONArray("attendance");
        JSONObject day3 = stored.getJSONObject(2);
        assertEquals("3|26", Store.s(day3, "visit_day") + "|" + Store.s(day3, "participants_attended"));
        assertEquals(Store.s(day3, "att_log_id") + "|1", row(home, "SELECT attendance_id, sync FROM attendance WHERE day='3'"));
        assertEquals("4001|1", row(home, "SELECT batch_id, sync FROM batches"));
    }

    /** A refused or unanswered sync applies nothing: the change stays unsynced and the timestamps stay. */
    @Test
    public void aFailedSyncLeavesTheChangeUnsynced() throws Exception {
        // The profile edit stores first name Meena with sync 0, and the schools timestamp is read
        // before any sync so it can be compared afterwards.
        Profile profile = AppTestSupport.editProfileName(AppTestSupport.signIn(), "Meena", "Joshi");
        profile.findViewById(R.id.menu_my_schools).performClick();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(profile, HomePage.class)).setup().get();
        String stamp = home.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_SCHOOLS, "");

        // Without user 101 in the store the server refuses the sync, and the app shows the same
        // toast as on a network failure.
        AppTestSupport.server().store().users.remove("101");
        sync(home);
        AppTestSupport.waitUntil("the refusal", () -> ShadowToast.showedToast("Something went wrong.. Please try again"));
        assertEquals("Meena|0", row(home, "SELECT first_name, sync FROM profile"));

        // The reset keeps the earlier refusal toast from satisfying the next wait before the
        // second attempt has run.
        ShadowToast.reset();
        // With the server stopped the request fails outright instead of being answered.
        AppTestSupport.server().stop();
        sync(home);
        AppTestSupport.waitUntil("the failure", () -> ShadowToast.showedToast("Something went wrong.. Please try again"));
        assertEquals("Meena|0", row(home, "SELECT first_name, sync FROM profile"));
        assertEquals(stamp, home.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_SCHOOLS, ""));
        assertEquals("sync", ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle());
    }

    /** Taps the toolbar sync icon; the app starts the sync 3 s later. */
    static void sync(HomePage home) {
        View icon = home.findViewById(R.id.action_sync);
        icon.performClick();
        // Moves the main looper's clock on by 3 s so the delayed start runs; the sync may still be
        // running afterwards, so callers wait for its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The first row of a query on the app's database, columns joined by "|". */
    static String row(Context context, String sql, String... args) {
        try (Cursor c = new DBHelper(context).getReadableDatabase().rawQuery(sql, args)) {
            assertTrue(sql, c.moveToFirst());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return sb.toString();
        }
    }
}
