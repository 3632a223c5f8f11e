/*
 * Tests the CCTV tool. cctvhome checks the networks and the camera permission before it starts
 * either the monitor (cctvserver) or a camera (cctvcamera). The camera joins the monitor through
 * Phones.join, and a frame from its preview has to appear in the monitor's second slot. Other
 * tests cover the permission requests and the mobile-data and Wi-Fi warnings. Statics of Alltools
 * and cctvhome are reset before each test, and every opened screen is closed after it.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Phones.app;
import static brasalia.allsmarttools.activities.Phones.message;
import static brasalia.allsmarttools.activities.Phones.networks;
import static brasalia.allsmarttools.activities.Phones.tap;
import static brasalia.allsmarttools.activities.Phones.text;
import static brasalia.allsmarttools.activities.Phones.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class CctvTest {
    /**
     * Keeps the opened screens so close() tears them down after every test.
     */
    private final Phones phones = new Phones();

    @Before
    public void reset() {
        AppState.reset(Alltools.class, cctvhome.class);
    }

    @After
    public void close() {
        phones.closeAll();
    }

    @Test
    public void frameOfCameraTwoShowsInTheMonitorsSecondSlot() {
        networks(false, false);
        wifi().setWifiEnabled(false);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        cctvhome home = phones.open(cctvhome.class, new Intent(app(), cctvhome.class));
        assertTrue(wifi().isWifiEnabled());
        assertEquals(1, Alltools.ratingPromptFlag);
        Intent toMonitor = tap(home, R.id.create);
        // Both taps happen on the home screen first, and their intents are opened in order: the
        // monitor, then the camera.
        Intent toCamera = tap(home, R.id.camb);
        assertEquals(1, Alltools.dataPromptFlag);

        cctvserver monitor = phones.open(cctvserver.class, toMonitor);
        assertEquals(app().getString(R.string.waitforcon), text(monitor, R.id.txtinfo));
        cctvcamera camera = phones.open(cctvcamera.class, toCamera);
        String owner = Phones.join(camera::startDiscovery);
        assertEquals(app().getString(R.string.connected) + owner, text(camera, R.id.txtinfo));

        Camera.Size size = Alltools.camera.getParameters().getPreviewSize();
        // An NV21 frame is w × h luma bytes followed by half as many chroma bytes; luma 200 with
        // neutral chroma 128 gives a flat grey of 200.
        byte[] light = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(light, 0, size.width * size.height, (byte) 200);
        Arrays.fill(light, size.width * size.height, light.length, (byte) 128);
        shadowOf(Alltools.camera).invokePreviewCallback(light);
        ImageView slot = monitor.findViewById(R.id.screenb);
        Phones.waitFor("camera two's frame shows", () -> slot.getDrawable() != null);
        Bitmap frame = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // The monitor shows the frame at 148 by 110; the green at its centre (74, 55) must be
        // within 6 of 200.
        assertEquals(148, frame.getWidth());
        assertEquals(110, frame.getHeight());
        assertEquals(200, Color.green(frame.getPixel(74, 55)), 6);
        // Only camera two sent a frame, so the first slot stays empty.
        assertNull(((ImageView) monitor.findViewById(R.id.screena)).getDrawable());

        phones.closeAll();
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void cameraOneAsksForTheCameraAndOpensOnceItIsGranted() {
        networks(false, false);
        // start returns the controller, so the test can pause and resume the home screen after
        // changing permissions.
        ActivityController<cctvhome> home = phones.start(cctvhome.class, new Intent(app(), cctvhome.class));
        tap(home.get(), R.id.cama);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(home.get()).getLastRequestedPermission().requestedPermissions[0]);
        tap(home.get(), R.id.camb);
        // Both taps made without the permission count as camera requests, while no audio request
        // is made.
        assertEquals(2, Alltools.cameraPermissionCount);
        assertEquals(0, Alltools.audioPermissionCount);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Resuming after the grant starts the camera screen, with cameraId set to 1.
        home.pause().resume();
        assertEquals(cctvcamera.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, cctvhome.cameraId);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // After the permission is denied, a tap and a resume start nothing.
        tap(home.get(), R.id.cama);
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void homeWarnsOfMobileDataThenOfWifiAndLeavesWifiOnAsFound() {
        networks(true, true);
        cctvhome home = phones.open(cctvhome.class, new Intent(app(), cctvhome.class));
        assertEquals(1, Alltools.wifiReconnectFlag);
        assertNull(tap(home, R.id.create));
        assertEquals(app().getString(R.string.trnmdata), message());
        networks(false, true);
        assertNull(tap(home, R.id.create));
        assertEquals(app().getString(R.string.trnofwifi), message());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile network info removed, a tap still starts nothing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertNull(tap(home, R.id.create));
        phones.closeAll();
        // Wi-Fi stays enabled after closing in this test.
        assertTrue(wifi().isWifiEnabled());
    }
}
