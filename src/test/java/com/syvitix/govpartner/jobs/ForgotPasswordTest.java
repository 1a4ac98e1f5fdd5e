/*
 * Robolectric tests drive the forgot-password screen, reached from Login's link, with a typed
 * mobile number. The tests check the toast, whether the screen finishes, and the password-reset
 * requests the server's Store recorded. A registered number gets a reset for user 101 and a return
 * to Login. An unknown number gets an error message, the screen stays open, and nothing is
 * recorded.
 */
package com.syvitix.govpartner.jobs;

import android.widget.TextView;

import com.syvitix.govpartner.Activities.ForgotPassword;
import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void registeredMobileGetsItsPasswordSent() throws Exception {
        // The Store is taken from the server before the submit, and its passwordResets list is
        // read after it.
        Store store = AppTestSupport.freshServer().store();
        ForgotPassword forgot = open(AppTestSupport.MOBILE);
        // Waiting for Login to start shows that the success path has completed.
        AppTestSupport.waitForStart(forgot, Login.class);
        assertEquals("Password sent to your registered mobile number.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        assertEquals(1, store.passwordResets.size());
        // The reset is recorded for user_id 101, the account of AppTestSupport.MOBILE.
        assertEquals("101", Store.s(store.passwordResets.get(0), "user_id"));
    }

    @Test
    public void unknownMobileIsToldSo() throws Exception {
        Store store = AppTestSupport.freshServer().store();
        ForgotPassword forgot = open("9000000009");
        // A failure starts no other screen, so the test waits for a toast to appear instead.
        AppTestSupport.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This mobile number is not registered.", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the number can be typed again.
        assertFalse(forgot.isFinishing());
        assertEquals(0, store.passwordResets.size());
    }

    /** Login's "forgot password" link, the mobile typed and submitted. */
    private static ForgotPassword open(String mobile) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        // ForgotPassword is built from the intent Login started, as the app would open it.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, AppTestSupport.waitForStart(login, ForgotPassword.class)).setup().get();
        ((TextView) forgot.findViewById(R.id.forgot_phone)).setText(mobile);
        forgot.findViewById(R.id.forgot_submit).performClick();
        return forgot;
    }
}
