/*
 * Tests the ruler, stopwatch and torch screens. The ruler and stopwatch are opened the way a user
 * reaches them, from agree's Start button through the grid tile; the torch screen is built
 * directly. Robolectric's main looper and system clock are driven by hand so posted layout and
 * timer work runs only when the test allows it.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class SimpleToolsTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /** Starts the app at agree, taps Start, then taps a tile of the tool grid; returns the intent the tile started. */
    static Intent startedByTile(int tileId) {
        ActivityController<agree> start = Robolectric.buildActivity(agree.class).setup();
        start.get().findViewById(R.id.start).performClick();
        ActivityController<Alltools> grid =
                Robolectric.buildActivity(Alltools.class, shadowOf(start.get()).getNextStartedActivity()).setup();
        grid.get().findViewById(tileId).performClick();
        Intent started = shadowOf(grid.get()).getNextStartedActivity();
        grid.pause().stop().destroy();
        start.pause().stop().destroy();
        return started;
    }

    @Test
    public void rulerPlusAndMinusStepItsHeightAndTheHeightIsKept() {
        Intent intent = startedByTile(R.id.ruler);
        ActivityController<ruler> screen = Robolectric.buildActivity(ruler.class, intent).setup();
        View image = screen.get().findViewById(R.id.ruler);
        // setup lays the view out, so a positive height is available right away.
        int height = image.getHeight();
        assertTrue(height > 0);
        screen.get().findViewById(R.id.plus).performClick();
        // The height change lands only after posted work runs, hence the idle before each check.
        shadowOf(Looper.getMainLooper()).idle();
        // Worked steps: one plus gives height + 5, then two minus take off 10, leaving height - 5.
        assertEquals(height + 5, image.getHeight());
        screen.get().findViewById(R.id.minus).performClick();
        screen.get().findViewById(R.id.minus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height - 5, image.getHeight());
        screen.pause().stop().destroy();

        // A new instance built from the same intent must start at height - 5, so the height
        // outlives the screen.
        screen = Robolectric.buildActivity(ruler.class, intent).setup();
        assertEquals(height - 5, screen.get().findViewById(R.id.ruler).getHeight());
        screen.pause().stop().destroy();
    }

    @Test
    public void stopwatchRunsStopsContinuesAndResets() {
        ActivityController<stopwatch> screen =
                Robolectric.buildActivity(stopwatch.class, startedByTile(R.id.watch)).setup();
        stopwatch watch = screen.get();
        TextView time = watch.findViewById(R.id.jekdkd);
        shadowOf(Looper.getMainLooper()).idle();

        watch.findViewById(R.id.start).performClick();
        assertEquals(View.VISIBLE, watch.findViewById(R.id.llstop).getVisibility());
        // The time reads hours:minutes:seconds:milliseconds; 1500 ms gives 00:00:01:500.
        assertEquals("00:00:01:500", runFor(time, 1500));
        watch.findViewById(R.id.stop).performClick();
        assertEquals(View.VISIBLE, watch.findViewById(R.id.llreset).getVisibility());
        // Ten seconds pass while stopped. After 500 more ms the time is 1500 + 500 = 2000 ms, so
        // the paused time is not counted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        watch.findViewById(R.id.start).performClick();
        assertEquals("00:00:02:000", runFor(time, 500));
        watch.findViewById(R.id.stop).performClick();

        watch.findViewById(R.id.reset).performClick();
        assertEquals("00:00:00:000", time.getText().toString());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.llstart).getVisibility());
        assertEquals(View.GONE, watch.findViewById(R.id.llreset).getVisibility());
        screen.pause().stop().destroy();
    }

    /** Lets millis pass, then steps the main looper one task at a time until the running watch redraws. */
    private static String runFor(TextView time, long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        String before = time.getText().toString();
        for (int i = 0; i < 50 && before.equals(time.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return time.getText().toString();
    }

    @Test
    public void torchScreenLightOpensAFullBrightnessScreenWithNoTitle() {
        ActivityController<torch> torchScreen = Robolectric.buildActivity(torch.class).setup();
        torchScreen.get().findViewById(R.id.screenlight).performClick();
        Intent intent = shadowOf(torchScreen.get()).getNextStartedActivity();
        ActivityController<whitescreen> screen = Robolectric.buildActivity(whitescreen.class, intent).setup();
        Window window = screen.get().getWindow();
        // A brightness of 1f is full brightness, compared exactly.
        assertEquals(1f, window.getAttributes().screenBrightness, 0f);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is a bit within the flags field, so it is tested with a mask.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        screen.pause().stop().destroy();
        torchScreen.pause().stop().destroy();
    }
}
