/*
 * Robolectric tests of sign-up against a fresh stub server whose Store holds states, programmes,
 * personnel types and users. openRegistration goes from Login's create-account link to
 * Registration, waits for the state spinner, chooses state 12, then waits for the personnel types
 * and chooses the second one. fill then types the remaining fields and picks female. The first
 * test ticks programmes, picks a birth date, signs up, checks the user record the server stored,
 * follows Loading into HomePage, and signs the new user in again through a separate Login. The
 * second test walks through each refusal and checks that nothing was started or added.
 */
package com.syvitix.govpartner.jobs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Loading;
import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.Activities.Registration;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOStates;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Mobile of the user this file creates; the second test uses AppTestSupport.MOBILE instead, a
     * number the server already has registered.
     */
    private static final String MOBILE = "9000000001";

    @Test
    public void registerOpensHomeAndTheNewUserCanSignIn() throws Exception {
        Store store = AppTestSupport.freshServer().store();
        Registration reg = openRegistration(store);

        reg.findViewById(R.id.reg_select_programs_card).performClick();
        // The programmes dialog is simply the latest dialog shown, and its list must hold one row
        // per programme in the store.
        AlertDialog programs = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = programs.findViewById(R.id.select_list);
        assertEquals(store.programs.size(), list.getAdapter().getCount());
        // Rows 0 and 2 are ticked by clicking the views the adapter builds for them, which makes
        // the label read "2 Programs Selected".
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 Programs Selected", ((TextView) reg.findViewById(R.id.reg_select_programs_digit)).getText().toString());

        reg.findViewById(R.id.reg_date_picker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May; the server later stores this date
        // as 12-05-1990.
        date.updateDate(1990, 4, 12);
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The activation code is the state_code of state 12, the state chosen in openRegistration,
        // and the confirmation equals the password, so the form passes.
        fill(reg, MOBILE, Store.s(store.states.get("12"), "state_code"), "secret1");
        reg.findViewById(R.id.reg_sign_up).performClick();

        // waitForStart returns the Intent that Registration fired for Loading; by then the store
        // holds the new user, looked up by mobile.
        Intent loading = AppTestSupport.waitForStart(reg, Loading.class);
        JSONObject user = store.userByMobile(MOBILE);
        // One string checks the fields that fill and openRegistration set: first name, birth date
        // as dd-MM-yyyy, gender "f" from the female button, state 12, personnel 2 and the
        // password.
        assertEquals("Meena 12-05-1990 f 12 2 secret1", Store.s(user, "first_name") + " " + Store.s(user, "date_of_birth") + " "
                + Store.s(user, "gender") + " " + Store.s(user, "state_id") + " " + Store.s(user, "personnel") + " " + Store.s(user, "password"));
        // the ticked programmes, not every programme of the state
        assertEquals(((DOPrograms) list.getAdapter().getItem(0)).ProgramID + "," + ((DOPrograms) list.getAdapter().getItem(2)).ProgramID,
                Store.s(user, "programs"));
        // Loading is built from the captured Intent and goes on to HomePage, whose profile text
        // joins the first and last name.
        Loading load = Robolectric.buildActivity(Loading.class, loading).setup().get();
        HomePage home = Robolectric.buildActivity(HomePage.class, AppTestSupport.waitForStart(load, HomePage.class)).setup().get();
        assertEquals("Meena Sharma", ((TextView) home.findViewById(R.id.menu_profile_text)).getText().toString());
        // A new user has no schools, so the toolbar count is 0.
        assertEquals("MY SCHOOLS (0)", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());

        // A separate Login instance signs in with the new credentials; success is shown by Loading
        // starting and USER_ID in the app preferences equalling the store's user_id.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_login).performClick();
        AppTestSupport.waitForStart(login, Loading.class);
        assertEquals(Store.s(user, "user_id"), login.getSharedPreferences(PreferencesClass.APP_PREFERENCES, 0).getString(PreferencesClass.USER_ID, ""));
    }

    @Test
    public void formRefusesIncompleteOrWrongEntries() throws Exception {
        Store store = AppTestSupport.freshServer().store();
        // User count before any attempt, compared at the end to prove no refused attempt added a
        // user.
        int users = store.users.size();
        Registration reg = openRegistration(store);
        EditText code = reg.findViewById(R.id.reg_activation_code);
        EditText confirm = reg.findViewById(R.id.reg_confirm_password);
        EditText phone = reg.findViewById(R.id.reg_phone_number);

        // An untouched form is refused outright.
        reg.findViewById(R.id.reg_sign_up).performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());

        ((TextView) reg.findViewById(R.id.reg_birth_date)).setText("12-05-1990");
        // The birth date is set straight on its text view rather than through the picker. State
        // 5's code is used while state 12 is selected, so the code is refused both in a toast and
        // as an error on the field.
        fill(reg, MOBILE, Store.s(store.states.get("5"), "state_code"), "secret1");
        reg.findViewById(R.id.reg_sign_up).performClick();
        assertEquals("Activation Code you have entered is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals("Oops! Activation Code is incorrect.", code.getError().toString());

        // The code is now right, but the confirmation "secret2" differs from the password
        // "secret1" that fill always types.
        fill(reg, MOBILE, Store.s(store.states.get("12"), "state_code"), "secret2");
        reg.findViewById(R.id.reg_sign_up).performClick();
        assertEquals("Password mismatch.", ShadowToast.getTextOfLatestToast());
        assertEquals("Oops! Password Mismatch.", confirm.getError().toString());

        // AppTestSupport.MOBILE is already registered. The check is set off by the phone field
        // losing focus in fill and finishes asynchronously, so the test waits for the sign-up
        // button to turn disabled before reading the error.
        fill(reg, AppTestSupport.MOBILE, Store.s(store.states.get("12"), "state_code"), "secret1");
        AppTestSupport.waitUntil("the registered mobile check", () -> !reg.findViewById(R.id.reg_sign_up).isEnabled());
        assertEquals("Oops! Account with this Phone Number is already exist.", phone.getError().toString());

        // None of the refused attempts started an activity.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertEquals(users, store.users.size());
    }

    /** Login's "create account" link, then waits for the states and, once state 12 is chosen, its programmes and personnel types. */
    private static Registration openRegistration(Store store) {
        // Registration is built from the Intent that Login fired, so it gets the same extras a
        // real tap would give it.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_create_account).performClick();
        Registration reg = Robolectric.buildActivity(Registration.class, AppTestSupport.waitForStart(login, Registration.class)).setup().get();
        Spinner states = reg.findViewById(R.id.reg_state);
        // The spinner holds one entry more than the store has states, so the wait ends only after
        // the whole downloaded list is in.
        AppTestSupport.waitUntil("states", () -> states.getAdapter() != null && states.getCount() == store.states.size() + 1);
        // Scans every position for the DOStates whose StateID is "12"; setSelection with false
        // selects it without animation.
        for (int i = 0; i < states.getCount(); i++) {
            if (((DOStates) states.getItemAtPosition(i)).StateID.equals("12")) {
                states.setSelection(i, false);
            }
        }
        Spinner personnel = reg.findViewById(R.id.reg_select_personnel_type);
        // Unlike states, the personnel spinner holds exactly as many entries as the store's
        // personnel types.
        AppTestSupport.waitUntil("personnel types", () -> personnel.getAdapter() != null && personnel.getCount() == store.personnelTypes.size());
        // Position 1 is the choice that comes out as personnel "2" in the stored user.
        personnel.setSelection(1, false);
        return reg;
    }

    /** Types the form's text fields (the mobile losing focus, as when the user moves on) and picks a gender. */
    private static void fill(Registration reg, String mobile, String code, String confirm) {
        ((TextView) reg.findViewById(R.id.reg_first_name)).setText("Meena");
        ((TextView) reg.findViewById(R.id.reg_last_name)).setText("Sharma");
        EditText phone = reg.findViewById(R.id.reg_phone_number);
        // Focusing the phone, typing, then focusing the password field makes the phone lose focus,
        // which sets off the registered-mobile check; assertFalse confirms focus really moved.
        phone.requestFocus();
        phone.setText(mobile);
        reg.findViewById(R.id.reg_password).requestFocus();
        assertFalse(phone.hasFocus());
        ((TextView) reg.findViewById(R.id.reg_password)).setText("secret1");
        ((TextView) reg.findViewById(R.id.reg_confirm_password)).setText(confirm);
        ((TextView) reg.findViewById(R.id.reg_activation_code)).setText(code);
        // The female button is what stores gender "f".
        reg.findViewById(R.id.reg_female).performClick();
    }
}
