/*
 * Tracker that keeps one overlay graphic in step with one detected barcode. Each update stores the
 * latest barcode in the graphic and adds the graphic to the overlay. When tracking ends, the
 * graphic is removed from the overlay's list under the overlay's lock and a redraw is posted.
 */
package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.GraphicOverlay;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Removes the graphic from the overlay.
 */
public class GraphicRemovalTask extends Tracker<Barcode> {
    public GraphicOverlay<TrackedBarcodeGraphic> overlay;
    public TrackedBarcodeGraphic graphic;
    public RemovalCallback listener;

    public GraphicRemovalTask(GraphicOverlay<TrackedBarcodeGraphic> overlay, TrackedBarcodeGraphic graphic,
                              RemovalCallback listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    /**
     * Shows the graphic with the latest state of the barcode.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        graphic.barcode = item;
        overlay.add(graphic);
    }

    @Override
    public void onDone() {
        GraphicOverlay<TrackedBarcodeGraphic> overlay = this.overlay;
        TrackedBarcodeGraphic graphic = this.graphic;
        // The graphics list is changed only while holding overlay.lock. postInvalidate can then
        // request the redraw from a non-UI thread.
        synchronized (overlay.lock) {
            overlay.graphics.remove(graphic);
        }
        overlay.postInvalidate();
    }

    public interface RemovalCallback {
    }
}
