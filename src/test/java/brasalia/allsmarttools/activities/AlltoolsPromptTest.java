/*
 * Checks the prompts the grid shows on resume, driven by the counts in the rateing preferences and
 * by flags that group screens set. At 30 counted taps, musichome's ratingPromptFlag brings a
 * rating dialog. Its positive button opens the Play Store page and stores clicked = 2. At 42, the
 * rating screen itself opens, and going back from it does not start it again. cctvhome's
 * dataPromptFlag brings the data usage dialog after the next tool, and only once.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsTilesTest.app;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.launch;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.pref;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.started;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AlltoolsPromptTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        AlltoolsTilesTest.grantAll();
    }

    @Test
    public void aGroupScreenAsksForTheRatingDialogAfterThirtyCountedTaps() {
        // Counts are written before launch so the grid starts from them.
        pref("rateing", "counting", 30);
        ActivityController<Alltools> grid = launch();
        assertEquals("musichome", tap(grid.get(), R.id.musicgroup));
        Alltools.ratingPromptFlag = 1; // as musichome does when it opens
        grid.pause().resume();
        answer(R.string.plzrate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals("market://details?id=brasalia.allsmarttools", store.getDataString());
        // The default of 1 makes a missing key fail the check instead of passing silently.
        assertEquals(2, app().getSharedPreferences("rateing", Context.MODE_PRIVATE).getInt("clicked", 1));
        grid.pause().stop().destroy();
    }

    @Test
    public void theRatingScreenOpensAfterFortyTwoTapsAndBackDoesNotReopenIt() {
        pref("rateing", "counting", 42);
        ActivityController<Alltools> grid = launch();
        assertEquals("clipboard", tap(grid.get(), R.id.clipboard));
        grid.pause().resume();
        // After a tap at 42 and a resume, the next screen the grid started is rating.
        Intent intent = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(rating.class.getName(), intent.getComponent().getClassName());
        grid.stop();
        ActivityController<rating> screen = Robolectric.buildActivity(rating.class, intent).setup();
        screen.get().onBackPressed();
        screen.pause();
        // The grid resumes while rating is only paused, as when back returns to it, and rating is
        // stopped only afterwards.
        grid.restart().start().resume();
        screen.stop().destroy();
        assertNull(started(grid.get()));
        // Nothing is started on that resume, and the stored count has become 5 once rating was
        // shown.
        assertEquals(5, app().getSharedPreferences("rateing", Context.MODE_PRIVATE).getInt("counting", 0));
        grid.pause().stop().destroy();
    }

    @Test
    public void backFromAGroupScreenAndTheNextToolTheDataUsageDialogShowsOnce() {
        ActivityController<Alltools> grid = launch();
        assertEquals("cctvhome", tap(grid.get(), R.id.cctv));
        Alltools.dataPromptFlag = 1; // as cctvhome does once mobile data is off and a group is made
        grid.pause().resume();
        assertEquals("clipboard", tap(grid.get(), R.id.clipboard));
        grid.pause().resume();
        // The data dialog appears on the resume after a tool is opened. Its neutral button opens
        // the data usage settings screen.
        answer(R.string.trnmdataon, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("clipboard", tap(grid.get(), R.id.clipboard));
        // Another tool tap and resume must leave the latest dialog unchanged, so the data prompt
        // shows only once.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        grid.pause().resume();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        grid.pause().stop().destroy();
    }

    /**
     * Finds the newest alert dialog, checks its text against the string resource and clicks the
     * button. It then idles the main looper so work posted by the click runs before the caller
     * checks anything.
     */
    static void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(message), shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
