/*
 * Takes signed-in user 101 through requesting and then taking ownership of school 5003 against the
 * stub server. Each step is checked in three places: the SchoolOwnerTransfer screen's status and
 * button, the request and school detail in the server Store, and the local owner and transfer flag
 * returned by owner(). After each server change the screen is rebuilt from the same intent by
 * open(), which waits until the status text matches what that step should load.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.SchoolEdit;
import com.syvitix.govpartner.Activities.SchoolOwnerTransfer;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchools;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OwnershipTransferTest {

    @Test
    public void requestThenTakeOwnershipThroughTheServer() throws Exception {
        HomePage home = AppTestSupport.signIn();
        AppTestSupport.schoolRow(home, "12", "GPS Bairagarh"); // programme 12 chosen
        AppTestSupport.addSchools(home, "bho", "GMS Ratibad"); // 5003, owned by user 102
        AppTestSupport.schoolRow(home, "12", "GMS Ratibad").findViewById(R.id.school_card).performClick();
        SchoolEdit edit = Robolectric.buildActivity(SchoolEdit.class, AppTestSupport.waitForStart(home, SchoolEdit.class)).setup().get();
        // another user owns the school, so SchoolEdit offers the transfer
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ownership_transfer).getVisibility());
        edit.findViewById(R.id.ownership_transfer).performClick();
        Intent transfer = AppTestSupport.waitForStart(edit, SchoolOwnerTransfer.class);

        SchoolOwnerTransfer screen = open(transfer, "Only the owner can add tests for this school. You can request its ownership.");
        assertEquals("GMS Ratibad|Name : Asha Verma|Contact : 9123456780|Request Ownership", text(screen, R.id.owner_school_name)
                + "|" + text(screen, R.id.owner_name) + "|" + text(screen, R.id.owner_mobile) + "|" + text(screen, R.id.btn_ownership));
        screen.findViewById(R.id.btn_ownership).performClick();
        // The request goes out in the background, so the test polls the status text until it
        // changes to pending.
        AppTestSupport.waitUntil("request sent", () -> text(screen, R.id.owner_status).equals("Your request for ownership of this school is pending."));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_ownership).getVisibility());
        Store store = AppTestSupport.server().store();
        JSONObject request = store.ownershipRequests.get(0);
        assertEquals("5003 101 pending", Store.s(request, "school_program_id") + " " + Store.s(request, "requester_id") + " " + Store.s(request, "status"));
        // While the request is pending the local owner stays 102 and the school's OwnerTransfer
        // flag is 1.
        assertEquals("102 1", owner(home));

        // the owner gives the school up: the screen now offers to take it
        synchronized (store) {
            store.detail("5003", null).put("owner_id", "");
        }
        SchoolOwnerTransfer again = open(transfer, "This school has no owner. You can take its ownership.");
        again.findViewById(R.id.btn_ownership).performClick();
        AppTestSupport.waitUntil("transfer", () -> text(again, R.id.owner_status).equals("You are the owner of this school."));
        // Taking ownership sets the server owner to 101 and marks the earlier request done.
        assertEquals("101 done", Store.s(store.detail("5003", null), "owner_id") + " " + Store.s(request, "status"));
        // Locally the owner becomes 101 and the transfer flag goes back to 0.
        assertEquals("101 0", owner(home));

        SchoolOwnerTransfer owned = open(transfer, "You are the owner of this school.");
        assertEquals(View.GONE, owned.findViewById(R.id.btn_ownership).getVisibility());
    }

    /**
     * Builds a fresh screen from the intent and blocks until its status equals status, so callers
     * get a screen that has finished loading from the server.
     */
    private static SchoolOwnerTransfer open(Intent intent, String status) {
        SchoolOwnerTransfer screen = Robolectric.buildActivity(SchoolOwnerTransfer.class, intent).setup().get();
        AppTestSupport.waitUntil(status, () -> text(screen, R.id.owner_status).equals(status));
        return screen;
    }

    /** The local owner of school 5003 and its ownership-transfer flag. */
    private static String owner(HomePage home) {
        DBHelper db = new DBHelper(home);
        db.open();
        String owner = db.getSchool("5003").get(0).OwnerID;
        int transfer = -1;
        for (DOSchools row : db.getSchools("12")) {
            if (row.SchoolProgramID.equals("5003")) {
                transfer = row.OwnerTransfer;
            }
        }
        db.close();
        return owner + " " + transfer;
    }

    private static String text(SchoolOwnerTransfer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
