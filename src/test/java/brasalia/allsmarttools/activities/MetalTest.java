/*
 * Tests of the digital metal screen and of the signal-strength detector metalnet. openDigital
 * stores 1 under "abc" in the "metal" preferences, which is the value the analog screen's change
 * button writes, then registers a magnetometer and opens the screen from its tile. read sends a
 * reading, runs the screen's elv step directly and checks the message line. The detector test
 * turns on the telephony feature and drives signalUpdate with GSM signal strengths built by gsm.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.Readings.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MetalTest {
    /**
     * The same preferences file the change button writes; the test reads it back to see the stored
     * mode.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("metal", Context.MODE_PRIVATE);
    private ActivityController<metal> controller;
    private metal screen;

    @Before
    public void reset() {
        // Clears state held for Alltools and SignalStrengthListener, so each test starts fresh.
        AppState.reset(Alltools.class, SignalStrengthListener.class);
    }

    private Sensor openDigital() {
        // commit writes synchronously, so the value is in place before the tile is tapped.
        prefs.edit().putInt("abc", 1).commit();
        Sensor magnet = add(Sensor.TYPE_MAGNETIC_FIELD);
        controller = Readings.open(R.id.metal, metal.class);
        screen = controller.get();
        return magnet;
    }

    private TextView text(int id) {
        return screen.findViewById(id);
    }

    private void read(Sensor magnet, float x, float y, float z, String expected) {
        send(magnet, x, y, z);
        // elv is called by hand so that the evaluation happens right after each reading, not on a
        // timer.
        screen.elv();
        assertEquals(expected, text(R.id.emp).getText().toString());
    }

    @Test
    public void detectsMetalAutomaticallyAndByCalibrationThenChangesToAnalog() {
        Sensor magnet = openDigital();
        String normal = screen.getString(R.string.normemf);
        String metal = screen.getString(R.string.metpress);
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);

        // Before any detection mode is picked, the reading shows as plain text: 40.0 for this
        // reading.
        send(magnet, 40, -40, 40);
        assertEquals("40.0", text(R.id.emfind).getText().toString());
        // Automatic mode takes the readings that follow as its reference.
        screen.findViewById(R.id.automat).performClick();
        // A reading close to the reference shows the normal message in green, 0xff06ba00.
        read(magnet, 41, 40, 39, normal);
        assertEquals(0xff06ba00, text(R.id.emp).getCurrentTextColor());
        // A jump to 60 on each axis shows the metal message in red and vibrates for 20 ms.
        read(magnet, 60, 60, 60, metal);
        assertEquals(Color.RED, text(R.id.emp).getCurrentTextColor());
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        // A drop well below the reference is reported as metal too, not only a rise.
        read(magnet, 20, 20, 20, metal);
        read(magnet, 40, 40, 40, normal);
        // The highest value seen, 60.0, is shown with three leading spaces.
        assertEquals("   60.0", text(R.id.max).getText().toString());

        // Reset brings back the unit label and shows the calibrate button.
        screen.findViewById(R.id.reset).performClick();
        assertEquals("micro Teslas", text(R.id.emp).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calibrate).getVisibility());
        // The reading sent just before calibrate is pressed becomes the new baseline: 30 on each
        // axis.
        send(magnet, 30, 30, 30);
        screen.findViewById(R.id.calibrate).performClick();
        read(magnet, 30, 30, 30, normal);
        read(magnet, 60, 60, 60, metal);

        // Change stores 2 as the mode, starts the analog screen and finishes this one.
        screen.findViewById(R.id.change).performClick();
        assertEquals(2, prefs.getInt("abc", 0));
        assertEquals(metalanalog.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void silentMagnetometerHandsOverToTheSignalDetector() {
        openDigital();
        screen.FF();
        screen.FF();
        // Two silent checks start nothing; the third hands over to the signal detector.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.FF();
        assertEquals(metalnet.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void signalDetectorAlertsWhenThePhoneSignalMoves() {
        // The detector is opened with the telephony feature turned on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityController<metalnet> net = Readings.open(R.id.metal, metalnet.class);
        metalnet detector = net.get();
        TelephonyManager phone = detector.getSystemService(TelephonyManager.class);
        TextView indication = detector.findViewById(R.id.indication);

        shadowOf(phone).setSignalStrength(gsm(-73));
        // Six updates at -73 dBm give the detector a steady level.
        for (int i = 0; i < 6; i++) {
            detector.signalUpdate();
        }
        assertEquals(detector.getString(R.string.nomet), indication.getText().toString());
        // A 10 dBm rise to -63 shows the metal message with the red marker and hides the green
        // one.
        shadowOf(phone).setSignalStrength(gsm(-63));
        detector.signalUpdate();
        assertEquals(detector.getString(R.string.metpress), indication.getText().toString());
        assertEquals(View.VISIBLE, detector.findViewById(R.id.redyes).getVisibility());
        assertEquals(View.INVISIBLE, detector.findViewById(R.id.greenno).getVisibility());
        // Returning to -73 dBm clears the alert again.
        shadowOf(phone).setSignalStrength(gsm(-73));
        detector.signalUpdate();
        assertEquals(detector.getString(R.string.nomet), indication.getText().toString());
        assertEquals(View.VISIBLE, detector.findViewById(R.id.greenno).getVisibility());
        net.pause().stop().destroy();
    }

    /**
     * Builds a SignalStrength whose only cell is a GSM cell with the given RSSI in dBm.
     */
    private static SignalStrength gsm(int rssi) {
        CellSignalStrength cell = CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build();
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(cell)).build();
    }
}
