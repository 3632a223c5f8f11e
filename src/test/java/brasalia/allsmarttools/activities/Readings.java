package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Sensor readings for the measuring screens, the tile that opens them, and where their animations end. */
final class Readings {
    private Readings() {
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float... values) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** Taps the launcher tile as the user does and returns the intent it starts. */
    static Intent tap(int tile) {
        ActivityController<Alltools> grid = Robolectric.buildActivity(Alltools.class).setup();
        grid.get().findViewById(tile).performClick();
        Intent started = shadowOf(grid.get()).getNextStartedActivity();
        shadowOf(grid.get()).clearNextStartedActivities();
        grid.pause().stop().destroy();
        return started;
    }

    /** Opens the screen the tile starts, checking it is the expected one. */
    static <T extends Activity> ActivityController<T> open(int tile, Class<T> expected) {
        Intent intent = tap(tile);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A finger put down on the dial and moved at (x, y). */
    static void drag(View dial, float x, float y) {
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    /** The matrix the view's last animation leaves it at (its fill-after state). */
    static float[] end(View view) {
        Animation animation = view.getAnimation();
        animation.initialize(view.getWidth(), view.getHeight(), 100, 100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(1_000_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m;
    }

    static float shiftX(View view) {
        return end(view)[Matrix.MTRANS_X];
    }

    /** Rotation in degrees, 0 to 360. */
    static float angle(View view) {
        float[] m = end(view);
        double degrees = Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        return (float) ((Math.round(degrees) % 360 + 360) % 360);
    }
}
