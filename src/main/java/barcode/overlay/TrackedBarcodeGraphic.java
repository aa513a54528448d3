package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.GraphicOverlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position, size, and value within an associated graphic
 * overlay view.
 */
public class TrackedBarcodeGraphic extends GraphicOverlay.Graphic {

    public Paint boxPaint;

    public Paint textPaint;

    public volatile Barcode barcode;

    //==============================================================================================
    // Methods
    //==============================================================================================

    public TrackedBarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        colorIndex = (colorIndex + 1) % boxColors.length;
        int selectedColor = boxColors[colorIndex];
        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }

    public static int colorIndex = 0;
    public static final int[] boxColors = new int[] {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN};

    /**
     * Draws the bounding box of the most recent barcode and its detected value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top *= overlay.heightScaleFactor;
        rect.right = translateX(rect.right);
        rect.bottom *= overlay.heightScaleFactor;
        canvas.drawRect(rect, boxPaint);

        // Draws a label at the bottom of the barcode indicate the barcode value that was detected.
        canvas.drawText(barcode.displayValue, rect.left, rect.bottom, textPaint);
    }
}
