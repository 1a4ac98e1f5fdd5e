package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.syvitix.govpartner.Activities.MyReport;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer "Visits" → MyReport, from the downloaded data of programme 20: schools 5041 (enrolment 84, visits with
 * 70 and 74 present) and 5042 (enrolment 67, one visit with 55 present, B/L test of 20 students).
 */
@RunWith(RobolectricTestRunner.class)
public class MyReportTest {

    @Test
    public void cardsAndChartsFollowTheDownloadedVisitsAndTests() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_visits).performClick();
        Intent intent = AppTestSupport.waitForStart(home, MyReport.class);
        MyReport report = Robolectric.buildActivity(MyReport.class, intent).setup().get();

        report.findViewById(R.id.img1).performClick();
        ListView programs = AppTestSupport.popupList();
        programs.performItemClick(null, rowOf(programs, "Teaching at the Right Level (Class 3-5)"), 0);

        assertEquals("2", text(report, R.id.totSchool));
        assertEquals("151", text(report, R.id.totReach));
        assertEquals("3", text(report, R.id.totVisit));
        assertEquals("0", text(report, R.id.focus));
        // (72/84 + 55/67) / 2
        assertEquals("83%", text(report, R.id.avgAttend));
        // first school (GMS Berasia): baseline bar = beginner+letter+word+para = 18 of 20 tested
        BarEntry baseline = ((BarChart) report.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals(1f, baseline.getX(), 0f);
        assertEquals(90f, baseline.getY(), 0.01f);

        // "Class underway?" (331): its one visit answered Yes, the upper of the two options
        Spinner questions = report.findViewById(R.id.choose_questions);
        for (int i = 0; i < questions.getAdapter().getCount(); i++) {
            if (((DOVisitParamter) questions.getAdapter().getItem(i)).getVisitParameterID().equals("331")) {
                questions.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        LineChart line = report.findViewById(R.id.linechart);
        assertEquals(1f, line.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void localReportQueriesCountOnlyActiveVisitsAndSchoolsWithThem() throws Exception {
        HomePage home = AppTestSupport.signIn();
        DBHelper db = new DBHelper(home);
        db.open();
        assertEquals(3, db.getTotalVisits("20"));
        // a comma list of programmes counts them all (programme 12 holds 3 visits, 2 schools of 42 and 35)
        assertEquals(6, db.getTotalVisits("20, 12"));
        assertEquals(151 + 42 + 35, db.getSchoolEnrollmentAllSchool("20,12"));

        // removing the only visit of 5042 drops the visit and leaves 5041 alone in the average (72/84)
        String localId = db.getVisitData("5042").get(0).LocalID;
        db.removeVisit(localId, 0);
        assertEquals(2, db.getTotalVisits("20"));
        assertEquals(85, db.getAverageAttendance("20"));
        assertEquals("0", db.getQuickReportData("20", "BL", "%Beg", "%Beg").get(0).getTotalVisit());
        db.close();
    }

    /** The row of the programme popup showing the name. */
    private static int rowOf(ListView popup, String name) {
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (AppTestSupport.visibleText(popup.getAdapter().getView(i, null, popup)).equals(name + "\n")) {
                return i;
            }
        }
        return -1;
    }

    private static String text(MyReport report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}
