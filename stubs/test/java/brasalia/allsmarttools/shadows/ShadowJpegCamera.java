// Stand-in for the camera's picture pipeline behind android.hardware.Camera.takePicture, which
// Robolectric's ShadowCamera answers with empty byte arrays: the shutter callback is called, the raw
// callback gets null (no raw buffer, as on most phones) and the JPEG callback gets a JPEG of the last
// preview frame given through invokePreviewCallback (a black frame if none came); the preview then stops,
// as on the platform. Everything else stays ShadowCamera's. Test scope.
package brasalia.allsmarttools.shadows;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private byte[] lastFrame;

    @Override
    public void invokePreviewCallback(byte[] data) {
        lastFrame = data;
        super.invokePreviewCallback(data);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        byte[] frame = lastFrame;
        if (frame == null || frame.length < pixels * 3 / 2) {
            frame = new byte[pixels * 3 / 2];
            Arrays.fill(frame, pixels, frame.length, (byte) 128);
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, picture);
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }
}
