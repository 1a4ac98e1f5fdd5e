/*
 * Robolectric tests cover the home screen. The first confirms that the remote-config version
 * matches the installed versionCode, so no update prompt appears. It then picks programme 25 from
 * the spinner and checks the row order after each sort header, and the results of searching by
 * name and by DISE code. The second opens the drawer by stepping its slide, checks that each row
 * starts its expected activity and that the manifest declares it, expands help, and checks that
 * the two link rows open web pages. The rows helper forces a layout so every item's view holder
 * exists to read.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syvitix.govpartner.Activities.AggregateReport;
import com.syvitix.govpartner.Activities.AssessmentReport_V2;
import com.syvitix.govpartner.Activities.Help;
import com.syvitix.govpartner.Activities.LearningLevelReport;
import com.syvitix.govpartner.Activities.MyQuickReport;
import com.syvitix.govpartner.Activities.MyReport;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.OverallReport;
import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void programmeSearchAndSortHeadersShapeTheList() throws Exception {
        HomePage home = AppTestSupport.signIn();
        int versionCode = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionCode;
        // The remote-config version equals the installed versionCode, so no dialog may show the
        // update prompt.
        assertEquals(versionCode, (int) FirebaseRemoteConfig.getInstance().getDouble(HomePage.VERSION_CODE_KEY));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(AppTestSupport.visibleText(dialog.getWindow().getDecorView()).contains("Please Update the App"));
        }

        Spinner programmes = home.findViewById(R.id.choose_program);
        for (int i = 0; i < programmes.getCount(); i++) {
            if (((DOPrograms) programmes.getItemAtPosition(i)).ProgramID.equals("25")) {
                // The spinner is set without animation. The title below confirms that the list
                // reloaded for programme 25.
                programmes.setSelection(i, false);
            }
        }
        TextView title = home.findViewById(R.id.toolbar_title);
        AppTestSupport.waitUntil("programme 25", () -> title.getText().toString().equals("MY SCHOOLS (2)"));
        RecyclerView list = home.findViewById(R.id.school_list);
        assertEquals("[GMS Berasia, GMS Ratibad]", rows(list));

        // High priority puts Ratibad first, and please visit puts Berasia first.
        home.findViewById(R.id.ll_high_priority).performClick();
        assertEquals("[GMS Ratibad, GMS Berasia]", rows(list));
        home.findViewById(R.id.ll_please_visit).performClick();
        assertEquals("[GMS Berasia, GMS Ratibad]", rows(list));
        // The visit-count header flips order on each click: the first click gives Berasia then
        // Ratibad, the second reverses it.
        home.findViewById(R.id.rel_visit_count).performClick();
        assertEquals("[GMS Berasia, GMS Ratibad]", rows(list));
        home.findViewById(R.id.rel_visit_count).performClick();
        assertEquals("[GMS Ratibad, GMS Berasia]", rows(list));

        EditText search = home.findViewById(R.id.search_school);
        search.setText("rati");
        // Filtering does not finish at once, so the test waits on the adapter's count before
        // reading names.
        AppTestSupport.waitUntil("search by name", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("[GMS Ratibad]", rows(list));
        // The search also matches the DISE code, so "23320102102" leaves only Berasia.
        search.setText("23320102102");
        AppTestSupport.waitUntil("search by DISE code", () -> rows(list).equals("[GMS Berasia]"));
        search.setText("");
        AppTestSupport.waitUntil("search cleared", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndPages() throws Exception {
        HomePage home = AppTestSupport.signIn();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The toolbar's navigation button is its ImageButton child, and clicking it starts opening
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer is stepped at most 50 times, 20 ms each, so it gets about one second to open.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            // No frames are drawn here, so the drawer's slide is stepped as drawing would step it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Each pair holds a drawer row's view id and the activity it should start. Profile is
        // reached from two rows.
        Object[][] rows = {{R.id.menu_profile, Profile.class}, {R.id.menu_my_profile, Profile.class}, {R.id.menu_my_trainings, MyTrainings.class},
                {R.id.menu_learning_levels, MyQuickReport.class}, {R.id.menu_learning_level_report, LearningLevelReport.class},
                {R.id.menu_overall_report, OverallReport.class}, {R.id.menu_aggregate_report, AggregateReport.class},
                {R.id.menu_assessment_report, AssessmentReport_V2.class}, {R.id.menu_visits, MyReport.class}, {R.id.menu_send_query, Help.class}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            Intent started = AppTestSupport.waitForStart(home, (Class<?>) row[1]);
            // A non-null resolveActivity means the manifest declares the activity. The class name
            // in the message shows which row failed.
            assertNotNull(((Class<?>) row[1]).getSimpleName() + " is declared", home.getPackageManager().resolveActivity(started, 0));
        }

        home.findViewById(R.id.menu_help).performClick();
        // The help row expands an inline section instead of starting a screen.
        assertTrue(((ExpandableLayout) home.findViewById(R.id.expandable_help_Layout)).isExpanded());
        home.findViewById(R.id.menu_app_support).performClick();
        // The support and privacy rows each start an ACTION_VIEW intent for their page.
        assertPage(shadowOf(home).getNextStartedActivity(), "http://appsupport.example/index.php/app-support-gp");
        home.findViewById(R.id.menu_privacy_policy).performClick();
        assertPage(shadowOf(home).getNextStartedActivity(), "http://appsupport.example/index.php/privacy-policy-gp");
    }

    private static void assertPage(Intent intent, String url) {
        // Action and URL are joined into one string, so a single failure reports both.
        assertEquals(Intent.ACTION_VIEW + " " + url, intent.getAction() + " " + intent.getDataString());
    }

    /** The school names of the list's rows, top to bottom, after a layout pass. */
    private static String rows(RecyclerView list) {
        // A fixed 1080 by 1920 measure and layout binds every row.
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.school_name)).getText().toString());
        }
        return names.toString();
    }
}
