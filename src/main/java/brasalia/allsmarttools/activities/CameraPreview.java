/*
 * Shows a live preview from a camera on a SurfaceView. The constructor stores the given camera in
 * the static field Alltools.camera and registers the view as its own holder's callback. Creating
 * or resizing the surface attaches the holder and starts the preview; destroying it stops the
 * preview and removes the callback. The camera is not opened or released here.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        surfaceHolder =getHolder();
        Alltools.camera = camera;
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            Alltools.camera.setPreviewDisplay(holder);
            Alltools.camera.startPreview();
        } catch (Exception e) {
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Alltools.camera.setPreviewDisplay(holder);
            Alltools.camera.startPreview();
        } catch (IOException e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            Alltools.camera.stopPreview();

        } catch (Exception e) {
        }
        surfaceHolder.removeCallback(this);
    }
}
