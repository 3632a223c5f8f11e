/*
 * Tests the camera screens: camera, mirror, magnifier, colour detector, heartcam and heart. Each
 * opens through Readings.open with camera and storage granted. Alltools.camera is read as the
 * camera in use, and showPreview creates its surface. Frames come from CameraFrames and are pushed
 * through the shadow preview callback, and each screen's timer method is called by hand in place
 * of real time. The picture tests read back the single JPEG saved under ATEU/Images and check that
 * its centre is red.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class CameraToolsTest {
    @Before
    public void reset() {
        // colordetect and heartcam have their statics cleared as well, because their tests read
        // values kept there between frames.
        AppState.reset(Alltools.class, colordetect.class, heartcam.class);
        CameraFrames.grantCameraAndStorage();
    }

    @Test
    public void cameraSavesTheFrameAsAJpegAndCamclassReopensIt() throws IOException {
        ActivityController<camera> controller = Readings.open(R.id.camera, camera.class);
        camera screen = controller.get();
        Camera lens = Alltools.camera;
        showPreview(screen, R.id.pgfdb);
        // A solid red frame is shown before taking the picture, so the saved JPEG must come out
        // red.
        shadowOf(lens).invokePreviewCallback(CameraFrames.colour(lens, 255, 0, 0));
        screen.findViewById(R.id.take).performClick();
        assertRed(savedPicture());
        assertEquals("Saved in/sdcard/ATEU/Images", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The camera screen finishes and starts camclass; that intent is used to build camclass,
        // which after three ticks starts the camera screen again.
        ActivityController<camclass> reopen =
                Robolectric.buildActivity(camclass.class, next(screen, camclass.class)).setup();
        controller.pause().stop().destroy();
        for (int tick = 0; tick < 3; tick++) {
            reopen.get().tick();
        }
        next(reopen.get(), camera.class);
        reopen.pause().stop().destroy();
    }

    @Test
    public void mirrorShowsTheFrontCameraCapturesOnTheTimerAndMirclassReturnsToIt() throws IOException {
        // Two cameras are registered, with the front one at id 1, so the mirror must open id 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<mirror> controller = Readings.open(R.id.mirror, mirror.class);
        mirror screen = controller.get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera lens = Alltools.camera;
        showPreview(screen, R.id.camera_preview);
        shadowOf(lens).invokePreviewCallback(CameraFrames.colour(lens, 255, 0, 0));
        // Capture is disabled once pressed; a single countdownTimer call saves the picture and
        // releases the camera.
        screen.findViewById(R.id.frontclick).performClick();
        assertFalse(screen.findViewById(R.id.frontclick).isEnabled());
        screen.countdownTimer();
        assertRed(savedPicture());
        assertTrue(shadowOf(lens).isReleased());
        ActivityController<mirclass> reopen =
                Robolectric.buildActivity(mirclass.class, next(screen, mirclass.class)).setup();
        controller.pause().stop().destroy();
        for (int tick = 0; tick < 3; tick++) {
            reopen.get().timeUpdate();
        }
        next(reopen.get(), mirror.class);
        reopen.pause().stop().destroy();
    }

    @Test
    public void magnifierZoomsInAndOutWithinTheCameraRange() {
        Camera.Parameters lensSettings = Camera.open().getParameters();
        // The zoom limit of 30 is set before the screen opens.
        lensSettings.set("max-zoom", 30);
        lensSettings.set("zoom-supported", "true");
        ActivityController<magnifi> controller = Readings.open(R.id.magnifi, magnifi.class);
        View plus = controller.get().findViewById(R.id.plus);
        View minus = controller.get().findViewById(R.id.minus);
        // One step is 5: plus gives 5 and minus returns to 0, which disables minus; six more plus
        // clicks give 6 × 5 = 30, the limit, which disables plus.
        plus.performClick();
        assertEquals(5, Alltools.camera.getParameters().getZoom());
        minus.performClick();
        assertEquals(0, Alltools.camera.getParameters().getZoom());
        assertFalse(minus.isEnabled());
        for (int click = 0; click < 6; click++) {
            plus.performClick();
        }
        assertEquals(30, Alltools.camera.getParameters().getZoom());
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void colourDetectorReadsTheCentreOfEachFrame() {
        ActivityController<colordetect> controller = Readings.open(R.id.colordet, colordetect.class);
        colordetect screen = controller.get();
        Camera lens = Alltools.camera;
        showPreview(screen, R.id.pgfdb);
        // CameraFrames.colour fills the whole frame, so the centre read by the detector is pure
        // red.
        shadowOf(lens).invokePreviewCallback(CameraFrames.colour(lens, 255, 0, 0));
        assertEquals(screen.getString(R.string.red) + "255", text(screen, R.id.redtxt));
        assertEquals(screen.getString(R.string.green) + "0", text(screen, R.id.greentxt));
        assertEquals(screen.getString(R.string.blue) + "0", text(screen, R.id.bluetxt));
        assertEquals("#FF0000", text(screen, R.id.jaya));
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.lvone).getBackground()).getColor());
        controller.pause().stop().destroy();
    }

    @Test
    public void heartcamCountsThePulseInTheRedOfTheFramesWithTheTorchOn() {
        // Without the flash feature the screen would have no torch to switch on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<heartcam> controller = Readings.open(R.id.heart, heartcam.class);
        heartcam screen = controller.get();
        Camera lens = Alltools.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lens.getParameters().getFlashMode());
        showPreview(screen, R.id.pgfdb);
        // 163 ticks run with no frames before the beat pattern starts.
        for (int tick = 0; tick < 163; tick++) {
            screen.updateHeartRate();
        }
        // From here a beat every 30 ticks of 30 ms (a frame a little redder, then a little darker):
        // ten changes in 271 ticks make 1998 / 271 * 10 = 74 beats a minute.
        for (int tick = 0; tick < 271; tick++) {
            if (tick % 30 == 0) {
                // Red alternates between 200 and 232 every 30 ticks.
                shadowOf(lens).invokePreviewCallback(CameraFrames.colour(lens, tick % 60 == 0 ? 200 : 232, 0, 0));
            }
            screen.updateHeartRate();
        }
        assertEquals("74", text(screen, R.id.emfind));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hmsg).getVisibility());
        controller.pause().stop().destroy();
        // Destroying the screen turns the torch off again.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, lens.getParameters().getFlashMode());
    }

    @Test
    public void heartShowsTheHeartRateSensorWithTheTorchLit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BODY_SENSORS);
        // Registers a heart-rate sensor, whose reading the screen shows directly once the
        // animation has advanced 121 steps.
        Sensor pulse = Readings.add(Sensor.TYPE_HEART_RATE);
        ActivityController<heart> controller = Readings.open(R.id.heart, heart.class);
        heart screen = controller.get();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Alltools.camera.getParameters().getFlashMode());
        for (int tick = 0; tick < 121; tick++) {
            screen.advanceAnimation();
        }
        Readings.send(pulse, 72f);
        assertEquals("72", text(screen, R.id.emfind));
        controller.pause().stop().destroy();
    }

    private static void showPreview(Activity screen, int container) {
        // The preview surface is taken as the first child of the given container.
        CameraFrames.show(((ViewGroup) screen.findViewById(container)).getChildAt(0));
        assertTrue(shadowOf(Alltools.camera).isPreviewing());
        assertEquals(90, shadowOf(Alltools.camera).getDisplayOrientation());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Bitmap savedPicture() throws IOException {
        // Exactly one file must exist, and it must be a .jpg, so a test fails if a picture is
        // saved twice or not at all.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ATEU/Images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void assertRed(Bitmap picture) {
        assertEquals(640, picture.getWidth());
        int centre = picture.getPixel(320, 240);
        // The thresholds allow for JPEG loss: the centre pixel (320, 240) only has to be close to
        // pure red.
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 16 && Color.blue(centre) < 16);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
