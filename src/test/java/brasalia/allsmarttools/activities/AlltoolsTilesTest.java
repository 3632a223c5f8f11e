/*
 * Checks the tool grid's tiles against the hardware Robolectric reports, and holds the helpers the
 * other grid tests import. enabledTilesWith clears sensors and turns every feature off but one. It
 * launches the grid through agree and collects the enabled badged tiles, checking each badge
 * against its tile. The routing tests grant permissions, add hardware and tap each tile through
 * tap, which reopens the click gate every time, then compare the started screen's simple name.
 * flipVariants then writes the preferences that send five tiles to another tool, on the same grid.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AlltoolsTilesTest {
    /** The 24 tiles with a "not available" badge, each followed by its badge. */
    private static final int[] BADGED = {R.id.campass, R.id.notocampass, R.id.level, R.id.notolevel, R.id.metal,
            R.id.notometal, R.id.temp, R.id.nototemp, R.id.light, R.id.notolight, R.id.pressure, R.id.notopressure,
            R.id.length, R.id.notolength, R.id.humidity, R.id.notohumidity, R.id.protractor, R.id.notoprotractor,
            R.id.emf, R.id.notoemf, R.id.heart, R.id.notoheart, R.id.gmeter, R.id.notogmeter, R.id.speed,
            R.id.notospeed, R.id.altitude, R.id.notoaltitude, R.id.latlong, R.id.notolatlong, R.id.rpm, R.id.notorpm,
            R.id.calories, R.id.notocalories, R.id.distance, R.id.notodistance, R.id.vibrometer, R.id.notovibro,
            R.id.radgun, R.id.notokmph, R.id.walkitalkie, R.id.notowalki, R.id.musicgroup, R.id.notomusic, R.id.cctv,
            R.id.notocctv, R.id.wicalls, R.id.notowicalls};
    /**
     * Set on or off explicitly for each launch, so no feature keeps a value from an earlier row.
     */
    private static final String[] ALL_FEATURES = {PackageManager.FEATURE_LOCATION_GPS,
            PackageManager.FEATURE_LOCATION_NETWORK, PackageManager.FEATURE_TELEPHONY,
            PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_WIFI_DIRECT};
    /**
     * Sensor types added for the all-hardware routing test.
     */
    private static final int[] ALL_SENSORS = {Sensor.TYPE_ORIENTATION, Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PRESSURE,
            Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_PROXIMITY, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_HEART_RATE};

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /** The grid as the user reaches it: agree, Start, then Alltools with the intent agree gave. */
    static ActivityController<Alltools> launch() {
        // Going through agree gives the grid the same intent the real path gives it. agree is torn
        // down before the grid is built.
        ActivityController<agree> start = Robolectric.buildActivity(agree.class).setup();
        start.get().findViewById(R.id.start).performClick();
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop().destroy();
        return Robolectric.buildActivity(Alltools.class, intent).setup();
    }

    /** Taps an enabled tile with the click gate open and names the screen it starts (null: none). */
    static String tap(Activity grid, int tile) {
        // Zeroing the counter before each tap keeps the click gate from swallowing taps. Without
        // it, a run of tiles like the routing tables would stop opening screens after the gate's
        // limit.
        Alltools.clickCount = 0;
        // A disabled tile would ignore the click, so this fails at once instead of returning null.
        assertTrue(grid.findViewById(tile).isEnabled());
        grid.findViewById(tile).performClick();
        return started(grid);
    }

    /** The simple class name of the screen started last, or the action of a started intent with no class. */
    static String started(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each started intent is reported
        // once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            // Settings intents carry only an action, so the action is returned, and null means
            // nothing was started.
            return next == null ? null : next.getAction();
        }
        // The greedy pattern drops everything up to the last dot:
        // brasalia.allsmarttools.activities.torch becomes torch.
        return next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Adds one sensor of the given type to the shadow sensor manager. enabledTilesWith clears
     * these with ShadowSensorManager.reset.
     */
    static void sensor(int type) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    static void feature(String name, boolean present) {
        shadowOf(app().getPackageManager()).setSystemFeature(name, present);
    }

    /**
     * Grants camera, audio, location, body-sensor and storage permissions, so no permission
     * request holds back a tile's screen.
     */
    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BODY_SENSORS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * commit writes before returning, so the value is in place before the next launch or tap reads
     * it.
     */
    static void pref(String file, String key, int value) {
        app().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** Launches the grid with only the given sensor type or feature (or nothing) and names its enabled badged tiles,
     * checking that each badge shows exactly when its tile is disabled. */
    private static Set<Integer> enabledTilesWith(Object hardware) {
        // Sensors added for an earlier row would otherwise still be present in this one.
        ShadowSensorManager.reset();
        for (String feature : ALL_FEATURES) {
            // Every feature is set, true only for the one named. An Integer or null leaves all of
            // them off.
            feature(feature, feature.equals(hardware));
        }
        if (hardware instanceof Integer) {
            sensor((Integer) hardware);
        }
        ActivityController<Alltools> grid = launch();
        Set<Integer> enabled = new TreeSet<>();
        // BADGED holds tile and badge in pairs, hence the step of two.
        for (int i = 0; i < BADGED.length; i += 2) {
            boolean on = grid.get().findViewById(BADGED[i]).isEnabled();
            // A disabled tile must show its badge (VISIBLE) and an enabled one must hide it
            // (INVISIBLE).
            assertEquals(on ? View.INVISIBLE : View.VISIBLE, grid.get().findViewById(BADGED[i + 1]).getVisibility());
            if (on) {
                enabled.add(BADGED[i]);
            }
        }
        grid.pause().stop().destroy();
        return enabled;
    }

    @Test
    public void eachTileIsEnabledOnlyByTheHardwareItNeeds() {
        // Hardware item (sensor type or feature name), then the badged tiles it alone enables besides temp and
        // protractor (both always enabled: temp falls back to the battery, protractor by default to the camera).
        Object[][] table = {
                {null},
                {Sensor.TYPE_ORIENTATION, R.id.campass},
                {Sensor.TYPE_GRAVITY, R.id.level},
                {Sensor.TYPE_ACCELEROMETER, R.id.level, R.id.length, R.id.gmeter, R.id.calories, R.id.distance,
                        R.id.vibrometer, R.id.radgun},
                {Sensor.TYPE_LIGHT, R.id.light},
                {Sensor.TYPE_MAGNETIC_FIELD, R.id.metal, R.id.emf},
                {Sensor.TYPE_AMBIENT_TEMPERATURE},
                {Sensor.TYPE_PRESSURE, R.id.pressure},
                {Sensor.TYPE_RELATIVE_HUMIDITY, R.id.humidity},
                {Sensor.TYPE_PROXIMITY, R.id.rpm},
                {Sensor.TYPE_STEP_DETECTOR, R.id.calories},
                {Sensor.TYPE_HEART_RATE, R.id.heart},
                {PackageManager.FEATURE_CAMERA_FLASH, R.id.heart},
                {PackageManager.FEATURE_TELEPHONY, R.id.metal},
                {PackageManager.FEATURE_LOCATION_GPS, R.id.campass, R.id.speed, R.id.altitude, R.id.latlong},
                {PackageManager.FEATURE_LOCATION_NETWORK, R.id.latlong},
                {PackageManager.FEATURE_WIFI_DIRECT, R.id.walkitalkie, R.id.musicgroup, R.id.cctv, R.id.wicalls},
        };
        // temp and protractor are expected in every row, and row[0] labels the failure. The
        // accelerometer row, for example, expects temp, protractor and seven more tiles.
        for (Object[] row : table) {
            Set<Integer> expected = new TreeSet<>(Arrays.asList(R.id.temp, R.id.protractor));
            for (int i = 1; i < row.length; i++) {
                expected.add((Integer) row[i]);
            }
            assertEquals(String.valueOf(row[0]), expected, enabledTilesWith(row[0]));
        }
        pref("protractor", "abcde", 2); // the sensor protractor needs gravity or an accelerometer
        // With protractor on variant 2 and no hardware at all, only temp stays enabled.
        assertEquals(Collections.singleton(R.id.temp), enabledTilesWith(null));
    }

    @Test
    public void withIneedOtherThanOneNoBadgeShows() {
        // Any ineed other than 1 should hide every badge; only 2 is tried here.
        pref("buttons", "ineed", 2);
        ActivityController<Alltools> grid = launch();
        for (int i = 1; i < BADGED.length; i += 2) {
            assertEquals(View.INVISIBLE, grid.get().findViewById(BADGED[i]).getVisibility());
        }
        grid.pause().stop().destroy();
    }

    @Test
    public void withAllHardwareEachTileOpensItsToolAndTheVariantPreferencesSwitchIt() {
        grantAll();
        for (String feature : ALL_FEATURES) {
            feature(feature, true);
        }
        for (int type : ALL_SENSORS) {
            sensor(type);
        }
        // Every feature and sensor is present, so each tile is expected to open its first-choice
        // tool. Some screen names differ from the tile id, for example watch opens stopwatch and
        // temp opens typetemp.
        ActivityController<Alltools> grid = launch();
        assertRoutes(grid.get(), new Object[][]{
                {R.id.torch, "torch"}, {R.id.campass, "campass"}, {R.id.clipboard, "clipboard"},
                {R.id.mirror, "mirror"}, {R.id.watch, "stopwatch"}, {R.id.level, "level"},
                {R.id.converter, "converter"}, {R.id.metal, "metalanalog"}, {R.id.recorder, "recorder"},
                {R.id.light, "light"}, {R.id.temp, "typetemp"}, {R.id.pressure, "typressure"},
                {R.id.length, "typlength"}, {R.id.speed, "speedanolog"}, {R.id.humidity, "typhumid"},
                {R.id.protractor, "smartpro"}, {R.id.decibels, "deciultra"}, {R.id.altitude, "altitude"},
                {R.id.emf, "emf"}, {R.id.camera, "camera"}, {R.id.heart, "heart"}, {R.id.gmeter, "gmeter"},
                {R.id.latlong, "latlong"}, {R.id.ruler, "ruler"}, {R.id.counter, "counter"},
                {R.id.scribler, "scribler"}, {R.id.colordet, "colordetect"}, {R.id.rpm, "rpm"},
                {R.id.calories, "calorie"}, {R.id.distance, "typlengthaccel"}, {R.id.vibrometer, "vibrometer"},
                {R.id.mike, "voicemike"}, {R.id.magnifi, "magnifi"}, {R.id.battinfo, "battinfo"},
                {R.id.netspeed, "wifispeed"}, {R.id.radgun, "radgun"}, {R.id.barcode, "barcode"},
                {R.id.txtrecog, "txtrecog"}, {R.id.walkitalkie, "walkihome"}, {R.id.musicgroup, "musichome"},
                {R.id.cctv, "cctvhome"}, {R.id.wicalls, "vcallhelp"}});
        // The grid is not relaunched, so the new preferences take effect on the very next taps.
        flipVariants();
        assertRoutes(grid.get(), new Object[][]{{R.id.speed, "typspeed"}, {R.id.metal, "metal"},
                {R.id.decibels, "decibels"}, {R.id.protractor, "protractor"}, {R.id.calories, "caloriegraphaccel"}});
        grid.pause().stop().destroy();
    }

    @Test
    public void withoutTheBestSensorEachTileOpensItsFallback() {
        // Only GPS, telephony, flash and an accelerometer are present, so each listed tile is
        // expected to open the tool that works with them.
        grantAll();
        feature(PackageManager.FEATURE_LOCATION_GPS, true);
        feature(PackageManager.FEATURE_TELEPHONY, true);
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
        sensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<Alltools> grid = launch();
        assertRoutes(grid.get(), new Object[][]{{R.id.campass, "gpscampass"}, {R.id.level, "levelaccel"},
                {R.id.metal, "metalnet"}, {R.id.temp, "battemp"}, {R.id.heart, "heartcam"},
                {R.id.calories, "calorieaccel"}});
        flipVariants();
        assertRoutes(grid.get(), new Object[][]{{R.id.protractor, "protaccel"}, {R.id.calories, "caloriegraph"}});
        grid.pause().stop().destroy();
    }

    /**
     * Writes the five preferences that choose each tile's other variant: speed, metal, decibels,
     * protractor and calories.
     */
    private static void flipVariants() {
        pref("speepref", "name", 2);
        pref("metal", "abc", 1);
        pref("decibel", "abcd", 2);
        pref("protractor", "abcde", 2);
        pref("buttons", "caloshare", 1);
    }

    /**
     * Each route is a tile id followed by the simple screen name that started must return for it.
     */
    private static void assertRoutes(Activity grid, Object[][] routes) {
        for (Object[] route : routes) {
            assertEquals(route[1], tap(grid, (Integer) route[0]));
        }
    }
}
