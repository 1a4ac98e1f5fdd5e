/*
 * One Robolectric test opens Help from the home drawer and submits a query twice. The empty submit
 * is stopped with a toast and the screen stays open. The second submit sends the text, after which
 * the screen finishes and the server's Store holds exactly one query for user 101 with the
 * surrounding spaces trimmed.
 */
package com.syvitix.govpartner.jobs;

import android.widget.TextView;

import com.syvitix.govpartner.Activities.Help;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import org.json.JSONObject;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void sendQueryReachesTheServer() throws Exception {
        HomePage home = AppTestSupport.signIn();
        // The Store's queries list is captured before sending and read after the screen finishes.
        List<JSONObject> queries = AppTestSupport.server().store().queries;
        home.findViewById(R.id.menu_send_query).performClick();
        Help help = Robolectric.buildActivity(Help.class, AppTestSupport.waitForStart(home, Help.class)).setup().get();

        help.findViewById(R.id.help_send).performClick();
        // An empty query is refused on the device with a toast, and nothing is sent.
        assertEquals("Please write your query.", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());

        ((TextView) help.findViewById(R.id.help_query)).setText("  The visit form does not open.  ");
        help.findViewById(R.id.help_send).performClick();
        // Sending does not finish at once, so the test waits for the screen to close.
        AppTestSupport.waitUntil("the query sent", help::isFinishing);
        assertEquals("Your query has been sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, queries.size());
        assertEquals("101|The visit form does not open.", Store.s(queries.get(0), "user_id") + "|" + Store.s(queries.get(0), "query"));
    }
}
