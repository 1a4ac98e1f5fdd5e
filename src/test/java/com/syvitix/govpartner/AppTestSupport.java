package com.syvitix.govpartner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Loading;
import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.Database.DOPrograms;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: a fresh replacement server, waiting for the app's background work, signing in. */
public final class AppTestSupport {
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "pass1234";
    private static StubServer server;

    /**
     * Starts a freshly seeded server on the port the app is pointed at (system property govpartner.server). The previous
     * one is stopped through a Runnable kept in the system properties, since each Robolectric sandbox has its own copy
     * of this class.
     */
    public static StubServer freshServer() throws Exception {
        Object stopPrevious = System.getProperties().get("stubserver.stop");
        if (stopPrevious instanceof Runnable) {
            ((Runnable) stopPrevious).run();
        }
        server = StubServer.start(URI.create(System.getProperty("govpartner.server")).getPort());
        final StubServer started = server;
        System.getProperties().put("stubserver.stop", (Runnable) started::stop);
        return server;
    }

    /** Runs the main looper until the condition holds, letting AsyncTasks and server calls finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The server the last freshServer() started. */
    public static StubServer server() {
        return server;
    }

    /** Opens Profile from the drawer and saves a new name through its edit dialog: an unsynced change. */
    public static Profile editProfileName(Activity from, String first, String last) {
        from.findViewById(R.id.menu_my_profile).performClick();
        Profile profile = Robolectric.buildActivity(Profile.class, waitForStart(from, Profile.class)).setup().get();
        profile.findViewById(R.id.profile_name_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pu_enter_1)).setText(first);
        ((TextView) dialog.findViewById(R.id.pu_enter_2)).setText(last);
        pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        return profile;
    }

    /** Waits until the activity starts the target (passing over others it starts, such as Dexter's), and returns that intent. */
    public static Intent waitForStart(Activity activity, Class<?> target) {
        final Intent[] started = new Intent[1];
        waitUntil("start of " + target.getSimpleName(), () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Signs the seeded user in from the launcher: Login, then Loading's download, then HomePage. */
    public static HomePage signIn() throws Exception {
        freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        Intent loading = waitForStart(login, Loading.class);
        Loading load = Robolectric.buildActivity(Loading.class, loading).setup().get();
        Intent home = waitForStart(load, HomePage.class);
        return Robolectric.buildActivity(HomePage.class, home).setup().get();
    }

    /** Opens My Trainings from the HomePage drawer and chooses the programme in its spinner. */
    public static MyTrainings openMyTrainings(HomePage home, String programId) {
        home.findViewById(R.id.menu_my_trainings).performClick();
        MyTrainings trainings = Robolectric.buildActivity(MyTrainings.class, waitForStart(home, MyTrainings.class)).setup().get();
        Spinner programs = trainings.findViewById(R.id.choose_program);
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals(programId)) {
                programs.setSelection(i);
            }
        }
        waitUntil("programme " + programId, () -> ((TextView) trainings.findViewById(R.id.toolbar_title)).getText().toString()
                .equals("MY TRAININGS (" + ((ListView) trainings.findViewById(R.id.batch_list)).getAdapter().getCount() + ")")
                && ((DOPrograms) programs.getSelectedItem()).ProgramID.equals(programId));
        return trainings;
    }

    /** Chooses the programme in HomePage's spinner and returns the shown row of the named school. */
    public static View schoolRow(HomePage home, String programId, String schoolName) {
        Spinner programs = home.findViewById(R.id.choose_program);
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals(programId)) {
                programs.setSelection(i);
            }
        }
        RecyclerView list = home.findViewById(R.id.school_list);
        View[] row = new View[1];
        waitUntil("row of " + schoolName, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.school_name)).getText().toString().equals(schoolName)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Clicks the view that opens a DatePickerDialog, sets the date (month 1-12) and presses OK. */
    public static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Types into an autocomplete field, waits for the server's suggestions and taps the first one in the drop-down. */
    public static void pickSuggestion(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("suggestions for " + typed, () -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(field, "mPopup").getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Adds schools of HomePage's chosen programme by its add button: picks the typed district, taps the named schools in the
     * results, saves them (allotted by the server) and hands the results back to HomePage.
     */
    public static void addSchools(HomePage home, String district, String... names) {
        home.findViewById(R.id.new_school).performClick();
        Intent filterIntent = waitForStart(home, com.syvitix.govpartner.Activities.SchoolAddParameters.class);
        Activity filter = Robolectric.buildActivity(com.syvitix.govpartner.Activities.SchoolAddParameters.class, filterIntent).setup().get();
        pickSuggestion(filter.findViewById(R.id.et_districts), district);
        filter.findViewById(R.id.sap_apply).performClick();
        Intent resultsIntent = waitForStart(filter, com.syvitix.govpartner.Activities.SchoolAddResults.class);
        Activity results = Robolectric.buildActivity(com.syvitix.govpartner.Activities.SchoolAddResults.class, resultsIntent).setup().get();
        ListView list = results.findViewById(R.id.school_add_list);
        waitUntil("school results", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (java.util.Arrays.asList(names).contains(((TextView) row.findViewById(R.id.school_name)).getText().toString())) {
                row.findViewById(R.id.school_add_inflater).performClick();
            }
        }
        results.findViewById(R.id.sar_show_selected).performClick();
        pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        waitUntil("allotment", results::isFinishing);
        returnResult(results, filter, resultsIntent);
        returnResult(filter, home, filterIntent);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last (framework or support AlertDialog). */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list (R.id.popupListview) of the popup window shown last, as the report screens' pickers show it. */
    public static ListView popupList() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popupListview);
    }

    /** Hands the result of a finished screen back to the screen that started it with this intent. */
    public static void returnResult(Activity child, Activity parent, Intent started) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text of every visible TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
