/*
 * Stand-in for Google Play Services vision (not served on Maven Central): follows one detected
 * item from frame to frame.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item was seen for the first time, with its tracking id. */
    public void onNewItem(int id, T item) {
    }

    /** The item was seen again in a frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item was not seen in a frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone. */
    public void onDone() {
    }
}
