package com.syvitix.govpartner.jobs;

import android.support.v7.widget.RecyclerView;

import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInDownloadsAndListsSchools() throws Exception {
        HomePage home = AppTestSupport.signIn();
        RecyclerView list = home.findViewById(R.id.school_list);
        AppTestSupport.waitUntil("school list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
