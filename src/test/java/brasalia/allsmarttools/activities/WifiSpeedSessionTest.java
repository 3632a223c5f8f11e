/*
 * Checks the network speed screen's session maximum: a value left in Alltools.sessionMaxMbps
 * beforehand does not carry into a newly opened screen, and the maximum label switches unit with
 * the wheel just as the current reading does.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class WifiSpeedSessionTest {
    @Before
    public void resetGate() {
        AppState.reset(Alltools.class);
    }

    @Test
    public void sessionMaximumStartsAfreshAndFollowsTheWheelUnit() {
        // A stale 99 is set before opening; the label then shows the fresh 45.0 instead.
        Alltools.sessionMaxMbps = 99f;
        ActivityController<wifispeed> controller = Readings.open(R.id.netspeed, wifispeed.class);
        wifispeed screen = controller.get();
        TextView max = screen.findViewById(R.id.max);
        screen.updateGauge();
        assertEquals("45.0 Mbps", max.getText().toString());

        // Runs pending main-looper work before the wheel is touched.
        shadowOf(Looper.getMainLooper()).idle();
        View wheel = screen.findViewById(R.id.wheel);
        long t = SystemClock.uptimeMillis();
        // A press near the bottom centre followed by a move selects Kbps, in which the 45.0 Mbps
        // maximum reads 45000.0.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f,
                wheel.getHeight() - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f,
                wheel.getHeight() - 1, 0));
        screen.updateGauge();
        assertEquals("45000.0 Kbps", max.getText().toString());
        controller.pause().stop().destroy();
    }
}
