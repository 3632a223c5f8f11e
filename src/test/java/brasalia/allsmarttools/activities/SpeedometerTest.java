/*
 * Drives the two speedometer screens, the analog speedanolog and the digital typspeed, with
 * simulated GPS fixes from ToolScreens. The tests check needle angles, digits, gauge bars and the
 * highest speed in km/h and mph. Each drive call moves the fix 0.001° of latitude further on, sets
 * its speed, and lets over a second pass so the screens accept it. The "speepref" preference
 * records which screen was chosen, and the "metal" preference holds the odometer that both screens
 * read and reset.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.ToolScreens.bars;
import static brasalia.allsmarttools.activities.ToolScreens.deliver;
import static brasalia.allsmarttools.activities.ToolScreens.fix;
import static brasalia.allsmarttools.activities.ToolScreens.text;
import static brasalia.allsmarttools.activities.ToolScreens.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences odometer = app.getSharedPreferences("metal", Context.MODE_PRIVATE);
    private final SharedPreferences choice = app.getSharedPreferences("speepref", Context.MODE_PRIVATE);
    /**
     * Grows by 0.001 on every drive, so no two fixes in a test share a position.
     */
    private double latitude = 10;

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        // GPS is present, permitted and switched on before each screen opens.
        ToolScreens.gps(true);
    }

    /** A GPS fix at this speed, some way on from the last one. */
    private void drive(float metresPerSecond) {
        Location fix = fix(latitude += 0.001);
        fix.setSpeed(metresPerSecond);
        deliver(fix);
    }

    @Test
    public void analogNeedleShowsGpsSpeedInKmhThenMph() {
        ActivityController<speedanolog> screen = Readings.open(R.id.speed, speedanolog.class);
        speedanolog analog = screen.get();
        View needle = analog.findViewById(R.id.needle);
        assertEquals(app.getString(R.string.waitfogp), text(analog, R.id.plsano));
        for (int step = 0; step < 333; step++) {
            analog.rotateNeedle();
        }
        drive(10);
        // The waiting text is cleared once the first fix arrives.
        assertEquals("", text(analog, R.id.plsano));
        // 10 m/s × 3.6 = 36 km/h, and the needle's target of 108° is three degrees per km/h.
        assertEquals(108, turn(needle)[1], 0);

        analog.findViewById(R.id.scrvo).scrollTo(0, 10000);
        analog.toggleUnit();
        assertEquals("Mph", text(analog, R.id.anomph));
        drive(10);
        // After the switch to mph the needle turns from its 108° to 66°. 10 m/s is about 22.4 mph,
        // and 22 × 3 = 66.
        assertArrayEquals(new float[]{108, 66}, turn(needle), 0);
        screen.pause().stop().destroy();
    }

    @Test
    public void digitalShowsSpeedOnTheGaugeAndTheHighestInTheChosenUnit() {
        choice.edit().putInt("name", 2).commit();
        ActivityController<typspeed> screen = Readings.open(R.id.speed, typspeed.class);
        typspeed digital = screen.get();
        drive(10);
        // A fix delivered before the needle has been updated leaves the digits at "loading.".
        assertEquals("loading.", text(digital, R.id.speed));
        for (int step = 0; step < 37; step++) {
            digital.updateNeedle();
        }
        drive(20);
        // 20 m/s × 3.6 = 72 km/h. The gauge lights 11 of its 17 bars at that speed and 3 at 18
        // km/h (5 m/s).
        assertEquals("72.0", text(digital, R.id.speed));
        assertEquals(11, bars(digital));
        drive(5);
        assertEquals("18.0", text(digital, R.id.speed));
        assertEquals(3, bars(digital));
        // The highest speed stays at the 72 km/h reading after the drop to 18.
        assertEquals("72.0   Kmph", text(digital, R.id.max));

        digital.findViewById(R.id.scrvo).scrollTo(0, 10000);
        digital.toggleScrollPanel();
        assertEquals(View.VISIBLE, digital.findViewById(R.id.rvf).getVisibility());
        assertEquals(View.INVISIBLE, digital.findViewById(R.id.rvt).getVisibility());
        // After the panel toggle, 10 m/s shows as 22.0 in the mph field. The highest then reads
        // 22.0 Mph, not the earlier 72 km/h converted (about 44.7).
        drive(10);
        assertEquals("22.0", text(digital, R.id.speedmile));
        assertEquals("22.0   Mph", text(digital, R.id.max));
        screen.pause().stop().destroy();
    }

    @Test
    public void theSwitchIsRememberedAndBothShareOneOdometer() {
        ActivityController<speedanolog> analog = Readings.open(R.id.speed, speedanolog.class);
        drive(10);
        analog.pause();
        // The stored distance is expected to grow by 10 m when updateDistance runs after pause.
        float metres = odometer.getFloat("m", 0) + 10;
        analog.get().updateDistance();
        assertEquals(metres, odometer.getFloat("m", -1), 0.001);
        // The odometer text shows kilometres to two decimals: metres are divided by 10, rounded,
        // then divided by 100, so 1234 m reads " 1.23 Km ".
        String shown = " " + Math.round(metres / 10) / 100f + " Km ";
        assertEquals(shown, text(analog.get(), R.id.kilometer));

        analog.get().findViewById(R.id.chtodigi).performClick();
        assertEquals(2, choice.getInt("name", 0));
        // Switching to digital stores 2 under "name", starts typspeed and finishes the analog
        // screen.
        Intent digitalIntent = shadowOf(analog.get()).getNextStartedActivity();
        assertEquals(typspeed.class.getName(), digitalIntent.getComponent().getClassName());
        assertTrue(analog.get().isFinishing());
        analog.stop().destroy();

        ActivityController<typspeed> digital = Robolectric.buildActivity(typspeed.class, digitalIntent).setup();
        // The digital screen, built from that same intent, shows the same odometer value.
        assertEquals(shown, text(digital.get(), R.id.kilometer));
        digital.get().findViewById(R.id.mrset).performClick();
        // The reset button zeroes both the text and the stored metres.
        assertEquals(" 000 Km ", text(digital.get(), R.id.kilometer));
        assertEquals(0, odometer.getFloat("m", -1), 0);
        digital.get().findViewById(R.id.chtoano).performClick();
        assertEquals(1, choice.getInt("name", 0));
        assertEquals(speedanolog.class.getName(), shadowOf(digital.get()).getNextStartedActivity().getComponent().getClassName());
        digital.pause().stop().destroy();
    }
}
