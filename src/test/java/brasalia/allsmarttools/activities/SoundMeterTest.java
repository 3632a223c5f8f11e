/*
 * Checks the decibel screens against a simulated microphone. setUp installs an AudioRecord source
 * whose samples come from the shared amplitude field. Each test opens a screen, changes that
 * field, and then polls the main looper until the shown level or toast catches up. The screen's
 * recording thread reads amplitude while the test thread writes it, which is why the field is
 * volatile. Each test ends by driving its controller through pause, stop and destroy.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class SoundMeterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Amplitude of the square wave the microphone hears; negative makes reads fail. */
    private volatile int amplitude;

    @Before
    public void setUp() {
        AppState.reset(Alltools.class);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Parking 1 ms per read keeps the reading thread from spinning through buffers as
                // fast as it can.
                LockSupport.parkNanos(1_000_000);
                if (amplitude < 0) {
                    return -1;
                }
                // Samples alternate +amplitude and -amplitude, so every sample has the same
                // magnitude and both the peak and the RMS of a buffer equal the amplitude.
                // 20·log10(10000) = 80 and 20·log10(100) = 40, the levels the tests expect.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                return size;
            }
        });
    }

    /** Plays a square wave until the level text shows the expected value (bounded wait). */
    private void play(int level, Activity screen, String expected) throws InterruptedException {
        amplitude = level;
        TextView now = screen.findViewById(R.id.dbnow);
        // Readings arrive from another thread, so one idle is not enough. Each pass runs pending
        // main-looper work and then sleeps 5 ms, for at most 5 s, and then the assertion reports
        // whatever is shown.
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(now.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(expected, now.getText().toString());
    }

    private static String max(Activity screen) {
        return ((TextView) screen.findViewById(R.id.dbmax)).getText().toString();
    }

    @Test
    public void deciultraGaugeRisesWithLoudSound() throws Exception {
        ActivityController<deciultra> controller = Readings.open(R.id.decibels, deciultra.class);
        deciultra screen = controller.get();
        play(10000, screen, "80 dB");
        play(100, screen, "40 dB");
        // The maximum keeps the earlier 80 dB after the level drops to 40 dB.
        assertEquals("80 dB", max(screen));
        int[] bars = {R.id.la, R.id.lb, R.id.lc, R.id.ld, R.id.le, R.id.lf, R.id.lg, R.id.lh, R.id.li,
                R.id.lm, R.id.ln, R.id.lo, R.id.lp, R.id.lq, R.id.lr, R.id.ls, R.id.lt};
        int lit = 0;
        for (int bar : bars) {
            lit += screen.findViewById(bar).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Nine of the seventeen bars are expected lit at the final 40 dB reading.
        assertEquals(9, lit);
        controller.pause().stop().destroy();
    }

    @Test
    public void decibelsNeedleRisesWithLoudSound() throws Exception {
        // Stored before the screen opens, so the value is already in place when the screen is
        // created.
        app.getSharedPreferences("decibel", Context.MODE_PRIVATE).edit().putInt("abcd", 2).commit();
        ActivityController<decibels> controller = Readings.open(R.id.decibels, decibels.class);
        decibels screen = controller.get();
        View needle = screen.findViewById(R.id.dbneedle);
        play(100, screen, "40 dB");
        // 40 dB puts the needle at 80° and 80 dB puts it at 160°, two degrees per decibel in both
        // readings.
        assertEquals(80f, MetalAnalogTest.needleAngle(needle), 0.01f);
        play(10000, screen, "80 dB");
        assertEquals(160f, MetalAnalogTest.needleAngle(needle), 0.01f);
        assertEquals("80 dB", max(screen));
        controller.pause().stop().destroy();
    }

    @Test
    public void lostMicrophoneShowsMicIsUsed() throws Exception {
        // With a negative amplitude every read returns -1 from the start, and the test waits up to
        // 5 s for the micisused toast.
        amplitude = -1;
        ActivityController<deciultra> controller = Readings.open(R.id.decibels, deciultra.class);
        long end = System.currentTimeMillis() + 5000;
        String busy = app.getString(R.string.micisused);
        while (!busy.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(busy, ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
