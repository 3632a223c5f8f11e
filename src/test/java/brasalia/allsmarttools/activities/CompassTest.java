/*
 * Tests for campass and gpscampass. Orientation readings turn the dial against the heading, a drag
 * turns the arrow toward the finger, three silent ticks hand over to gpscompermis, and a GPS
 * bearing turns the needle. Sensors are added and fed through Readings, and fixes come from
 * ToolScreens. turn yields two angles per view: as the traces show, the first is the angle the
 * last rotation started from and the second is where it ended.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.ToolScreens.deliver;
import static brasalia.allsmarttools.activities.ToolScreens.fix;
import static brasalia.allsmarttools.activities.Readings.send;
import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.ToolScreens.text;
import static brasalia.allsmarttools.activities.ToolScreens.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    /**
     * The application is used to read the expected waiting text from string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /**
     * This helper sends a down and then a move at the same point, so the view sees a touch begin
     * and a position to point at.
     */
    private static void drag(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    /**
     * It builds a fix at the given latitude, sets its bearing and hands the fix to the open
     * screen.
     */
    private static void bearing(float degrees, double latitude) {
        Location fix = fix(latitude);
        fix.setBearing(degrees);
        deliver(fix);
    }

    @Test
    public void dialTurnsAgainstTheHeadingAndTheArrowFollowsTheFinger() {
        Sensor orientation = add(Sensor.TYPE_ORIENTATION);
        ActivityController<campass> screen = Readings.open(R.id.campass, campass.class);
        View dial = screen.get().findViewById(R.id.nvvjf);
        View arrow = screen.get().findViewById(R.id.comprotat);
        // Heading 90 turns the dial from 0 to -90, and heading 180 then turns it from -90 to -180.
        // The dial goes to minus the heading and starts from where it last stopped.
        send(orientation, 90, 0, 0);
        assertEquals(View.VISIBLE, dial.getVisibility());
        assertArrayEquals(new float[]{0, -90}, turn(dial), 0);
        send(orientation, 180, 0, 0);
        assertArrayEquals(new float[]{-90, -180}, turn(dial), 0);

        // The right edge at half height is due east of centre, which gives 90. The bottom edge at
        // half width is due south, which gives 180. Angles run clockwise from straight up.
        drag(arrow, arrow.getWidth(), arrow.getHeight() / 2f);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertArrayEquals(new float[]{0, 90}, turn(arrow), 0);
        drag(arrow, arrow.getWidth() / 2f, arrow.getHeight());
        assertArrayEquals(new float[]{90, 180}, turn(arrow), 0);

        // Readings did arrive, so three ticks must not start the GPS fallback that the next test
        // triggers.
        for (int second = 0; second < 3; second++) {
            screen.get().tick();
        }
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutReadingsForThreeSecondsItOpensGpsCompassPermission() {
        add(Sensor.TYPE_ORIENTATION);
        ActivityController<campass> screen = Readings.open(R.id.campass, campass.class);
        // Two silent ticks start nothing. The third starts gpscompermis and finishes the screen.
        screen.get().tick();
        screen.get().tick();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.get().tick();
        assertEquals(gpscompermis.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void gpsCompassNeedleTurnsAgainstTheBearing() {
        ToolScreens.gps(true);
        ActivityController<gpscampass> screen = Readings.open(R.id.campass, gpscampass.class);
        View needle = screen.get().findViewById(R.id.needle);
        assertEquals(app.getString(R.string.waitfogp), text(screen.get(), R.id.dntwait));
        // Bearing 90 turns the needle from 0 to 270, that is 360 - 90. Bearing 180 then turns it
        // from 270 to 180. The waiting text clears on the first fix.
        bearing(90, 10);
        assertEquals("", text(screen.get(), R.id.dntwait));
        assertArrayEquals(new float[]{0, 270}, turn(needle), 0);
        bearing(180, 10.001);
        assertArrayEquals(new float[]{270, 180}, turn(needle), 0);
        screen.pause().stop().destroy();
    }
}
