/*
 * Stand-in for Google Play Services vision (not served on Maven Central): a detector hands its
 * results for each frame (Detections) to the processor set on it.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        if (this.processor != null) {
            this.processor.release();
        }
        this.processor = processor;
    }

    /** False while the detector cannot find anything, so no detections will come. */
    public boolean isOperational() {
        return false;
    }

    /** Hands the items found in one frame to the processor. */
    protected void receiveDetections(Detections<T> detections) {
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Receives each frame's detections. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /** The items found in one frame, keyed by their tracking id. */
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
