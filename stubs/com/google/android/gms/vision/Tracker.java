package com.google.android.gms.vision;

/**
 * Stand-in for Google's vision library (not served): follows one detected item over the frames.
 * MultiProcessor calls these; the default bodies do nothing.
 */
public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
