/*
 * Base class for the measuring-screen tests: reset clears the app state before each test and close
 * tears the screen down after it. open keeps the controller and screen so that text, shown and
 * close can reach them; every test must call open, since close uses the controller. A test that
 * opens a screen again must store the new controller here so that close destroys it.
 */
package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** The measuring screens' tests: each opens one screen from its tile and closes it after the test. */
abstract class MeterScreens {
    protected ActivityController<? extends Activity> controller;
    protected Activity screen;

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Opens the screen from its tile through Readings and returns it cast to the expected class.
     */
    protected <T extends Activity> T open(int tile, Class<T> expected) {
        controller = Readings.open(tile, expected);
        screen = controller.get();
        return expected.cast(screen);
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view.
     */
    protected int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }
}
