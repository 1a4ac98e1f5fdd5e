/*
 * Robolectric tests work the home school list: the favourite toggle, the delete icon's bottom
 * sheet, and swipe-to-delete while a search is active. Each step is checked both in the row views
 * and in the Fav and Active columns read back from the local database. The test goes in order:
 * favourite Bairagarh, open and close the sheet, search "kolar road" and swipe-delete the one
 * result, then clear the search and remove the favourite. The swipe helper builds a touch gesture
 * frame by frame, so the list's swipe handling sees the same drag-and-draw sequence a screen would
 * produce.
 */
package com.syvitix.govpartner.jobs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchool;
import com.syvitix.govpartner.Fragments.BottomSheetFragment;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusRemoveSchoolTest {

    @Test
    public void focusAndSwipeDeleteShowInTheList() throws Exception {
        HomePage home = AppTestSupport.signIn();
        View row = AppTestSupport.schoolRow(home, "12", "GPS Bairagarh");
        // The outline icon opens a confirm dialog. Pressing positive fills the icon and sets Fav
        // to 1.
        row.findViewById(R.id.school_favourite).performClick();
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.school_favourite_fill).getVisibility());
        assertEquals(1, school(home, "5002").Fav);

        // the delete icon only opens a bottom sheet telling how to remove; nothing is removed
        row.findViewById(R.id.school_delete).performClick();
        // The main looper is idled so the fragment transaction that adds the sheet commits before
        // the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) assumes the sheet is the only fragment attached.
        Fragment sheet = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof BottomSheetFragment);
        sheet.getView().findViewById(R.id.bottom_sheet_ok).performClick();
        // The looper is idled again so the sheet's removal runs before the list of fragments is
        // checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
        // Active stays 1, so the sheet removed nothing.
        assertEquals(1, school(home, "5002").Active);

        // with a search active, the swiped row (the only result, second of the list) is the school deleted
        ((EditText) home.findViewById(R.id.search_school)).setText("kolar road");
        RecyclerView list = home.findViewById(R.id.school_list);
        // Search filtering is not done at once, so the test polls until a single row is laid out.
        AppTestSupport.waitUntil("the search", () -> list.getChildCount() == 1);
        swipeAndTapDelete(list, list.getChildAt(0));
        // Pressing positive confirms the delete that the swipe's button opened.
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        String shown = AppTestSupport.visibleText(AppTestSupport.schoolRow(home, "12", "GPS Kolar Road"));
        // The deleted school stays in the list, marked Inactive and Not synced instead of
        // disappearing.
        assertTrue(shown, shown.contains("Inactive") && shown.contains("Not synced"));
        assertEquals(0, school(home, "5001").Active);
        // School 5002 is untouched, so the swipe acted on the filtered result and not on position
        // 0 of the full list.
        assertEquals(1, school(home, "5002").Active);

        ((EditText) home.findViewById(R.id.search_school)).setText("");
        // The row is looked up again after the search is cleared, because the list rebinds its
        // views.
        row = AppTestSupport.schoolRow(home, "12", "GPS Bairagarh");
        // Clicking the filled icon asks to remove the favourite. Confirming shows the outline
        // again and sets Fav to 0.
        row.findViewById(R.id.school_favourite_fill).performClick();
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.school_favourite).getVisibility());
        assertEquals(0, school(home, "5002").Fav);
    }

    /**
     * This helper opens and closes the database per read. get(0) throws if the school has no row.
     */
    private static DOSchool school(HomePage home, String schoolProgramId) {
        DBHelper db = new DBHelper(home);
        db.open();
        DOSchool school = db.getSchool(schoolProgramId).get(0);
        db.close();
        return school;
    }

    /** Drags the row most of the way left, drawing frames as the screen does, lets it settle and taps the uncovered Delete. */
    private static void swipeAndTapDelete(RecyclerView list, View row) {
        // An offscreen bitmap the size of the list gives list.draw() a canvas, so each drawn frame
        // runs the list's drawing steps as it would on screen.
        Canvas screen = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // The touch starts 10 px inside the row's right edge, at its vertical centre.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 6% of the row width each drag it 60% to the left. For a 1080 px row, that
        // is 64.8 px per step and 648 px in all.
        for (int i = 0; i < 10; i++) {
            x -= row.getWidth() * 0.06f;
            // Each step advances the clock 16 ms, about one 60 fps frame, before the move and the
            // draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            list.draw(screen);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One second of idle lets the release animation settle, leaving the Delete button
        // uncovered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(screen);
        long tap = SystemClock.uptimeMillis();
        // The tap lands 20 px from the right edge, where the uncovered Delete sits. Down and up
        // are 50 ms apart, so it counts as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, row.getRight() - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, row.getRight() - 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
