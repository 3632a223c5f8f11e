/*
 * Shows a live camera preview on a SurfaceView for the camera passed to the constructor, which is
 * stored in the shared static Alltools.camera. The view registers itself as its holder's callback.
 * Surface creation attaches the holder and starts the preview, a size or format change rotates it
 * 90 degrees and restarts it, and destruction stops it and unregisters.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview2 extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;

    public CameraPreview2(Context context, Camera camera) {
        super(context);
        Alltools.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is needed for camera preview only on old Android versions and is
        // ignored on later ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A failed setPreviewDisplay is logged, and the preview stays blank.
        try {
            if (Alltools.camera != null) {
                Alltools.camera.setPreviewDisplay(holder);
                Alltools.camera.startPreview();
            }
        } catch (IOException e) {
            Log.e("CameraPreview2", "Error setting camera preview display", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (Alltools.camera != null) {
                Alltools.camera.stopPreview();
            }
        } catch (Exception e) {
        }
        this.holder.removeCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            if (Alltools.camera != null) {
                Alltools.camera.setDisplayOrientation(90);
                Alltools.camera.setPreviewDisplay(holder);
                Alltools.camera.startPreview();
            }
        } catch (Exception e) {
        }
    }
}
