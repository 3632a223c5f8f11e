/*
 * Checks the torch screen. With a flash, the screen opens a camera in torch mode and holds it in
 * the static Alltools.camera, and the off and on buttons release and reopen it. Without a flash,
 * the screen explains why and opens no camera. The screen light button starts whitescreen. After
 * destroy, Alltools.camera is left null.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        CameraFrames.grantCameraAndStorage();
    }

    @Test
    public void torchLightsAndGoesOutThroughTheFlashAndScreenLightOpensWhitescreen() {
        // The first test declares a flash before opening the screen; the second leaves the feature
        // undeclared.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<torch> controller = Readings.open(R.id.torch, torch.class);
        torch screen = controller.get();
        Camera lit = Alltools.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lit.getParameters().getFlashMode());
        assertTrue(shadowOf(lit).isPreviewing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ledon).getVisibility());

        screen.findViewById(R.id.ledoff).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, lit.getParameters().getFlashMode());
        // Turning the torch off switches the flash mode off, releases the camera and clears the
        // shared reference.
        assertTrue(shadowOf(lit).isReleased());
        assertNull(Alltools.camera);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ledon).getVisibility());

        screen.findViewById(R.id.ledon).performClick();
        // Turning it on opens a new camera, so the camera is read from Alltools.camera again
        // rather than from lit.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Alltools.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ledoff).getVisibility());

        screen.findViewById(R.id.screenlight).performClick();
        assertEquals(whitescreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the screen leaves no camera behind.
        assertNull(Alltools.camera);
    }

    @Test
    public void withoutFlashItSaysSoAndHidesTheButtons() {
        ActivityController<torch> controller = Readings.open(R.id.torch, torch.class);
        torch screen = controller.get();
        String noFlash = screen.getString(R.string.noflash);
        assertEquals(noFlash, ((TextView) screen.findViewById(R.id.torchview)).getText().toString());
        // The message appears both in the text view and as a toast.
        assertEquals(noFlash, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ledon).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ledoff).getVisibility());
        assertNull(Alltools.camera);
        controller.pause().stop().destroy();
    }
}
