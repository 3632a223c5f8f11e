/*
 * Tests the level screens. level reads a gravity sensor and levelaccel reads only an
 * accelerometer. Both shift the bubble sideways with the x reading and, through chngto, start
 * levelsusp, whose pointer angle follows the accelerometer. bubbleFollows holds the steps the two
 * screens share and returns the intent chngto started.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.Readings.angle;
import static brasalia.allsmarttools.activities.Readings.send;
import static brasalia.allsmarttools.activities.Readings.shiftX;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    @Test
    public void gravityMovesTheBubbleAndContinueHangsThePointer() {
        // levelsusp reads the accelerometer, so one is added even though level takes its readings
        // from gravity.
        Sensor gravity = add(Sensor.TYPE_GRAVITY);
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        Intent next = bubbleFollows(level.class, gravity);
        assertEquals(levelsusp.class.getName(), next.getComponent().getClassName());

        ActivityController<?> susp = Robolectric.buildActivity(levelsusp.class, next).setup();
        View pointer = susp.get().findViewById(R.id.sldpnt);
        // An x of 2.0 gives 9 degrees and an x of -2.04 gives 351. A tilt to the other side wraps
        // to just below 360 instead of going negative.
        send(accel, 2.0f, 9.6f, 0);
        assertEquals(9, angle(pointer), 0.01);
        send(accel, -2.04f, 9.6f, 0);
        assertEquals(351, angle(pointer), 0.01);
        susp.pause().stop().destroy();
    }

    @Test
    public void accelerometerMovesTheBubbleWithoutGravitySensor() {
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        Intent next = bubbleFollows(levelaccel.class, accel);
        assertEquals(levelsusp.class.getName(), next.getComponent().getClassName());
    }

    private static Intent bubbleFollows(Class<? extends Activity> screen, Sensor sensor) {
        ActivityController<? extends Activity> controller = Readings.open(R.id.level, screen);
        Activity activity = controller.get();
        // One step is the screen width divided by 25, rounded to whole pixels. An x of 2.34 shifts
        // the bubble 2.3 steps and an x of -1 shifts it one step left, so the shift is x to one
        // decimal place times the step.
        float step = Math.round(activity.getResources().getDisplayMetrics().widthPixels / 25f);
        View bubble = activity.findViewById(R.id.bub);
        send(sensor, 2.34f, 9.5f, 0);
        assertEquals(2.3f * step, shiftX(bubble), 0.01);
        send(sensor, -1f, 9.7f, 0);
        assertEquals(-step, shiftX(bubble), 0.01);
        // The intent that chngto started is taken before the controller is destroyed.
        activity.findViewById(R.id.chngto).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }
}
