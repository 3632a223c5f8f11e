/*
 * Robolectric tests of several simpler tools: the converter menu, counter, scribble pad, the two
 * temperature screens and the vibrometer. Each test opens its screen from a tile with
 * Readings.open, drives it with clicks, touch events, sensor events or sticky battery broadcasts,
 * checks the shown text or pixels, and ends by destroying its controller. The helpers register
 * fake sensors and fire events at every listener of the shared sensor manager.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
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
public class NewToolsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void resetGate() {
        AppState.reset(Alltools.class);
    }

    /**
     * Registers a sensor of the given type, so a screen opened afterwards can find it.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void converterButtonsOpenTheSevenConverters() {
        ActivityController<converter> controller = Readings.open(R.id.converter, converter.class);
        // buttons and screens are parallel arrays; each button must start the class at the same
        // index.
        int[] buttons = {R.id.convlength, R.id.convmass, R.id.convmemory, R.id.convpressure, R.id.convspeed,
                R.id.convtemp, R.id.convvolume};
        Class<?>[] screens = {length.class, mass.class, memory.class, pressure.class, speed.class,
                temperature.class, volume.class};
        for (int i = 0; i < buttons.length; i++) {
            controller.get().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void counterAddsAndResets() {
        ActivityController<counter> controller = Readings.open(R.id.counter, counter.class);
        counter screen = controller.get();
        screen.findViewById(R.id.addone).performClick();
        // Two clicks give 2, and reset brings the count back to 0.
        screen.findViewById(R.id.addone).performClick();
        assertEquals("2", text(screen, R.id.count));
        screen.findViewById(R.id.reset).performClick();
        assertEquals("0", text(screen, R.id.count));
        controller.pause().stop().destroy();
    }

    @Test
    public void scriblerDragDrawsOnThePadAndClearWipesIt() {
        ActivityController<scribler> controller = Readings.open(R.id.scribler, scribler.class);
        // Pending main-thread work runs before the pad's height is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView pad = controller.get().findViewById(R.id.pad);
        long t = SystemClock.uptimeMillis();
        int y = pad.getHeight() / 2;
        // A horizontal stroke from x 10 to 60 across the middle; the pixel at x 35 on the stroke
        // must be painted, and the one 40 pixels below must stay white.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, y, 0));
        // The bitmap is taken before clear, so the last check passes only if clear paints over
        // this same bitmap.
        Bitmap drawing = ((BitmapDrawable) pad.getDrawable()).getBitmap();
        assertNotEquals(Color.WHITE, drawing.getPixel(35, y));
        assertEquals(Color.WHITE, drawing.getPixel(35, y + 40));
        controller.get().findViewById(R.id.clear).performClick();
        assertEquals(Color.WHITE, drawing.getPixel(35, y));
        controller.pause().stop().destroy();
    }

    @Test
    public void typetempShowsCelsiusFahrenheitAndHighest() {
        Sensor thermometer = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        ActivityController<typetemp> controller = Readings.open(R.id.temp, typetemp.class);
        typetemp screen = controller.get();
        send(thermometer, 21.5f);
        // After 21.5 then 19, the live value is 19.0 °C, or 19 × 9 / 5 + 32 = 66.2 °F, while the
        // highest stays 21.5 °C.
        send(thermometer, 19f);
        assertEquals("19.0 °C", text(screen, R.id.tempinc));
        assertEquals("66.2 °F", text(screen, R.id.tempinft));
        assertEquals("21.5 °C", text(screen, R.id.max));
        controller.pause().stop().destroy();
    }

    @Test
    public void battempFollowsTheBatteryBroadcast() {
        // The battery reports temperature in tenths of a degree, so 250 is shown as 25.0 °C; being
        // sticky, the broadcast reaches a receiver registered after it was sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 250));
        ActivityController<battemp> controller = Readings.open(R.id.temp, battemp.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25.0 °C", text(controller.get(), R.id.tempinc));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2 °C", text(controller.get(), R.id.tempinc));
        // 31.2 °C is 88.16 °F, shown rounded to one decimal.
        assertEquals("88.2 °F", text(controller.get(), R.id.tempinft));
        controller.pause().stop().destroy();
    }

    @Test
    public void vibrometerShowsLiveAndHighestChange() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<vibrometer> controller = Readings.open(R.id.vibrometer, vibrometer.class);
        vibrometer screen = controller.get();
        // The change is between the total acceleration of each reading and the one before: 9.81 to
        // 10.31 is 0.5, then (0, 6, 8) has magnitude 10, which is 0.31 below 10.31; the highest
        // stays 0.5.
        send(accelerometer, 0, 0, 9.81f);
        send(accelerometer, 0, 0, 10.31f);
        send(accelerometer, 0, 6f, 8f);
        assertEquals("0.31 m/s²", text(screen, R.id.live));
        assertEquals("0.5 m/s²", text(screen, R.id.max));
        controller.pause().stop().destroy();
    }
}
