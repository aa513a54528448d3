package melsatro.co.uk.infinivocgm.barcodes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * View laid over the camera preview. It holds the graphics of the barcodes being tracked and
 * draws them, scaled from preview coordinates to the size of this view.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    public final Object lock = new Object();
    public final Set<T> graphics = new HashSet<>();
    public int previewWidth;
    public int previewHeight;
    public float widthScaleFactor = 1.0f;
    public float heightScaleFactor = 1.0f;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item drawn on the overlay, in preview coordinates.
     */
    public abstract static class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            return x * overlay.widthScaleFactor;
        }
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the camera frames, from which the scale factors are worked out.
     */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
