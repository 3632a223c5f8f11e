/*
 * Tests the converter menu and its seven unit converters. menuButtons opens the menu the way the
 * main tile starts it, clicks every button and keeps each started intent by button id. Each test
 * builds a converter from one of those intents with open, picks units on the two spinners with
 * pick, types into entval and reads extval. MENU pairs each button with the class it must start,
 * and PAIRS holds the conversion cases.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
    /**
     * Each row maps a menu button id to the activity class it must start. The field-clearing test
     * also walks these rows, one converter at a time.
     */
    private static final Object[][] MENU = {
            {R.id.convlength, length.class}, {R.id.convmass, mass.class}, {R.id.convmemory, memory.class},
            {R.id.convpressure, pressure.class}, {R.id.convspeed, speed.class}, {R.id.convtemp, temperature.class},
            {R.id.convvolume, volume.class}};

    // menu button, from unit, to unit (spinner positions), typed value, true result
    private static final Object[][] PAIRS = {
            {R.id.convlength, 1, 3, "2", 3218.688}, {R.id.convlength, 5, 7, "10", 304.8},
            {R.id.convmass, 1, 4, "10", 22.0462}, {R.id.convmass, 4, 2, "2", 907.185},
            {R.id.convmemory, 2, 0, "4", 32.0}, {R.id.convmemory, 4, 3, "3", 3000.0},
            {R.id.convpressure, 1, 2, "2", 200000.0}, {R.id.convpressure, 0, 3, "1", 14.6959},
            {R.id.convspeed, 0, 1, "100", 62.1371}, {R.id.convspeed, 3, 0, "10", 36.0},
            {R.id.convtemp, 1, 2, "32", 273.15}, {R.id.convtemp, 2, 1, "273.15", 32.0},
            {R.id.convtemp, 1, 0, "212", 100.0},
            {R.id.convvolume, 0, 1, "2", 2000.0}, {R.id.convvolume, 4, 1, "1", 28.3168}};

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    @Test
    public void converterTileOpensTheMenuWhoseButtonsOpenEachConverter() {
        Map<Integer, Intent> started = menuButtons();
        for (Object[] row : MENU) {
            assertEquals(((Class<?>) row[1]).getName(), started.get(row[0]).getComponent().getClassName());
        }
    }

    @Test
    public void typedValueConvertsBetweenThePickedUnits() {
        Map<Integer, Intent> started = menuButtons();
        for (Object[] row : PAIRS) {
            // Each row gets a fresh activity built from the intent its menu button started, and
            // that activity is destroyed at the end of the row.
            ActivityController<?> screen = open(started.get(row[0]));
            pick(screen, (Integer) row[1], (Integer) row[2]);
            ((EditText) screen.get().findViewById(R.id.entval)).setText((String) row[3]);
            double expected = (Double) row[4];
            String shown = ((TextView) screen.get().findViewById(R.id.extval)).getText().toString();
            // The tolerance is 0.1% of the expected value plus 0.01. So 3218.688 may be off by
            // about 3.23, and 32.0 by 0.042. The message names the screen, the spinner positions
            // and the input, so a failing row can be found.
            assertEquals(screen.get().getClass().getSimpleName() + " " + row[1] + "->" + row[2] + " of " + row[3],
                    expected, Double.parseDouble(shown), expected * 0.001 + 0.01);
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void emptiedOrHalfTypedFieldKeepsTheLastResult() {
        Map<Integer, Intent> started = menuButtons();
        for (Object[] row : MENU) {
            // The toast count is taken before opening, so any toast raised by clearing the field
            // would show up as a change.
            int toasts = ShadowToast.shownToastCount();
            ActivityController<?> screen = open(started.get(row[0]));
            // Any two distinct units will do, since only whether the last result is kept gets
            // checked.
            pick(screen, 0, 1);
            EditText field = screen.get().findViewById(R.id.entval);
            TextView result = screen.get().findViewById(R.id.extval);
            field.setText("5");
            String shown = result.getText().toString();
            field.setText("");
            // The looper is idled so that posted work also has had its chance to change the result
            // or show a toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(row[1].toString(), shown, result.getText().toString());
            assertEquals(row[1].toString(), toasts, ShadowToast.shownToastCount());
            // A lone dot is not a number, so the result must stay the one computed for 5.
            field.setText(".");
            assertEquals(row[1].toString(), shown, result.getText().toString());
            screen.pause().stop().destroy();
        }
    }

    /** Opens the converter menu as the converter tile does and taps each button: the intent each one started. */
    private static Map<Integer, Intent> menuButtons() {
        Intent toMenu = SimpleToolsTest.startedByTile(R.id.converter);
        // This first checks that the tile leads to converter before the menu is driven.
        assertEquals(converter.class.getName(), toMenu.getComponent().getClassName());
        ActivityController<converter> menu = Robolectric.buildActivity(converter.class, toMenu).setup();
        Map<Integer, Intent> started = new HashMap<>();
        for (Object[] row : MENU) {
            menu.get().findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click's intent is
            // read on its own. A button that started nothing is stored as null.
            started.put((Integer) row[0], shadowOf(menu.get()).getNextStartedActivity());
        }
        menu.pause().stop().destroy();
        return started;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> open(Intent intent) {
        try {
            // The class is loaded by the name in the intent, so the test builds exactly what the
            // button started. A name that cannot be loaded becomes a test failure.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void pick(ActivityController<?> screen, int from, int to) {
        ((Spinner) screen.get().findViewById(R.id.spfirstbut)).setSelection(from);
        ((Spinner) screen.get().findViewById(R.id.spsecondbut)).setSelection(to);
        // Idling lets posted selection work from the spinners run before any value is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
