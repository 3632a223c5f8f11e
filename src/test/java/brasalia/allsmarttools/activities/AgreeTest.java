/*
 * Checks under Robolectric that tapping Start on the agree screen starts Alltools and marks agree
 * as finishing. The started intent is read from the shadow activity, so Alltools itself is never
 * run.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AgreeTest {
    @Test
    public void startOpensTheToolGridAndFinishes() {
        agree screen = Robolectric.buildActivity(agree.class).setup().get();
        screen.findViewById(R.id.start).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The check compares full class names, so a screen with the same simple name in another
        // package would fail it.
        assertEquals(Alltools.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
