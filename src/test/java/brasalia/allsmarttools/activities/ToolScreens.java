package brasalia.allsmarttools.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

/** Opens a tool as its Alltools tile does, feeds it sensor and GPS readings, and reads what it shows. */
final class ToolScreens {
    private ToolScreens() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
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
