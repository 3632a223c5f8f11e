// Stand-in for Google Play services Vision's CameraSource: opens android.hardware.Camera with the
// facing asked for, shows the preview on the given surface and hands every NV21 preview frame to the
// detector (synchronously, in the preview callback).
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    private final Detector<?> detector;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    private final float requestedFps;
    private final boolean autoFocus;

    private Camera camera;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        requestedWidth = builder.width;
        requestedHeight = builder.height;
        requestedFps = builder.fps;
        autoFocus = builder.autoFocus;
    }

    /** Starts the camera with its preview shown on the given surface. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera opened = openCamera();
        try {
            opened.setPreviewDisplay(holder);
            startPreview(opened);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        return this;
    }

    /** Stops the preview and releases the camera; frames stop reaching the detector. */
    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    private Camera openCamera() throws IOException {
        Camera opened = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && opened == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                opened = Camera.open(id);
            }
        }
        // Unlike Vision's CameraSource, which fails to start when no camera has the requested
        // facing, this one falls back to the default camera.
        if (opened == null) {
            // No camera info to match (or none with that facing): the default camera.
            opened = Camera.open();
        }
        if (opened == null) {
            throw new IOException("No camera available");
        }
        return opened;
    }

    private void startPreview(Camera opened) {
        configure(opened);
        // Vision's CameraSource runs detection on its own thread and drops frames while busy. Here
        // detection runs in this callback, on the looper of the thread that opened the camera
        // (usually the main thread), so a slow detector delays every later frame and that thread.
        opened.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera source) {
                Camera.Size size = source.getParameters().getPreviewSize();
                detector.receiveFrame(data, size.width, size.height);
            }
        });
        opened.startPreview();
        camera = opened;
    }

    /** Nearest supported preview size and frame rate, continuous focus when asked; best effort. */
    private void configure(Camera opened) {
        try {
            Camera.Parameters params = opened.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            Camera.Size size = nearestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            int[] range = nearestFpsRange(params.getSupportedPreviewFpsRange());
            if (range != null) {
                params.setPreviewFpsRange(range[0], range[1]);
            }
            List<String> modes = params.getSupportedFocusModes();
            if (autoFocus && modes != null) {
                // Vision asks only for continuous video focus; the continuous picture fallback is
                // extra here.
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            opened.setParameters(params);
        } catch (RuntimeException e) {
            // The camera keeps its own defaults.
        }
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        if (sizes == null || requestedWidth <= 0 || requestedHeight <= 0) {
            return null;
        }
        // Cameras list sizes in landscape order; compare the request in that order too.
        int wantW = Math.max(requestedWidth, requestedHeight);
        int wantH = Math.min(requestedWidth, requestedHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int diff = Math.abs(s.width - wantW) + Math.abs(s.height - wantH);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] nearestFpsRange(List<int[]> ranges) {
        if (ranges == null || requestedFps <= 0) {
            return null;
        }
        int want = (int) (requestedFps * 1000);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] r : ranges) {
            int diff = Math.abs(r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - want)
                    + Math.abs(r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - want);
            if (diff < bestDiff) {
                best = r;
                bestDiff = diff;
            }
        }
        return best;
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int width;
        private int height;
        private float fps;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            this.autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
