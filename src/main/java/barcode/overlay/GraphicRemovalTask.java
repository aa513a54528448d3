package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.GraphicOverlay;

import e.f.a.a.k.e_2;

/**
 * Removes the graphic from the overlay.
 */
public class GraphicRemovalTask extends e_2<e.f.a.a.k.f.a> {
    public GraphicOverlay<TrackedBarcodeGraphic> overlay;
    public TrackedBarcodeGraphic graphic;
    public RemovalCallback listener;

    public GraphicRemovalTask(GraphicOverlay<TrackedBarcodeGraphic> overlay, TrackedBarcodeGraphic graphic,
                              RemovalCallback listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void a() {
        GraphicOverlay<TrackedBarcodeGraphic> overlay = this.overlay;
        TrackedBarcodeGraphic graphic = this.graphic;
        synchronized (overlay.lock) {
            overlay.graphics.remove(graphic);
        }
        overlay.postInvalidate();
    }

    public interface RemovalCallback {
    }
}
