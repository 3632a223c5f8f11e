/*
 * Checks the sensor meter screens through the MeterScreens base, which opens a screen from a
 * resource id and a class and reads its labels and visibility; Readings.add registers a fake
 * sensor, send delivers a value and drag moves a unit dial. The barometer and hygrometer tests
 * follow a reading through formatting, unit switching and the kept highs. The battery tests feed
 * sticky ACTION_BATTERY_CHANGED intents that the battery screen reads.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.Readings.drag;
import static brasalia.allsmarttools.activities.Readings.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends MeterScreens {
    @Test
    public void barometerShowsPressureInTheDialledUnitAndKeepsHighs() {
        Sensor barometer = add(Sensor.TYPE_PRESSURE);
        typressure meter = open(R.id.pressure, typressure.class);
        // Steps the gauge animation before the first reading; the hygrometer test shows that a
        // meter displays its loading text until it has been stepped.
        for (int i = 0; i < 37; i++) {
            meter.animateLevel();
        }
        // A reading of 1013.25 hPa shows rounded to one decimal, as 1013.3.
        send(barometer, 1013.25f);
        assertEquals("1013.3", text(R.id.emfind));
        assertEquals("hPa", text(R.id.vperm));
        assertEquals(View.VISIBLE, shown(R.id.lm));
        assertEquals(View.INVISIBLE, shown(R.id.ln));
        // A lower reading changes the current value but keeps 1013.3 as both the shown maximum and
        // the stored record.
        send(barometer, 990f);
        assertEquals("990.0", text(R.id.emfind));
        assertEquals("1013.3", text(R.id.max));
        assertEquals("1013.3 hPa", text(R.id.altime));
        assertEquals(View.INVISIBLE, shown(R.id.lm));

        View dial = screen.findViewById(R.id.presgreen);
        // Dragging to the right edge at mid-height selects KN/m^2, in which a value is a tenth of
        // its hPa figure: 1013.25 becomes 101.33, and the record is converted the same way.
        drag(dial, dial.getWidth(), dial.getHeight() / 2f);
        send(barometer, 1013.25f);
        assertEquals("101.33", text(R.id.emfind));
        assertEquals("101.33 KN/m^2", text(R.id.altime));
        // The left edge selects the Cm unit, in which 1013.25 hPa reads 75.99.
        drag(dial, 0, dial.getHeight() / 2f);
        send(barometer, 1013.25f);
        assertEquals("75.99", text(R.id.emfind));
        assertEquals("Cm", text(R.id.vperm));
        // The stored high stays in hPa, 1013.3, whatever unit is dialled.
        assertEquals(1013.3f, screen.getSharedPreferences("ateumax", Context.MODE_PRIVATE).getFloat("presh", 0), 0.001);
    }

    @Test
    public void hygrometerShowsHumidityAndGauge() {
        Sensor hygrometer = add(Sensor.TYPE_RELATIVE_HUMIDITY);
        typhumid meter = open(R.id.humidity, typhumid.class);
        send(hygrometer, 45.6f);
        // Before the animation has been stepped, the label shows the loading text rather than the
        // value.
        assertEquals(screen.getString(R.string.load), text(R.id.tempinc));
        for (int i = 0; i < 37; i++) {
            meter.updateAnimation();
        }
        send(hygrometer, 44.6f);
        assertEquals("44.6", text(R.id.tempinc));
        assertEquals(View.VISIBLE, shown(R.id.li));
        assertEquals(View.INVISIBLE, shown(R.id.lm));
        send(hygrometer, 30.2f);
        assertEquals("30.2", text(R.id.tempinc));
        // The maximum label keeps 44.6, with trailing spaces, after the value falls to 30.2.
        assertEquals("44.6    ", text(R.id.max));
        assertEquals(View.VISIBLE, shown(R.id.lg));
        assertEquals(View.INVISIBLE, shown(R.id.lh));
    }

    @Test
    public void batteryInfoShowsTheStickyBatteryStateAndVoltsGivenAsVolts() {
        Context app = RuntimeEnvironment.getApplication();
        // Temperature 312 reads 31.2 °c, voltage 3850 reads 3.85 volts, plugged 1 shows as
        // charging, and a charge counter of 3000000 reads 3000 mAh.
        app.sendStickyBroadcast(battery(1, 80, 3850).putExtra("technology", "Li-ion"));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000000);
        battinfo info = open(R.id.battinfo, battinfo.class);
        assertEquals("31.2 °c", text(R.id.temp));
        assertEquals(screen.getString(R.string.yes), text(R.id.charge));
        assertEquals("80 %", text(R.id.percent));
        assertEquals("3.85 volts", text(R.id.volts));
        assertEquals("Li-ion", text(R.id.tech));
        assertEquals("3000 mAh", text(R.id.capacity));

        // A voltage of 4 is shown as 4.0 volts rather than scaled down like 3850; plugged 0 shows
        // no.
        app.sendStickyBroadcast(battery(0, 79, 4));
        // Registering the receiver again picks up the newest sticky broadcast.
        info.registerBatteryReceiver();
        assertEquals(screen.getString(R.string.no), text(R.id.charge));
        assertEquals("79 %", text(R.id.percent));
        assertEquals("4.0 volts", text(R.id.volts));
    }

    @Test
    public void batteryInfoKeepsRefreshingAfterAPause() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery(1, 80, 3850));
        open(R.id.battinfo, battinfo.class);
        // The new broadcast is sent after a pause and resume, so 60 % shows only if refreshing
        // continues after the resume.
        controller.pause().resume();
        app.sendStickyBroadcast(battery(0, 60, 3700));
        // Waits in real time and then runs pending main-looper work, so that the screen's next
        // refresh can read the new broadcast.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60 %", text(R.id.percent));
    }

    /**
     * Builds the battery intent for every battery test; the temperature is fixed at 312.
     */
    private static Intent battery(int plugged, int level, int voltage) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312)
                .putExtra("plugged", plugged).putExtra("level", level).putExtra("voltage", voltage);
    }
}
