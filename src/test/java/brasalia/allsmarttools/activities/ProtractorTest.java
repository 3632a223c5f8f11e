/*
 * Tests the protractor screens that the grid tile opens once the analog variant is chosen. Each
 * test adds either a gravity sensor or an accelerometer, opens the screen through the tile and
 * feeds it three readings. It then checks the shown angle, the needle rotation and which marker
 * label is visible for each reading. Both tests end in switchesToCamera, which needs open to have
 * run first because it uses the stored controller and screen.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.Readings.angle;
import static brasalia.allsmarttools.activities.Readings.send;
import static brasalia.allsmarttools.activities.Readings.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class ProtractorTest {
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    /**
     * Runs before each test: resets app state, then commits 2 under "abcde" so the tile opens a
     * sensor screen rather than smartpro. commit is synchronous, so the value is stored before any
     * tile is tapped.
     */
    @Before
    public void analogChosen() {
        AppState.reset(Alltools.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("protractor", Context.MODE_PRIVATE)
                .edit().putInt("abcde", 2).commit();
    }

    @Test
    public void gravityGivesTheAngleAndCameraNeedsPermissionFirst() {
        // With a gravity sensor present, the tile is expected to open protractor.
        Sensor gravity = add(Sensor.TYPE_GRAVITY);
        open(protractor.class, gravity);

        // Camera permission is not granted yet, so this first click must only request CAMERA and
        // leave the screen open.
        screen.findViewById(R.id.chtodis).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertFalse(screen.isFinishing());
        switchesToCamera();
    }

    @Test
    public void accelerometerGivesTheAngleAndSwitchStoresCamera() {
        // With only an accelerometer, the same tile opens protaccel instead.
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        open(protaccel.class, accel);
        switchesToCamera();
    }

    /**
     * Stores the controller and screen in the fields that switchesToCamera later uses.
     */
    private void open(Class<? extends Activity> expected, Sensor sensor) {
        controller = Readings.open(R.id.protractor, expected);
        screen = controller.get();
        TextView angle = screen.findViewById(R.id.tempinc);
        View needle = screen.findViewById(R.id.proneedle);
        // Worked readings: (0.2, 9.8, 0) shows "92.0" with the needle at 268, and (5, 8.4, 0)
        // shows "132.0" with the needle at 228. In both cases the needle sits at 360 minus the
        // shown angle.
        send(sensor, 0.2f, 9.8f, 0);
        assertEquals("92.0", angle.getText().toString());
        assertEquals(268, angle(needle), 0.01);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ninty).getVisibility());
        // Tilting to (-5, 8.4, 0) gives 48.0, which swaps the visible marker from ninty to
        // onethirty.
        send(sensor, -5f, 8.4f, 0);
        assertEquals("48.0", angle.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.onethirty).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ninty).getVisibility());
        send(sensor, 5f, 8.4f, 0);
        assertEquals("132.0", angle.getText().toString());
        assertEquals(228, angle(needle), 0.01);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sixty).getVisibility());
    }

    /**
     * With the permission granted, the same button starts smartpro and finishes this screen.
     */
    private void switchesToCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.chtodis).performClick();
        assertEquals(smartpro.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The screen is destroyed before tapping the tile on a fresh grid. Getting smartpro there
        // proves the switch was stored, not only acted on.
        controller.pause().stop().destroy();
        assertEquals(smartpro.class.getName(), tap(R.id.protractor).getComponent().getClassName());
    }
}
