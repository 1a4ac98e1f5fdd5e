/*
 * Robolectric tests for logout from three screens. Online, a profile name edit is uploaded before
 * the device is cleared, and a fresh sign-in through Login and Loading shows the uploaded name.
 * Offline, with unsynced data, a dialog asks first: cancelling keeps the user and the unsynced
 * row, while confirming clears the user id and batch timestamp and sends no request. With nothing
 * unsynced, logout from My Trainings goes to Login at once and makes no server call. userId reads
 * the stored user id and returns "" when the key is absent. ManualSyncTest.row runs a query and
 * joins the first row's columns with "|".
 */
package com.syvitix.govpartner.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Loading;
import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out syncs first when online, then clears the device and returns to Login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutUploadsTheChangeAndTheNextSignInDownloadsIt() throws Exception {
        // The edited name is saved on the device and has not yet reached the server.
        Profile profile = AppTestSupport.editProfileName(AppTestSupport.signIn(), "Meena", "Joshi");
        profile.findViewById(R.id.menu_logout).performClick();
        Intent loginIntent = AppTestSupport.waitForStart(profile, Login.class);

        // The server's user 101 has the new name, so the upload happened before the device was
        // cleared.
        assertEquals("Meena Joshi", Store.s(AppTestSupport.server().store().users.get("101"), "first_name") + " "
                + Store.s(AppTestSupport.server().store().users.get("101"), "last_name"));
        assertEquals("", userId(profile));
        // The schools table is emptied by logout.
        assertEquals("0", ManualSyncTest.row(profile, "SELECT count(*) FROM schools"));

        // Signing in again from the intent logout started downloads the profile from the server.
        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(AppTestSupport.MOBILE);
        ((TextView) login.findViewById(R.id.login_password)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        Loading loading = Robolectric.buildActivity(Loading.class, AppTestSupport.waitForStart(login, Loading.class)).setup().get();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(loading, HomePage.class)).setup().get();
        // The drawer shows the name that came back from the server.
        assertEquals("Meena Joshi", ((TextView) home.findViewById(R.id.menu_profile_text)).getText().toString());
    }

    /** Offline, unsynced data is only dropped after the user confirms; nothing reaches the server. */
    @Test
    public void offlineLogoutAsksBeforeDroppingUnsyncedData() throws Exception {
        Profile profile = AppTestSupport.editProfileName(AppTestSupport.signIn(), "Meena", "Joshi");
        profile.findViewById(R.id.menu_my_schools).performClick();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(profile, HomePage.class)).setup().get();
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The server's request counter is captured, so the final equality proves logout sent
        // nothing.
        int requests = AppTestSupport.server().store().request;

        home.findViewById(R.id.menu_logout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.pressDialogButton(BUTTON_NEGATIVE);
        assertEquals("101", userId(home));
        // Cancelling keeps the profile row with the edited name and Sync 0.
        assertEquals("Meena|0", ManualSyncTest.row(home, "SELECT first_name, sync FROM profile"));

        home.findViewById(R.id.menu_logout).performClick();
        AppTestSupport.pressDialogButton(BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", userId(home));
        // The batch timestamp preference is cleared along with the user id.
        assertEquals("", home.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_BATCHES, ""));
        assertEquals(requests, AppTestSupport.server().store().request);
        // The server still has the old first name, so the offline edit was dropped.
        assertEquals("Ravi", Store.s(AppTestSupport.server().store().users.get("101"), "first_name"));
    }

    /** With everything synced, logout clears the device at once without asking or calling the server. */
    @Test
    public void logoutWithNothingUnsyncedLeavesAtOnce() throws Exception {
        // Opening trainings for "16" leaves nothing unsynced, so logout asks no question.
        MyTrainings trainings = AppTestSupport.openMyTrainings(AppTestSupport.signIn(), "16");
        int requests = AppTestSupport.server().store().request;
        trainings.findViewById(R.id.menu_logout).performClick();
        assertEquals(Login.class.getName(), shadowOf(trainings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", userId(trainings));
        // Logout empties the batches table along with the preferences.
        assertEquals("0", ManualSyncTest.row(trainings, "SELECT count(*) FROM batches"));
        assertEquals(requests, AppTestSupport.server().store().request);
        assertEquals("", trainings.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_BATCHES, ""));
    }

    /**
     * Because "" is returned when the key is absent, an empty result covers a key that was removed
     * or set to "".
     */
    static String userId(Context context) {
        return context.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE).getString(PreferencesClass.USER_ID, "");
    }
}
