package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

/** Opens a tool as its Alltools tile does, feeds it sensor and GPS readings, and reads what it shows. */
final class ToolScreens {
    private ToolScreens() {
    }

    /** Taps the tile on the tool grid, checks it starts {@code screen} and opens that screen with the intent given. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, int tile) {
        ActivityController<Alltools> grid = Robolectric.buildActivity(Alltools.class).setup();
        grid.get().findViewById(tile).performClick();
        Intent started = null;
        for (Intent next; (next = shadowOf(grid.get()).getNextStartedActivity()) != null; ) {
            if (started == null && next.getComponent() != null) {
                started = next;
            }
        }
        grid.pause().stop().destroy();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float... values) {
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** A phone with GPS whose location permission is granted, the GPS switched on or off. */
    static void gps(boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A GPS fix at this latitude, stamped now. */
    static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Delivers the fix, then lets the clock pass the screens' longest minimum interval between fixes (1 s). */
    static void deliver(Location fix) {
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** How many of the 17 gauge bars la..lt (no lj, lk) are shown. */
    static int bars(Activity screen) {
        int shown = 0;
        for (int id : new int[]{R.id.la, R.id.lb, R.id.lc, R.id.ld, R.id.le, R.id.lf, R.id.lg, R.id.lh, R.id.li,
                R.id.lm, R.id.ln, R.id.lo, R.id.lp, R.id.lq, R.id.lr, R.id.ls, R.id.lt}) {
            shown += screen.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** {from, to} degrees of the RotateAnimation last started on the view. */
    static float[] turn(View view) {
        return new float[]{ReflectionHelpers.getField(view.getAnimation(), "mFromDegrees"),
                ReflectionHelpers.getField(view.getAnimation(), "mToDegrees")};
    }
}
