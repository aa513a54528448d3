package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.GraphicOverlay;

public class OverlayListenerAdapter implements e.f.a.a.k.d_2.a<e.f.a.a.k.f.a> {
    public GraphicOverlay<TrackedBarcodeGraphic> overlay;
    public GraphicRemovalTask.RemovalCallback listener;

    public OverlayListenerAdapter(GraphicOverlay<TrackedBarcodeGraphic> overlay, GraphicRemovalTask.RemovalCallback listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

}
