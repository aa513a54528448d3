/*
 * Draws four concentric rings as a hold-to-confirm progress indicator over faint full background
 * rings. setPercentage splits 0–100 into four quarters, one per ring, and maps each quarter onto a
 * 0–180° half-angle. draw mirrors each ring's angle to both sides of its start point. Even rings
 * grow from the bottom and odd rings from the top. onMeasure keeps the square side that the rings
 * are inset from.
 */
package melsatro.co.uk.infinivocgm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.infinovo.android.R;

public class CircleView extends View {
    public Paint arcPaint;

    public Paint backgroundPaint;
    /**
     * Half-angle in degrees for each ring, from 0 to 180; the arc drawn is twice this, so 180
     * closes the circle.
     */
    public int arcAngles[] = new int[4];

    public int measuredSize = 0;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.colorAccent));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(20);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#4492428F"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(20);
    }

    /**
     * Linear integer map that truncates. For example, mapRange(0,25,0,180,10) is 180*10/25 = 72,
     * and mapRange(26,50,0,180,50) is 180*24/24 = 180.
     */
    public final int mapRange(int a_start, int a_end, int b_start, int b_end, int inval)
    {
        int a_range = a_end - a_start;
        int b_range = b_end - b_start;

        return b_start + b_range * (inval - a_start) / a_range;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i = 0; i < arcAngles.length; i++) {
            // The insets are 50, 100, 150 and 200 px for rings 0 to 3, inside a square of side
            // measuredSize centred on the canvas.
            float halfPadding = i * 50 + 50;
            RectF rect = new RectF(halfPadding + (canvas.getWidth() - measuredSize)/2, halfPadding + (canvas.getHeight() - measuredSize)/2, canvas.getWidth() - halfPadding - (canvas.getWidth() - measuredSize)/2, canvas.getHeight() - halfPadding - (canvas.getHeight() - measuredSize)/2);

            // Angles start at 3 o'clock and run clockwise, so 90 is the bottom and 270 the top.
            if (i % 2 == 0) {
                canvas.drawArc(rect, 90, arcAngles[i], false, arcPaint);
                canvas.drawArc(rect, 90, -arcAngles[i], false, arcPaint);
            } else {
                canvas.drawArc(rect, 270, arcAngles[i], false, arcPaint);
                canvas.drawArc(rect, 270, -arcAngles[i], false, arcPaint);
            }

            canvas.drawArc(rect, 90, 180, false, backgroundPaint);
            canvas.drawArc(rect, 90, -180, false, backgroundPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller of the two sizes, so every ring fits both ways.
        measuredSize = measuredHeight > measuredWidth ? measuredWidth : measuredHeight;
    }

    /**
     * Only the ring for the current quarter changes; earlier rings keep the angle they last got.
     * Zero resets all four. postInvalidate allows calls from a background thread such as the
     * interval ticks.
     */
    public void setPercentage(int percentageDone) {
        if(percentageDone == 0)
            arcAngles = new int[4];
        else if(percentageDone <= 25 ){
            arcAngles[0] = mapRange(0,25,0,180, percentageDone);
        }//25%
        else if(percentageDone <= 50 ) {
            arcAngles[1] = mapRange(26,50,0,180,percentageDone);
        }//50%
        else if(percentageDone <= 75 ) {
            arcAngles[2] = mapRange(51,75,0,180,percentageDone);
        }//75%
        else  {
            arcAngles[3] = mapRange(76,100,0,180,percentageDone);
        }

        postInvalidate();
    }
}
