/*
 * Robolectric tests open the school edit screen for school 5002 ("GPS Bairagarh", listed under
 * "12") from the home list, change it through its popups and location button, then read the local
 * database to see what was kept. The first test edits the head-master name and STD1 enrollment,
 * feeds a GPS fix to the shadow location manager, and checks the stored values and the row's Sync
 * flag. The second walks the three ways a location capture can stop (no permission, no provider,
 * no fix) and checks that neither the screen nor the database changed. The helpers open the
 * screen, read the school row and read a text view.
 */
package com.syvitix.govpartner.jobs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.SchoolEdit;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchool;
import com.syvitix.govpartner.Database.DOSchools;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditSchoolTest {

    @Test
    public void editedFieldsAndLocationAreSavedUnsynced() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // The screen is reached by clicking the home list card, so SchoolEdit gets the intent
        // HomePage built for that school.
        SchoolEdit edit = openBairagarh(home);
        String shown = AppTestSupport.visibleText(edit.findViewById(R.id.scrollView));
        // The visible text is the failure message, so a mismatch prints everything the screen
        // showed.
        assertTrue(shown, shown.contains("GPS Bairagarh") && shown.contains("Mohan Lal") && shown.contains("STD1 : 18"));

        edit.findViewById(R.id.es_hm_name_edit).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pu_enter_1)).setText("Anita Rao");
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.es_enrollment_edit).performClick();
        TextView std1 = ShadowDialog.getLatestDialog().findViewById(R.id.pu_enter_1);
        // The enrollment popup starts out holding the current STD1 value, the same 18 shown on the
        // screen.
        assertEquals("18", std1.getText().toString());
        std1.setText("21");
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Anita Rao", text(edit, R.id.es_hm_name));
        // STD2 keeps its value of 17. The expected string includes the view's own layout of a
        // leading space, a newline after each class and a trailing space.
        assertEquals(" STD1 : 21\n STD2 : 17\n ", text(edit, R.id.es_enrollment));

        // Permission is granted before the click. Without it, the click only asks for permission,
        // as the second test checks.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.2599);
        fix.setLongitude(77.4126);
        fix.setTime(System.currentTimeMillis());
        // The screen reads this GPS fix when Capture Location is clicked.
        locations(edit).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        edit.findViewById(R.id.school_get_location).performClick();
        // Positive latitude and longitude are shown with N and E, so 23.2599 becomes "23.2599° N".
        assertEquals("23.2599° N,77.4126° E", text(edit, R.id.profile_location_latitude_longitude));

        DOSchool school = school(home);
        DBHelper db = new DBHelper(home);
        db.open();
        // Sync starts at -1, so if the loop finds no row for 5002, the assertion at the end fails
        // instead of passing by chance.
        int sync = -1;
        // Sync is read from the schools listed under "12", matched on SchoolProgramID.
        for (DOSchools row : db.getSchools("12")) {
            if (row.SchoolProgramID.equals("5002")) {
                sync = row.Sync;
            }
        }
        db.close();
        assertEquals("Anita Rao", school.HMName);
        // STD3 holds the enrollment as JSON keyed by class, with string values.
        assertEquals("{\"STD1\":\"21\",\"STD2\":\"17\"}", school.STD3);
        assertEquals("{\"lat\":23.2599,\"long\":77.4126}", school.GeoLocation);
        // The test name describes a Sync of 0 as saved but not yet synced.
        assertEquals(0, sync);
    }

    @Test
    public void locationNeedsPermissionProviderAndFix() throws Exception {
        HomePage home = AppTestSupport.signIn();
        SchoolEdit edit = openBairagarh(home);
        // The shown and stored locations are captured before any click, so the end can prove that
        // none of the three attempts changed them.
        String shown = text(edit, R.id.profile_location_latitude_longitude);
        String stored = school(home).GeoLocation;

        edit.findViewById(R.id.school_get_location).performClick();
        // Without the permission, the click only requests ACCESS_FINE_LOCATION.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(edit).getLastRequestedPermission().requestedPermissions);

        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both GPS and network providers off, the click opens a dialog saying location is not
        // enabled.
        locations(edit).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations(edit).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        edit.findViewById(R.id.school_get_location).performClick();
        assertTrue(AppTestSupport.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Location is not enabled"));

        locations(edit).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled but no last known location has been set, so the screen asks the user to
        // click again.
        edit.findViewById(R.id.school_get_location).performClick();
        assertEquals("Please Click On Capture Location Again", ShadowToast.getTextOfLatestToast());

        assertEquals(shown, text(edit, R.id.profile_location_latitude_longitude));
        assertEquals(stored, school(home).GeoLocation);
    }

    /**
     * This helper clicks the card, waits for the intent HomePage starts, and builds SchoolEdit
     * from that intent so it gets the same extras.
     */
    private static SchoolEdit openBairagarh(HomePage home) {
        AppTestSupport.schoolRow(home, "12", "GPS Bairagarh").findViewById(R.id.school_card).performClick();
        return Robolectric.buildActivity(SchoolEdit.class, AppTestSupport.waitForStart(home, SchoolEdit.class)).setup().get();
    }

    /**
     * The database is opened and closed on each call. get(0) throws if no row for 5002 exists.
     */
    private static DOSchool school(HomePage home) {
        DBHelper db = new DBHelper(home);
        db.open();
        DOSchool school = db.getSchool("5002").get(0);
        db.close();
        return school;
    }

    private static ShadowLocationManager locations(Context context) {
        // The shadow of the activity's LocationManager lets a test turn providers on or off and
        // set the last fix.
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private static String text(SchoolEdit edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }
}
