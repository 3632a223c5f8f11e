/*
 * Robolectric tests of the analog metal screen, each opened from the metal tile through
 * Readings.open. Readings come from a fake magnetometer that setUp registers with the shadow
 * sensor manager and that send feeds to every registered listener. The tests check the reading,
 * the highest value and the needle's rotation, then the change button's hand-over to the digital
 * screen, and finally the switch to the signal detector when no readings arrive. Each test pauses,
 * stops and destroys its own controller at the end.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MetalAnalogTest {
    /**
     * The same application context serves every test, so the sensor manager below and the
     * preferences read in the change test are the ones the screen sees.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private Sensor magnetometer;

    @Before
    public void setUp() {
        AppState.reset(Alltools.class);
        // setUp runs before each test, so a magnetic sensor is already registered by the time the
        // screen opens.
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(magnetometer);
    }

    /** The rotation, in degrees, where the needle's animation leaves it. */
    static float needleAngle(View needle) {
        // Reads the rotation back from the needle's animation rather than from the view, because
        // an animation does not change the view's own rotation property.
        Animation animation = needle.getAnimation();
        // initialize must run before getTransformation so that sizes and pivots given relative to
        // the view or its parent resolve; 100 by 100 stands in for the parent.
        animation.initialize(needle.getWidth(), needle.getHeight(), 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        float[] m = new float[9];
        transformation.getMatrix().getValues(m);
        // For a pure rotation by a the matrix holds sin a at MSKEW_Y and cos a at MSCALE_X, so
        // atan2 returns a; a 3 degree turn gives atan2(0.0523, 0.9986), which is 3.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private void send(float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(values).build());
    }

    @Test
    public void readingShownAsTextAndNeedle() {
        ActivityController<metalanalog> controller = Readings.open(R.id.metal, metalanalog.class);
        metalanalog screen = controller.get();
        // Two readings in a row: the live text must follow the second one, while the highest field
        // keeps a value left by the first.
        send(-31, 12, 45);
        send(3, -3, 3);
        assertEquals("3.0", ((TextView) screen.findViewById(R.id.emfind)).getText().toString());
        // trim drops any padding around the highest value before it is compared.
        assertEquals("29.0", ((TextView) screen.findViewById(R.id.max)).getText().toString().trim());
        // The needle must stop at 3 degrees, within 0.01 degree.
        assertEquals(3f, needleAngle(screen.findViewById(R.id.metneedle)), 0.01f);
        controller.pause().stop().destroy();
    }

    @Test
    public void changeButtonMakesMetalTheMetalTile() {
        ActivityController<metalanalog> controller = Readings.open(R.id.metal, metalanalog.class);
        controller.get().findViewById(R.id.change).performClick();
        // The button must start the digital screen and finish this one.
        assertEquals(metal.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The preference is checked only after the screen is destroyed.
        controller.pause().stop().destroy();
        assertEquals(1, app.getSharedPreferences("metal", Context.MODE_PRIVATE).getInt("abc", 0));
        // After the change, tapping the metal tile must lead to the digital screen.
        assertEquals(metal.class.getName(), Readings.tap(R.id.metal).getComponent().getClassName());
    }

    @Test
    public void switchesToMetalnetWhenNoReadingsCome() {
        ActivityController<metalanalog> controller = Readings.open(R.id.metal, metalanalog.class);
        // Three FF calls with no reading between them; MetalTest shows that two are not enough to
        // switch.
        for (int check = 0; check < 3; check++) {
            controller.get().FF();
        }
        assertEquals(metalnet.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
