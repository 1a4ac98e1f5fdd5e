/*
 * Checks that the Profile screen shows the stored profile of the signed-in user, and that its edit
 * dialogs save only valid changes. Every edit goes through the latest dialog, whose three fields
 * pu_enter_1 to pu_enter_3 are filled by edit(). After each attempt, stored() and syncFlag() open
 * a DBHelper to read back the profile row and its sync status. A rejected password change keeps
 * the password pass1234 and sync 1. A saved name change sets sync to 0 so that it is uploaded.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOProfile;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsTheStoredProfileAndSavesAnEditUnsynced() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_my_profile).performClick();
        Profile profile = Robolectric.buildActivity(Profile.class, AppTestSupport.waitForStart(home, Profile.class)).setup().get();
        // All seven fields come from the profile downloaded at sign-in.
        assertEquals("Ravi Kumar|Male|15-08-1990|Cluster Resource Person|9876543210|Hindi|2024-01-10",
                text(profile, R.id.profile_name) + "|" + text(profile, R.id.profile_gender) + "|" + text(profile, R.id.profile_age) + "|"
                        + text(profile, R.id.profile_personnel_type) + "|" + text(profile, R.id.profile_phone_number) + "|"
                        + text(profile, R.id.profile_language) + "|" + text(profile, R.id.profile_joining_date));

        profile.findViewById(R.id.profile_password_edit).performClick();
        // For a password change the fields are old, new and confirm; differing new values are
        // refused and nothing is stored.
        edit("pass1234", "newpass1", "newpass2");
        assertEquals("Password Mismatch. Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals("pass1234|1", stored(profile).Password + "|" + syncFlag(profile));
        profile.findViewById(R.id.profile_password_edit).performClick();
        // A wrong old password is refused even when the two new values match.
        edit("wrong123", "newpass1", "newpass1");
        assertEquals("Old Password Incorrect. Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals("pass1234|1", stored(profile).Password + "|" + syncFlag(profile));

        profile.findViewById(R.id.profile_name_edit).performClick();
        // For a name edit the first two fields are first and last name and the third is left
        // blank; the new name is shown at once and stored with sync 0.
        edit("Ravi", "Verma", "");
        assertEquals("Ravi Verma", text(profile, R.id.profile_name));
        assertEquals("Ravi Verma|0", stored(profile).FirstName + " " + stored(profile).LastName + "|" + syncFlag(profile));
    }

    /** Fills the edit dialog's three fields and presses Save. */
    private static void edit(String first, String second, String third) {
        // Uses the most recent dialog, so this must run right after the click that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pu_enter_1)).setText(first);
        ((TextView) dialog.findViewById(R.id.pu_enter_2)).setText(second);
        ((TextView) dialog.findViewById(R.id.pu_enter_3)).setText(third);
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static DOProfile stored(Profile profile) {
        DBHelper db = new DBHelper(profile);
        db.open();
        DOProfile row = db.getProfile().get(0);
        db.close();
        return row;
    }

    private static int syncFlag(Profile profile) {
        DBHelper db = new DBHelper(profile);
        db.open();
        int sync = db.getProfileSyncStatus();
        db.close();
        return sync;
    }
}
