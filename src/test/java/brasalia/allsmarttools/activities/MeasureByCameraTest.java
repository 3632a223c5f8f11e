/*
 * Tests smartpro's camera protractor and the accelerometer-driven typlength, typlengthaccel and
 * radgun screens. setUp resets state, grants camera and storage through CameraFrames, and adds an
 * accelerometer that each test feeds through Readings.send. The measurement screens are stepped by
 * calling updateMeasurement or updateSpeed directly, with five calls made before start in each
 * test. The comments above the assertions give the arithmetic behind each expected string.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MeasureByCameraTest {
    private Sensor accelerometer;

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        CameraFrames.grantCameraAndStorage();
        accelerometer = Readings.add(Sensor.TYPE_ACCELEROMETER);
    }

    @Test
    public void cameraProtractorAngleFollowsTheDragOverThePreview() {
        ActivityController<smartpro> controller = Readings.open(R.id.protractor, smartpro.class);
        smartpro screen = controller.get();
        // The first child of pgfdb is shown through CameraFrames, after which the shared
        // Alltools.camera must be previewing.
        CameraFrames.show(((ViewGroup) screen.findViewById(R.id.pgfdb)).getChildAt(0));
        assertTrue(shadowOf(Alltools.camera).isPreviewing());
        View dial = screen.findViewById(R.id.image);
        // A drag 40 px right of centre reads 90.0°, and one 40 px left and 40 px down reads
        // 225.0°, so angles run clockwise from straight up.
        drag(dial, dial.getWidth() / 2f + 40, dial.getHeight() / 2f);
        assertEquals("90.0\u00b0", text(screen, R.id.text));
        drag(dial, dial.getWidth() / 2f - 40, dial.getHeight() / 2f + 40);
        assertEquals("225.0\u00b0", text(screen, R.id.text));
        controller.pause().stop().destroy();
    }

    @Test
    public void lengthFromTheAccelerometerWithADistanceInFeet() {
        ActivityController<typlength> controller = Readings.open(R.id.length, typlength.class);
        typlength screen = controller.get();
        for (int tick = 0; tick < 5; tick++) {
            screen.updateMeasurement();
        }
        screen.findViewById(R.id.f).performClick();
        ((TextView) screen.findViewById(R.id.jaya)).setText("10");
        // One reading is taken before start and one after it. The difference between them drives
        // the length worked out in the comment below.
        Readings.send(accelerometer, 0f, 0f, 9f);
        screen.findViewById(R.id.start).performClick();
        Readings.send(accelerometer, 0f, 0f, 10.5f);
        screen.updateMeasurement();
        // 10 ft = 3.048 m: (3.5 - 3.0) * 3.048 * 1.6 = 2.44 ft, / 3.28 = 0.74 m.
        assertEquals("2.44 ft", text(screen, R.id.tempinft));
        assertEquals("0.74  m", text(screen, R.id.tempinc));
        screen.findViewById(R.id.stop).performClick();
        // After stop, max holds the last feet value shown.
        assertEquals("2.44 ft", text(screen, R.id.max));
        controller.pause().stop().destroy();
    }

    @Test
    public void distanceFromTheTiltAndBelowFourTheLeastReading() {
        ActivityController<typlengthaccel> controller = Readings.open(R.id.distance, typlengthaccel.class);
        typlengthaccel screen = controller.get();
        // The y reading is sent before the updates that come before start, so start begins with a
        // reading already in hand.
        Readings.send(accelerometer, 0f, 8f, 0f);
        for (int tick = 0; tick < 5; tick++) {
            screen.updateMeasurement();
        }
        screen.findViewById(R.id.start).performClick();
        screen.updateMeasurement();
        // sqrt(8 * 8 - 16) * 0.95 = 6.58 ft, * 0.305 = 2.01 m.
        assertEquals("6.58 ft", text(screen, R.id.tempinft));
        assertEquals("2.01 m", text(screen, R.id.tempinc));
        // At y 3, the formula's y squared minus 16 would be negative. Both units then show <1, and
        // after stop max keeps the earlier 2.01 m and 6.58 ft.
        Readings.send(accelerometer, 0f, 3f, 0f);
        screen.updateMeasurement();
        assertEquals("<1 ft", text(screen, R.id.tempinft));
        assertEquals("<1 m", text(screen, R.id.tempinc));
        screen.findViewById(R.id.stop).performClick();
        assertEquals("2.01 m   6.58 ft", text(screen, R.id.max));
        controller.pause().stop().destroy();
    }

    @Test
    public void speedFromTheAccelerometerWithADistanceInFeet() {
        ActivityController<radgun> controller = Readings.open(R.id.radgun, radgun.class);
        radgun screen = controller.get();
        for (int tick = 0; tick < 5; tick++) {
            screen.updateSpeed();
        }
        screen.findViewById(R.id.f).performClick();
        ((TextView) screen.findViewById(R.id.jaya)).setText("10");
        screen.findViewById(R.id.start).performClick();
        // Two updates run with no new reading, then x 1 arrives before a third update.
        screen.updateSpeed();
        screen.updateSpeed();
        Readings.send(accelerometer, 1f, 0f, 0f);
        screen.updateSpeed();
        // 10 ft = 3.048 m: 1.0 * 3.6 * 2 * 3.048 * 0.2 = 4.39 km/h, * 0.6213 = 2.73 mph.
        assertEquals("4.39\n Kmph", text(screen, R.id.tempinc));
        assertEquals("2.73\n Mph  ", text(screen, R.id.tempinft));
        // max rounds to whole units, so 4.39 becomes 4 and 2.73 becomes 3.
        assertEquals("4 Kmph  \n3 Mph  ", text(screen, R.id.max));
        controller.pause().stop().destroy();
    }

    /**
     * Only a move is sent, with no preceding down, so the protractor must take its angle from a
     * lone move event.
     */
    private static void drag(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
