/*
 * Drives the add-school flow through real activities against the stub server: sign in, open
 * SchoolAddParameters from HomePage's add button, fill the district/block/cluster autocompletes
 * and open SchoolAddResults. One test adds two schools and checks HomePage, the local database and
 * the server store afterwards. One test checks the two validation toasts of the filter screen. One
 * test checks the search extras, the empty-result toast and paging of the results list.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.SchoolAddParameters;
import com.syvitix.govpartner.Activities.SchoolAddResults;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchool;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddSchoolsTest {

    @Test
    public void pickedSchoolsAreAllottedAndListed() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // Called only for its side effect of selecting programme 12 and waiting until the list has
        // loaded; the row is discarded.
        AppTestSupport.schoolRow(home, "12", "GPS Bairagarh"); // programme 12 chosen
        // GMS Ratibad (5003) is owned by user 102; GPS Nazirabad (5004) has no owner yet
        AppTestSupport.addSchools(home, "bho", "GMS Ratibad", "GPS Nazirabad");

        // The title is compared as text, so its "MY SCHOOLS (n)" format is part of what this
        // asserts.
        assertEquals("MY SCHOOLS (4)", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        AppTestSupport.schoolRow(home, "12", "GMS Ratibad"); // the added school is listed
        // A new helper on the HomePage context reads the same database the app wrote during the
        // allotment.
        DBHelper db = new DBHelper(home);
        db.open();
        // get(0) throws if the school was never stored locally, which fails the test as it should.
        DOSchool owned = db.getSchool("5003").get(0);
        DOSchool free = db.getSchool("5004").get(0);
        db.close();
        assertEquals("102", owned.OwnerID);
        assertEquals("Kavita Joshi", owned.HMName);
        // The school without an owner is stored with owner 101, while the already-owned one keeps
        // 102 and its HM name.
        assertEquals("101", free.OwnerID);
        Store store = AppTestSupport.server().store();
        // On the server both schools count as held by 101, including 5003 whose local owner stays
        // 102.
        assertTrue(store.heldSpids("101").containsAll(Arrays.asList("5003", "5004")));
        assertEquals("101", Store.s(store.detail("5004", null), "owner_id"));
    }

    @Test
    public void searchNeedsAPickedPlace() throws Exception {
        HomePage home = AppTestSupport.signIn();
        SchoolAddParameters filter = openFilter(home);
        View apply = filter.findViewById(R.id.sap_apply);
        // Pressing apply with nothing picked shows the generic toast.
        apply.performClick();
        assertEquals("Please select at least one parameter on this page.", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView district = filter.findViewById(R.id.et_districts);
        district.requestFocus();
        // Text typed without choosing a suggestion; moving focus to the block field is what shows
        // the district error view.
        district.setText("Sehore");
        filter.findViewById(R.id.et_blocks).requestFocus();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.disErr).getVisibility());
        apply.performClick();
        // A typed but unpicked place gets a different toast from an empty form, and no search is
        // started.
        assertEquals("Please Check Filtration Criterias", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void blockAndClusterNarrowTheResultsWhichComePageByPage() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // Selecting programme 12 first makes it the PID extra checked below.
        AppTestSupport.schoolRow(home, "12", "GPS Bairagarh"); // programme 12 chosen
        SchoolAddParameters filter = openFilter(home);
        AppTestSupport.pickSuggestion(filter.findViewById(R.id.et_districts), "seh");
        AppTestSupport.pickSuggestion(filter.findViewById(R.id.et_blocks), "ash");
        AppTestSupport.pickSuggestion(filter.findViewById(R.id.et_clusters), "kan");
        filter.findViewById(R.id.sap_apply).performClick();
        Intent search = AppTestSupport.waitForStart(filter, SchoolAddResults.class);
        // All four ids are joined into one string, so a single assertion shows any mismatch.
        assertEquals("12/102/1021/10211", search.getStringExtra("PID") + "/" + search.getStringExtra("DID") + "/"
                + search.getStringExtra("BID") + "/" + search.getStringExtra("CID"));
        // This results screen is built only for its toast; nothing matches yet, since the 25
        // schools are added afterwards.
        Robolectric.buildActivity(SchoolAddResults.class, search).setup();
        AppTestSupport.waitUntil("no results", () -> "No results matching given parameters.".equals(ShadowToast.getTextOfLatestToast()));

        // 25 schools of the programme in that cluster: the results come 20 at a time as the list is scrolled to its end
        Store store = AppTestSupport.server().store();
        // The maps are filled under the store's monitor while the server runs on other threads.
        synchronized (store) {
            // i runs 10..34: 25 schools, ids "910".."934", each linked to programme 12 by ids
            // "5910".."5934".
            for (int i = 10; i < 35; i++) {
                store.schools.put("9" + i, new JSONObject().put("school_id", "9" + i).put("dise_code", "233302019" + i)
                        .put("school_name", "Camp School " + i).put("school_type", "Primary").put("state_id", "12")
                        .put("district_id", "102").put("block_id", "1021").put("cluster_id", "10211").put("village_id", "7"));
                store.schoolPrograms.put("59" + i, new JSONObject().put("school_program_id", "59" + i).put("school_id", "9" + i).put("program_id", "12"));
            }
        }
        // The same filter screen applies again; the new results screen is the next one it starts.
        filter.findViewById(R.id.sap_apply).performClick();
        SchoolAddResults results = Robolectric.buildActivity(SchoolAddResults.class,
                AppTestSupport.waitForStart(filter, SchoolAddResults.class)).setup().get();
        ListView list = results.findViewById(R.id.school_add_list);
        AppTestSupport.waitUntil("first page", () -> list.getAdapter().getCount() == 20);
        scrollToEnd(list);
        // 25 = a full first page of 20 plus the remaining 5.
        AppTestSupport.waitUntil("second page", () -> list.getAdapter().getCount() == 25);
        // The dialog of the second page's load is kept, so a later load would show up as a
        // different latest dialog.
        Dialog lastLoad = ShadowDialog.getLatestDialog();
        scrollToEnd(list);
        // assertSame rather than assertEquals: the latest dialog must be the very same object, so
        // no third request was made.
        assertSame("nothing more is loaded after the last page", lastLoad, ShadowDialog.getLatestDialog());
    }

    private static SchoolAddParameters openFilter(HomePage home) {
        home.findViewById(R.id.new_school).performClick();
        return Robolectric.buildActivity(SchoolAddParameters.class, AppTestSupport.waitForStart(home, SchoolAddParameters.class)).setup().get();
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last position scrolls the list to its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list's own scroll listener is called with SCROLL_STATE_IDLE by hand; the next page
        // load follows from that call.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
