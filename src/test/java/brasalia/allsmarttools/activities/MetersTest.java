/*
 * Robolectric tests of the g-meter, light, EMF and RPM screens, each built on MeterScreens and fed
 * by sensors that Readings.add registers and Readings.send fires. Each test checks the text the
 * screen shows, the highest and lowest values it keeps and which marker views are visible. The EMF
 * test also drags the dial to switch units, and the RPM test steps the screen's updateDisplay by
 * hand through the pass and tick helpers.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.Readings.drag;
import static brasalia.allsmarttools.activities.Readings.angle;
import static brasalia.allsmarttools.activities.Readings.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MetersTest extends MeterScreens {
    @Test
    public void gmeterShowsLiveHighestLowestAndAxis() {
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        open(R.id.gmeter, gmeter.class);
        // The live values 5.0, 6.0 and 3.0 g lead to a highest of 6.0 g and a lowest of 3.0 g.
        send(accel, -2f, 4.81f, -3f);
        assertEquals("5.0 g", text(R.id.live));
        assertEquals(View.VISIBLE, shown(R.id.ym));
        send(accel, 6f, 9.81f, 1f);
        assertEquals("6.0 g", text(R.id.live));
        assertEquals(View.VISIBLE, shown(R.id.xp));
        assertEquals(View.INVISIBLE, shown(R.id.xm));
        send(accel, 0f, 9.81f, 3f);
        assertEquals("3.0 g", text(R.id.live));
        assertEquals(View.VISIBLE, shown(R.id.zm));
        // The highest and lowest are checked only after all three readings, so they reflect the
        // whole run.
        assertEquals("6.0 g", text(R.id.max));
        assertEquals("3.0 g", text(R.id.min));
        send(accel, 0f, 15f, 0f);
        assertEquals("5.0 g", text(R.id.live));
        assertEquals(View.VISIBLE, shown(R.id.yp));
    }

    @Test
    public void lightShowsLuxNeedleScaleHighestAndHelpOnce() {
        Sensor lux = add(Sensor.TYPE_LIGHT);
        open(R.id.light, light.class);
        // The help dialog appears on the first open; its negative button dismisses it, and idle
        // runs the dismissal.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.foligaler), shadowOf(help).getMessage().toString());
        help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ScrollView scale = screen.findViewById(R.id.scrvolux);
        // The scale's scroll range spans 4000 lux, which gives the pixels per lux used for the
        // expected offsets below.
        float perLux = scale.getMaxScrollAmount() / 4000f;
        send(lux, 7500.4f);
        // 7500.4 lux is shown as 7500.0, so the fraction is dropped.
        assertEquals("7500.0 lux", text(R.id.inteval));
        assertEquals(screen.getString(R.string.artilig), text(R.id.lomed));
        assertEquals(68, angle(screen.findViewById(R.id.luxneedle)), 0.01);
        // At 7500 lux the scale must sit at the 2500-lux offset, within one pixel; at 2000 lux it
        // sits at the 2000-lux offset.
        assertEquals(2500 * perLux, scale.getScrollY(), 1);
        assertEquals(View.VISIBLE, shown(R.id.f));
        assertEquals(View.INVISIBLE, shown(R.id.e));
        send(lux, 2000f);
        assertEquals("2000.0 lux", text(R.id.inteval));
        assertEquals(screen.getString(R.string.lowlig), text(R.id.lomed));
        assertEquals(18, angle(screen.findViewById(R.id.luxneedle)), 0.01);
        assertEquals(2000 * perLux, scale.getScrollY(), 1);
        assertEquals(View.INVISIBLE, shown(R.id.f));
        assertEquals("7500.0     ", text(R.id.max));
        controller.pause().stop().destroy();

        // The first screen is already destroyed; the second one, built from the same intent, must
        // not show the help again, and close destroys it.
        ShadowAlertDialog.reset();
        controller = Robolectric.buildActivity(light.class, screen.getIntent()).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emfShowsTheReadingInTheUnitTheDialPoints() {
        Sensor magnet = add(Sensor.TYPE_MAGNETIC_FIELD);
        emf meter = open(R.id.emf, emf.class);
        send(magnet, 30f, 30f, 30f);
        // The first reading only shows "load..".
        assertEquals("load..", text(R.id.emfind));
        // 37 updateBars calls must pass before real values appear.
        for (int i = 0; i < 37; i++) {
            meter.updateBars();
        }
        send(magnet, 30f, 30f, 30f);
        // The shown value scales linearly with the reading: 30 per axis gives 8956 V/m and 10
        // gives 2985, a third of it.
        assertEquals("8956", text(R.id.emfind));
        assertEquals("V/m", text(R.id.vperm));
        assertEquals(View.VISIBLE, shown(R.id.lh));
        assertEquals(View.INVISIBLE, shown(R.id.li));
        send(magnet, 10f, 10f, 10f);
        assertEquals("2985", text(R.id.emfind));
        assertEquals("8956.0", text(R.id.max));
        // altime keeps the highest value, 8956.
        assertEquals("8956", text(R.id.altime));

        View dial = screen.findViewById(R.id.emfgreen);
        // Dragging to the dial's right edge at mid-height switches to W/m^2, and the highest value
        // restarts at the new reading, 2360.0.
        drag(dial, dial.getWidth(), dial.getHeight() / 2f);
        send(magnet, 10f, 10f, 10f);
        assertEquals("W/m^2", text(R.id.vperm));
        assertEquals("2360", text(R.id.emfind));
        assertEquals("2360.0", text(R.id.max));
        // Dragging to the left edge switches to Gauss, where 30 per axis reads 0.3.
        drag(dial, 0, dial.getHeight() / 2f);
        send(magnet, 30f, 30f, 30f);
        assertEquals("Guass", text(R.id.vperm));
        assertEquals("0.3", text(R.id.emfind));
        assertEquals("0.3", text(R.id.altime));
        // The highest V/m value, 8956, is stored in the "ateumax" preferences under "emfv".
        assertEquals(8956, screen.getSharedPreferences("ateumax", Context.MODE_PRIVATE).getInt("emfv", 0));
    }

    @Test
    public void rpmTimesProximityPasses() {
        Sensor proximity = add(Sensor.TYPE_PROXIMITY);
        rpm meter = open(R.id.rpm, rpm.class);
        // The 150-tick pass only starts the timing; the expected readings fit 6000 divided by the
        // latest pass: 50 gives 120, 20 gives 300 and 100 gives 60.
        pass(meter, proximity, 150);
        pass(meter, proximity, 50);
        assertEquals("120", text(R.id.tempinc));
        assertEquals(View.VISIBLE, shown(R.id.lf));
        assertEquals(View.INVISIBLE, shown(R.id.lg));
        pass(meter, proximity, 20);
        assertEquals("300", text(R.id.tempinc));
        assertEquals(View.VISIBLE, shown(R.id.lm));
        assertEquals(View.INVISIBLE, shown(R.id.ln));
        pass(meter, proximity, 100);
        assertEquals("60", text(R.id.tempinc));
        assertEquals("300", text(R.id.max));
        // After 176 ticks with no pass the reading falls to 0 and the lb marker is hidden.
        tick(meter, 176);
        assertEquals("0", text(R.id.tempinc));
        assertEquals(View.INVISIBLE, shown(R.id.lb));
    }

    /**
     * One pass takes ticks calls of updateDisplay in all: the sensor reads far for ticks minus one
     * calls, then near for one.
     */
    private static void pass(rpm meter, Sensor proximity, int ticks) {
        send(proximity, 5f);
        tick(meter, ticks - 1);
        send(proximity, 0f);
        tick(meter, 1);
    }

    private static void tick(rpm meter, int ticks) {
        for (int i = 0; i < ticks; i++) {
            meter.updateDisplay();
        }
    }
}
