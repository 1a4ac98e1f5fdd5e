/*
 * Sign-in tests: AppTestSupport.signIn reaches HomePage and the downloaded school list fills,
 * while a wrong password keeps Login open.
 */
package com.syvitix.govpartner.jobs;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInDownloadsAndListsSchools() throws Exception {
        HomePage home = AppTestSupport.signIn();
        RecyclerView list = home.findViewById(R.id.school_list);
        // The school list is filled asynchronously after sign-in, so the test waits until the
        // adapter exists and has rows.
        AppTestSupport.waitUntil("school list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Only a fresh server is needed here, since this test never signs in.
        AppTestSupport.freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(AppTestSupport.MOBILE);
        ((TextView) login.findViewById(R.id.login_password)).setText("wrong" + AppTestSupport.PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        // The refusal arrives after the server replies, so the test waits for any toast before
        // checking its text.
        AppTestSupport.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Nothing is started and Login does not finish after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
