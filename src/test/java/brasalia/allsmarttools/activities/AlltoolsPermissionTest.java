/*
 * Checks how the grid handles runtime permissions under Robolectric's shadow grants. A tool whose
 * permission is missing requests it and starts nothing on resume while it is still denied. Another
 * tap shows an explaining dialog whose neutral button asks again, and the tool opens on resume
 * once the grant appears. A later denial gets a dialog whose positive button opens the app's
 * settings page. On resume the grid also asks for storage, makes an ATEU folder on external
 * storage once that is granted, and shows a toast when no card is mounted.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsPromptTest.answer;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.launch;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.started;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AlltoolsPermissionTest {
    /**
     * Granted up front in the first test, so the torch tap's request is for the camera alone.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    @Test
    public void aDeniedToolAsksExplainsAsksAgainOffersSettingsAndOpensOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<Alltools> grid = launch();
        Alltools screen = grid.get();
        // Tapping torch without the camera grant requests exactly CAMERA.
        tap(screen, R.id.torch);
        PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, first.requestedPermissions);
        grid.pause().resume();
        assertNull(started(screen));
        // A second tap while still denied starts nothing and shows the explaining dialog answered
        // next.
        assertNull(tap(screen, R.id.torch));
        answer(R.string.popermission, DialogInterface.BUTTON_NEUTRAL);
        tap(screen, R.id.torch);
        // The neutral button leads to a new request object, so the permission is asked for again.
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting and resuming is enough for torch to open, with no further tap.
        grid.pause().resume();
        assertEquals("torch", started(screen));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Mirror also needs the camera. With it denied again, the positive button opens this
        // package's details page in system settings. That intent has an action but no class, so
        // started returns the action.
        assertNull(tap(screen, R.id.mirror));
        answer(R.string.finapermission, DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:" + screen.getPackageName(), shadowOf(screen).peekNextStartedActivity().getDataString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(screen));
        grid.pause().stop().destroy();
    }

    @Test
    public void onResumeAsksForStorageThenMakesAteuOrSaysThereIsNoCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Alltools> grid = launch();
        // Nothing is granted in this test, so the first launch requests both storage permissions
        // in this order.
        assertArrayEquals(STORAGE, shadowOf(grid.get()).getLastRequestedPermission().requestedPermissions);
        File ateu = new File(Environment.getExternalStorageDirectory(), "ATEU");
        assertTrue(!ateu.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        grid.pause().resume();
        assertTrue(ateu.isDirectory());
        // With the card reported as removed, the next resume shows the no-card toast instead of
        // touching the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid.pause().resume();
        assertEquals("NO sdCard in Device.", ShadowToast.getTextOfLatestToast());
        grid.pause().stop().destroy();
    }
}
