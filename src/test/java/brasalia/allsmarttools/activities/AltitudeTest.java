/*
 * Tests the altitude screen under Robolectric: it opens through Readings.open with the GPS on or
 * off, and it is fed location fixes built by ToolScreens.fix and delivered by ToolScreens.deliver.
 * With the GPS on, the test checks the waiting text and the five rolling digits. With the GPS off,
 * it checks the dialog and toast that point to location settings. Alltools statics are reset
 * before each test, so flags set by earlier tests do not change what the screen shows.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.ToolScreens.deliver;
import static brasalia.allsmarttools.activities.ToolScreens.fix;
import static brasalia.allsmarttools.activities.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {
    /**
     * Used only to look up the expected string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /**
     * Builds a fix at the given latitude, sets its altitude and hands it to the screen, so each
     * call is one new reading.
     */
    private static void altitude(double metres, double latitude) {
        Location fix = fix(latitude);
        fix.setAltitude(metres);
        deliver(fix);
    }

    /** The digit on top in each of the five rolling positions. */
    private static String digits(Activity screen) {
        // Each position is the parent of its "a" digit view, and the last visible child in that
        // parent is the digit on top; the loop expects at least one visible child.
        StringBuilder shown = new StringBuilder();
        for (int zero : new int[]{R.id.onea, R.id.twoa, R.id.threea, R.id.foura, R.id.fivea}) {
            ViewGroup position = (ViewGroup) screen.findViewById(zero).getParent();
            int top = position.getChildCount() - 1;
            while (position.getChildAt(top).getVisibility() != View.VISIBLE) {
                top--;
            }
            // The digit comes from the last letter of the view's resource name: a name ending in
            // 'c' gives 'c' - 'a' = 2, which is appended as the number 2.
            String name = screen.getResources().getResourceEntryName(position.getChildAt(top).getId());
            shown.append(name.charAt(name.length() - 1) - 'a');
        }
        return shown.toString();
    }

    @Test
    public void digitsRollToTheGpsAltitude() {
        ToolScreens.gps(true);
        ActivityController<altitude> screen = Readings.open(R.id.altitude, altitude.class);
        // Before any fix arrives, the screen shows the waiting message and every position stays at
        // 0.
        assertEquals(app.getString(R.string.waitfogp), text(screen.get(), R.id.plsgps));
        assertEquals("00000", digits(screen.get()));
        altitude(12345, 10);
        assertEquals("", text(screen.get(), R.id.plsgps));
        assertEquals("12345", digits(screen.get()));
        // A later fix at a slightly different latitude makes the digits roll again, and 12405.6 m
        // shows as 12406, so the value is rounded, not truncated.
        altitude(12405.6, 10.001);
        assertEquals("12406", digits(screen.get()));
        screen.pause().stop().destroy();
    }

    @Test
    public void withGpsOffItPointsToLocationSettings() {
        ToolScreens.gps(false);
        ActivityController<altitude> screen = Readings.open(R.id.altitude, altitude.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.turnlocon), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.turngpson), ShadowToast.getTextOfLatestToast());
        // The main looper is idled after the click so the posted click work runs before the
        // started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.pause().stop().destroy();
    }
}
