package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.GraphicOverlay;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class OverlayListenerAdapter implements MultiProcessor.Factory<Barcode> {
    public GraphicOverlay<TrackedBarcodeGraphic> overlay;
    public GraphicRemovalTask.RemovalCallback listener;

    public OverlayListenerAdapter(GraphicOverlay<TrackedBarcodeGraphic> overlay, GraphicRemovalTask.RemovalCallback listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    /**
     * Each new barcode gets its own graphic on the overlay and a tracker that shows and removes it.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicRemovalTask(overlay, new TrackedBarcodeGraphic(overlay), listener);
    }

}
