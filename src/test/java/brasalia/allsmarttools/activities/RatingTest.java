package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsTilesTest.app;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    @Test
    public void eachButtonStoresItsChoiceAndLeaves() {
        // Button, then "clicked" and "counting" once the screen is gone, then whether it opens the store.
        Object[][] table = {{R.id.ratenow, 2, 43, true}, {R.id.fstars, 2, 43, true}, {R.id.later, 1, 0, false},
                {R.id.nothx, 2, 43, false}};
        SharedPreferences prefs = app().getSharedPreferences("rateing", Context.MODE_PRIVATE);
        for (Object[] row : table) {
            // Clearing first keeps one row's stored values from leaking into the next.
            prefs.edit().clear().commit();
            pref("rateing", "counting", 43);
            ActivityController<rating> screen = Robolectric.buildActivity(rating.class,
                    new Intent(app(), rating.class)).setup();
            screen.get().findViewById((Integer) row[0]).performClick();
            assertTrue(screen.get().isFinishing());
            Intent store = shadowOf(screen.get()).getNextStartedActivity();
            // store is null when no activity was started; the && short-circuits so the comparison
            // is then just false.
            assertEquals(row[3], store != null && store.getDataString().startsWith("market://details?id="));
            // The preferences are read only after destroy, so values written during teardown are
            // counted too.
            screen.pause().stop().destroy();
            assertEquals(row[1], prefs.getInt("clicked", 1));
            assertEquals(row[2], prefs.getInt("counting", 0));
        }
    }

    @Test
    public void withoutAStoreAppRateNowLeavesAndAsksAgainLater() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves, such as a market link here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SharedPreferences prefs = app().getSharedPreferences("rateing", Context.MODE_PRIVATE);
        ActivityController<rating> screen = Robolectric.buildActivity(rating.class, new Intent(app(), rating.class)).setup();
        screen.get().findViewById(R.id.ratenow).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Both the default and a stored 1 read back as 1, so this passes as long as the screen did
        // not store 2.
        assertEquals(1, prefs.getInt("clicked", 1));
    }
}
