package brasalia.allsmarttools.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;

/** The camera side of the camera screens: permission, storage, the preview surface and NV21 preview frames. */
final class CameraFrames {
    private CameraFrames() {
    }

    static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Creates and sizes the view's surface, as the window does when the preview appears. */
    static void show(View surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
        }
    }

    /** A preview frame of one colour. */
    static byte[] colour(Camera camera, int r, int g, int b) {
        byte[] frame = grey(camera, (x, y) -> (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        for (int i = frame.length * 2 / 3; i < frame.length; i += 2) {
            frame[i] = (byte) Math.min(255, Math.round(128 + 0.5 * r - 0.4187 * g - 0.0813 * b));
            frame[i + 1] = (byte) Math.min(255, Math.round(128 - 0.1687 * r - 0.3313 * g + 0.5 * b));
        }
        return frame;
    }

    /** A colourless preview frame whose pixel (x, y) has the luminance lumaAt gives. */
    static byte[] grey(Camera camera, IntBinaryOperator lumaAt) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) lumaAt.applyAsInt(x, y);
            }
        }
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }
}
