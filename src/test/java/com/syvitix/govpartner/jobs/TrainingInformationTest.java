/*
 * Tests of the level-based training screens, started directly after signIn. Level cards are found
 * by view tag: "State" opens TrainingInformationLevelWiseActivity, while openAdd taps "Block" or
 * "District", checks TrainingInformationLevelActivity's header and opens
 * LevelAddParametersActivity. Both tests pick suggestions on the add screen and check that apply
 * is refused without finishing.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.LevelAddParametersActivity;
import com.syvitix.govpartner.Activities.TrainingInformationActivity;
import com.syvitix.govpartner.Activities.TrainingInformationLevelActivity;
import com.syvitix.govpartner.Activities.TrainingInformationLevelWiseActivity;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Training information by level. Nothing in the app opens TrainingInformationActivity, so it is started
 * directly; its screens go as far as their code goes: the add screen takes a district, a block below district
 * level and a batch count, but no screen of this flow hands it a programme to add batches to.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingInformationTest {

    @Test
    public void levelsLeadToTheAddScreen() throws Exception {
        AppTestSupport.signIn();
        TrainingInformationActivity info = Robolectric.buildActivity(TrainingInformationActivity.class).setup().get();
        // The State card opens a different activity from the Block and District cards that openAdd
        // uses.
        info.getWindow().getDecorView().findViewWithTag("State").performClick();
        TrainingInformationLevelWiseActivity state = Robolectric.buildActivity(TrainingInformationLevelWiseActivity.class,
                AppTestSupport.waitForStart(info, TrainingInformationLevelWiseActivity.class)).setup().get();
        assertEquals("State Level", text(state.findViewById(R.id.tv_level)));

        LevelAddParametersActivity add = openAdd(info, "Block");
        assertEquals("Add Block", text(add.findViewById(R.id.toolbar_title)));
        // The batch count field is visible on the Block add screen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.et_batches).getVisibility());
        // pickSuggestion types a prefix and takes the matching suggestion: "Seh" gives Sehore and
        // "Ash" gives Ashta.
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_districts), "Seh");
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_blocks), "Ash");
        assertEquals("Sehore|Ashta", text(add.findViewById(R.id.et_districts)) + "|" + text(add.findViewById(R.id.et_blocks)));
        // Even with district and block chosen, apply is refused with the all-fields toast.
        add.findViewById(R.id.sap_apply).performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // No batch row exists for block_id 1021 after the refusal.
        assertEquals("0", ManualSyncTest.row(add, "SELECT count(*) FROM batches WHERE block_id='1021'"));
    }

    @Test
    public void districtLevelAsksNoBlock() throws Exception {
        AppTestSupport.signIn();
        TrainingInformationActivity info = Robolectric.buildActivity(TrainingInformationActivity.class).setup().get();
        LevelAddParametersActivity add = openAdd(info, "District");
        // At district level the block field is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.et_blocks).getVisibility());
        AppTestSupport.pickSuggestion(add.findViewById(R.id.et_districts), "Seh");
        add.findViewById(R.id.sap_apply).performClick();
        assertEquals("All fields are necessary.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Taps a level card, checks the level screen's header and legend and taps its add button. */
    static LevelAddParametersActivity openAdd(TrainingInformationActivity info, String level) {
        info.getWindow().getDecorView().findViewWithTag(level).performClick();
        // Block and District cards open TrainingInformationLevelActivity with the level passed in
        // the Intent it fires.
        Intent started = AppTestSupport.waitForStart(info, TrainingInformationLevelActivity.class);
        TrainingInformationLevelActivity screen = Robolectric.buildActivity(TrainingInformationLevelActivity.class, started).setup().get();
        // For "Block" the expected text is "Block Level|Block Name".
        assertEquals(level + " Level|" + level + " Name", text(screen.findViewById(R.id.tv_level)) + "|"
                + text(screen.findViewById(R.id.tv_level_legend)));
        screen.findViewById(R.id.btn_add).performClick();
        return Robolectric.buildActivity(LevelAddParametersActivity.class,
                AppTestSupport.waitForStart(screen, LevelAddParametersActivity.class)).setup().get();
    }

    /**
     * Reads a view's text; it throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
