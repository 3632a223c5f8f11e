/*
 * Tests latlong against a shadow GPS provider, and the path from a silent campass through
 * gpscompermis to gpscampass. setUp resets state and reports the GPS feature as present. Each test
 * sets the permission and the provider state before the screen opens, because the screens are
 * expected to check them while starting. Fixes are injected through the shadow LocationManager and
 * reach listeners once the main looper is idled.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class LocationToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shadowed service lets tests switch the GPS provider on or off and inject fixes.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        AppState.reset(Alltools.class);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    }

    /**
     * Reads a view's text as a String from the latlong screen.
     */
    private static String text(ActivityController<latlong> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void latlongWaitsForGpsThenShowsEachFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<latlong> screen = Readings.open(R.id.latlong, latlong.class);
        assertEquals(app.getString(R.string.waitfogp), text(screen, R.id.plsgps));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        // Time and elapsed realtime are set to now, so the fix carries current timestamps like one
        // from a real provider.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // Listeners receive the simulated fix through the main looper, so nothing changes on
        // screen until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", text(screen, R.id.plsgps));
        // Coordinates are shown with six decimals and a degree sign, so -33.8688 becomes
        // -33.868800°.
        assertEquals("-33.868800°", text(screen, R.id.latitude));
        assertEquals("151.209300°", text(screen, R.id.longitude));
        screen.pause().stop().destroy();
    }

    @Test
    public void latlongOffersLocationSettingsWhenGpsIsOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<latlong> screen = Readings.open(R.id.latlong, latlong.class);
        // With GPS off, opening latlong shows both a dialog and a toast. The dialog's positive
        // button must open the location-source settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.turnlocon), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.turngpson), ShadowToast.getTextOfLatestToast());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.pause().stop().destroy();
    }

    @Test
    public void campassWithoutReadingsAsksPermissionThenOpensGpsCompass() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<campass> compass = Readings.open(R.id.campass, campass.class);
        // Three ticks with no orientation reading send campass on to gpscompermis.
        for (int tick = 0; tick < 3; tick++) {
            compass.get().tick();
        }
        Intent next = shadowOf(compass.get()).getNextStartedActivity();
        assertEquals(gpscompermis.class.getName(), next.getComponent().getClassName());
        compass.pause().stop().destroy();

        ActivityController<gpscompermis> screen = Robolectric.buildActivity(gpscompermis.class, next).setup();
        // gpscompermis asks for fine and then coarse location as soon as it is set up.
        assertArrayEquals(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        // The permission is granted outside the activity, and then a pause and resume follow. On
        // resume with fine location held, the screen is expected to start gpscampass and finish.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.pause().resume();
        assertEquals(gpscampass.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
