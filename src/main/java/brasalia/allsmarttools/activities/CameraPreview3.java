/*
 * Shows the live camera preview in a SurfaceView. The constructor puts the given camera into the
 * shared static Alltools.camera and registers this view as its holder's callback. The surface
 * callbacks then attach that camera to the surface and start or stop its preview.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview3 extends SurfaceView implements SurfaceHolder.Callback  {

	private SurfaceHolder holder = getHolder();

	//Constructor
	public CameraPreview3(Context context, Camera camera) {
		super(context);
		Alltools.camera = camera;
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	//When the surface changes restart the preview in portrait orientation
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			if (Alltools.camera != null) {
				// The preview is turned 90 degrees for the portrait layout, and this is reapplied
				// before every restart.
				Alltools.camera.setDisplayOrientation(90);
				Alltools.camera.setPreviewDisplay(holder);
				Alltools.camera.startPreview();
			}
		} catch (Exception e) {}

	}

	//When surface is created start the preview
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (Alltools.camera != null) {
				Alltools.camera.setPreviewDisplay(holder);
				Alltools.camera.startPreview();
			}
		} catch (IOException e) {}

	}

	//Stop the preview when the surface goes away
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped only when colordetect or heartcam has cameraReleased at 0. In
		// every case the callback is then removed from this view's own holder field.
		if(colordetect.cameraReleased==0||heartcam.cameraReleased==0){
			try {
				if (Alltools.camera != null) {
					Alltools.camera.stopPreview();
				}
			} catch (Exception e){
			}
		}
		this.holder.removeCallback(this);
	}

}
