/*
 * Checks the grid's click gate through taps that, unlike AlltoolsTilesTest.tap, never zero
 * Alltools.clickCount. Nine taps open their screens. After voicemike's flag and an onResume, eight
 * clipboard taps open again and the ninth starts nothing. Only the taps that opened a screen add
 * up to the stored rating count.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsTilesTest.app;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.grantAll;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.launch;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AlltoolsGateTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        grantAll();
    }

    @Test
    public void tapsAreCountedTheNinthIsSwallowedAndOnResumeReArmsTheGate() {
        // The gate builds up across every tap below, because the local open helper leaves
        // clickCount as it is.
        ActivityController<Alltools> grid = launch();
        for (int i = 0; i < 8; i++) {
            assertEquals("clipboard", open(grid, R.id.clipboard));
        }
        assertEquals("voicemike", open(grid, R.id.mike));
        Alltools.skipDialogFlag = 1; // as voicemike does when it opens
        grid.pause().resume();
        for (int i = 0; i < 8; i++) {
            assertEquals("clipboard", open(grid, R.id.clipboard));
        }
        // The ninth tap since onResume re-armed the gate starts nothing.
        assertNull(open(grid, R.id.clipboard));
        grid.pause();
        // 17 is 8 + 1 + 8: each tap that started a screen is counted and the swallowed one is not.
        // The count is read only after the grid has paused.
        assertEquals(17, app().getSharedPreferences("rateing", Context.MODE_PRIVATE).getInt("counting", 0));
        grid.stop().destroy();
    }

    /**
     * Clicks the tile directly and returns the simple name of the screen it started, or null when
     * it started none.
     */
    private static String open(ActivityController<Alltools> grid, int tile) {
        grid.get().findViewById(tile).performClick();
        return started(grid.get());
    }
}
