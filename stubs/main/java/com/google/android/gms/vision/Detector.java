// Stand-in for Google Play services Vision's Detector: runs its detect() on each camera frame that
// CameraSource hands it and gives the items found to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private volatile Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Drops the processor (telling it so); later frames are ignored. */
    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null) {
            current.release();
        }
    }

    /**
     * Finds the items in one NV21 frame (its first width*height bytes are the luminance plane).
     * Returns an empty array when nothing is found.
     */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /** Detects the items of one NV21 frame and hands them to the processor, if one is set. */
    public void receiveFrame(byte[] nv21, int width, int height) {
        Processor<T> current = processor;
        if (current == null || nv21 == null || width <= 0 || height <= 0
                || nv21.length < width * height) {
            return;
        }
        current.receiveDetections(new Detections<T>(detect(nv21, width, height)));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
