package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.images.Size;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera behind Google's vision library (not served): in place of a
 * camera it reads the image file named by the system property camera.frame and, when started,
 * hands that picture to the detector as a frame.
 */
public class CameraSource {
    private final Detector<?> detector;
    private Size previewSize = new Size(0, 0);

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start() {
        String path = System.getProperty("camera.frame");
        Bitmap bitmap = null;
        // read through the host's own stream: decodeFile closes its file through Android's I/O
        // layer, which fails under Robolectric's native graphics
        try (FileInputStream in = path == null ? null : new FileInputStream(path)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // no picture, no frame, as with a camera that shows nothing
        }
        if (bitmap != null) {
            previewSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
        }
        return this;
    }

    public void stop() {
        // a still picture has no stream of frames to stop
    }

    public void release() {
        detector.release();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
