/*
 * Tests that the settings screens flip which screen each tool tile opens. VARIANTS holds, for each
 * tile, the result with defaults in column 1 and after flipping in column 2. FLIPPED holds the
 * preference values every flip must write. Setup resets state, grants permissions, and adds GPS
 * plus magnetic, gravity and step-detector sensors. The settings and settingsics tests each toggle
 * all eight options once, then check the stored values and the grid. The last test checks that Up
 * leads back to Alltools.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsTilesTest.app;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.launch;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Tile, then the screen it opens with the stored defaults, then with the preference flipped. */
    private static final Object[][] VARIANTS = {{R.id.speed, "speedanolog", "typspeed"},
            {R.id.metal, "metalanalog", "metal"}, {R.id.decibels, "deciultra", "decibels"},
            {R.id.protractor, "smartpro", "protractor"}, {R.id.calories, "calorie", "caloriegraphaccel"}};
    /** Preference file and key, then its value once flipped. */
    private static final Object[][] FLIPPED = {{"speepref", "name", 2}, {"metal", "abc", 1}, {"decibel", "abcd", 2},
            {"protractor", "abcde", 2}, {"buttons", "caloshare", 1}, {"buttons", "stepquickacc", 1},
            {"buttons", "walkiquickacc", 1}, {"buttons", "ineed", 2}};

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        AlltoolsTilesTest.grantAll();
        AlltoolsTilesTest.feature(PackageManager.FEATURE_LOCATION_GPS, true);
        for (int type : new int[]{Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_STEP_DETECTOR}) {
            AlltoolsTilesTest.sensor(type);
        }
    }

    @Test
    public void theMenuOpensSettingsWhoseSwitchesFlipTheToolVariants() {
        ActivityController<Alltools> grid = launch();
        // Column 1: before any flip, every tile opens its default variant.
        assertVariants(grid, 1);
        Menu menu = new RoboMenu(grid.get());
        // The menu is built directly on a RoboMenu so its single Settings item can be read and
        // selected.
        grid.get().onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        MenuItem item = menu.getItem(0);
        assertEquals(app().getString(R.string.settings), item.getTitle().toString());
        grid.get().onOptionsItemSelected(item);
        Intent intent = shadowOf(grid.get()).getNextStartedActivity();
        // The grid is only stopped, not destroyed, so it can be restarted after settings and show
        // the new variants.
        grid.pause().stop();
        ActivityController<settings> screen = Robolectric.buildActivity(settings.class, intent).setup();
        // Switch, checked with the defaults; the ineed switch comes last, as only it shows the restart text.
        Object[][] switches = {{R.id.myswitchspeed, true}, {R.id.myswitchmetal, true}, {R.id.myswitchdecibel, false},
                {R.id.myswitchprotractor, false}, {R.id.myswitchcalorie, false}, {R.id.quickswisteps, false},
                {R.id.quickswiwalki, false}, {R.id.myswitch, false}};
        TextView restart = screen.get().findViewById(R.id.restart);
        for (Object[] row : switches) {
            // Checked before each click, so a switch other than the last that shows the restart
            // text fails the test.
            assertEquals("", restart.getText().toString());
            Switch toggle = screen.get().findViewById((Integer) row[0]);
            assertEquals(row[1], toggle.isChecked());
            // Each click flips one switch from the default it was just asserted to have.
            toggle.performClick();
        }
        // After all eight clicks the restart text shows reappg.
        assertEquals(app().getString(R.string.reappg), restart.getText().toString());
        screen.pause().stop().destroy();
        // The same grid instance resumes, so the variants must be re-read from preferences rather
        // than kept from creation.
        grid.restart().start().resume();
        assertFlipped();
        assertVariants(grid, 2);
        grid.pause().stop().destroy();
    }

    @Test
    public void settingsicsButtonPairsFlipTheSamePreferences() {
        ActivityController<settingsics> screen = Robolectric.buildActivity(settingsics.class,
                new Intent(app(), settingsics.class)).setup();
        // The button shown with the defaults, then its partner.
        int[][] pairs = {{R.id.anoonn, R.id.digioff}, {R.id.metalon, R.id.metaloff}, {R.id.decioff, R.id.decion},
                {R.id.proff, R.id.pron}, {R.id.caloff, R.id.calon}, {R.id.stepoff, R.id.stepon},
                {R.id.walkioff, R.id.walkion}, {R.id.butoff, R.id.buton}};
        TextView restart = screen.get().findViewById(R.id.restart);
        for (int[] pair : pairs) {
            assertEquals("", restart.getText().toString());
            View shown = screen.get().findViewById(pair[0]);
            View partner = screen.get().findViewById(pair[1]);
            // Before each click the partner is hidden. Clicking the shown button hides it and
            // reveals the partner.
            assertEquals(View.INVISIBLE, partner.getVisibility());
            shown.performClick();
            assertEquals(View.INVISIBLE, shown.getVisibility());
            assertEquals(View.VISIBLE, partner.getVisibility());
        }
        assertEquals(app().getString(R.string.reappg), restart.getText().toString());
        screen.pause().stop().destroy();
        // settingsics must write the very values the settings switches do, so the same FLIPPED
        // table applies.
        assertFlipped();
        // A freshly launched grid must open the flipped variants.
        ActivityController<Alltools> grid = launch();
        assertVariants(grid, 2);
        grid.pause().stop().destroy();
    }

    @Test
    public void upOnSettingsReturnsToTheToolGrid() {
        ActivityController<settings> screen = Robolectric.buildActivity(settings.class,
                new Intent(app(), settings.class)).setup();
        // clickMenuItem returns true only if the screen handled Up, and the parent intent must
        // name Alltools.
        assertTrue(shadowOf(screen.get()).clickMenuItem(android.R.id.home));
        assertEquals(Alltools.class.getName(),
                NavUtils.getParentActivityIntent(screen.get()).getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    private static void assertFlipped() {
        for (Object[] row : FLIPPED) {
            // A default of -1 makes a missing key fail, and the key is used as the failure
            // message.
            assertEquals(row[1].toString(), row[2],
                    app().getSharedPreferences((String) row[0], Context.MODE_PRIVATE).getInt((String) row[1], -1));
        }
    }

    /**
     * column picks 1 for the defaults or 2 for the flipped variants.
     */
    private static void assertVariants(ActivityController<Alltools> grid, int column) {
        for (Object[] row : VARIANTS) {
            assertEquals(row[column], tap(grid.get(), (Integer) row[0]));
        }
    }
}
