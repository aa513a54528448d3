/*
 * Y-axis renderer that fills each enabled limit line as a band instead of drawing a plain line.
 * Lines are sorted from highest to lowest limit; each band spans from its own limit up to the
 * previous line's limit, or for the first line to the top, trimmed by the clip, and is filled in
 * its own line color. An optional label is drawn at one of four corners of the line. The point
 * buffers and path are reused for every line, so each is reset before use.
 */
package app.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LimitLineRenderer extends YAxisRenderer {

    /**
     * Holds the band's upper edge, converted to pixels in place.
     */
    public float[] pointBuffer = new float[2];

    public LimitLineRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    public void renderLimitLines(Canvas canvas) {
        List<LimitLine> limitLines = mYAxis.getLimitLines();
        if (limitLines == null || limitLines.size() <= 0)
            return;

        // 按限制值从大到小排序
        Collections.sort(limitLines, new Comparator<LimitLine>() {
            @Override
            public int compare(LimitLine lhs, LimitLine rhs) {
                return Float.compare(rhs.getLimit(),lhs.getLimit());
            }

        });

        float[] pts = mRenderLimitLinesBuffer;
        float[] pts2 = pointBuffer;
        pts[0] = 0;
        pts[1] = 0;
        pts2[0] = 0;
        pts2[1] = 0;

        Path limitLinePath = mRenderLimitLines;
        limitLinePath.reset();

        // 我们迭代所有限制线并绘制它们
        for (int i = 0; i < limitLines.size(); i++) {
            // pointValuesToPixel overwrites these arrays with pixel coordinates, so both points go
            // back to value 0 before each line; for the first line pts2 stays 0 and is used as
            // pixel y 0, the view's top.
            pts[0] = 0;
            pts[1] = 0;
            pts2[0] = 0;
            pts2[1] = 0;

            LimitLine l = limitLines.get(i);
            if (l.isEnabled()) {

                int clipRestoreCount = canvas.save(); /*** 剪辑内容，图表自己的价值*/
                // The clip is the content rect grown up and down by the line width; restoreToCount
                // at the end of the line undoes it.
                mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
                mLimitLineClippingRect.inset(0.f, -l.getLineWidth());
                canvas.clipRect(mLimitLineClippingRect);
                Paint linePaint = mLimitLinePaint;
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Whichever branch below runs, colors[1] is line i's own color, and the fill reads
                // only that entry.
                int[] colors = new int[3];
                
                pts[1] = l.getLimit();

                if (i > 0 && i < limitLines.size() - 1) {
                	colors = new int[] { limitLines.get(i+1).getLineColor(),
                			limitLines.get(i).getLineColor(),
                			limitLines.get(i).getLineColor(),
                			limitLines.get(i-1).getLineColor()};
				} else {
					colors = new int[] { limitLines.get(i).getLineColor(),
							limitLines.get(i).getLineColor(),
							limitLines.get(i).getLineColor()};
					if (i == 0) {
						colors[0] = limitLines.get(i).getLineColor();
		                colors[1] = limitLines.get(i).getLineColor();
		                colors[2] = limitLines.get(i).getLineColor();
					} else {
						colors[0] = limitLines.get(i).getLineColor();
		                colors[1] = limitLines.get(i).getLineColor();
		                colors[2] = limitLines.get(i).getLineColor();
					}
				}
                
                // The upper edge comes from the previous line even when that line is disabled.
                if (i > 0) {
                	pts2[1] = limitLines.get(i-1).getLimit();
                    mTrans.pointValuesToPixel(pts2);
                }
                
                mTrans.pointValuesToPixel(pts); /*** 运输限制为值，我们可以画线在屏幕坐标*/
                // Example with limits 180 and 70: index 0 fills from 180 to the top, index 1 fills
                // from 70 up to 180 in the 70 line's color, and nothing is filled below 70.
                // rLineTo is relative, so this edge runs past the right side until the clip trims
                // it.
                limitLinePath.moveTo(mViewPortHandler.getContentRect().left,pts[1]);
                limitLinePath.rLineTo(mViewPortHandler.getContentRect().right,0);
                limitLinePath.lineTo(mViewPortHandler.getContentRect().right, pts2[1]);
                limitLinePath.lineTo(mViewPortHandler.getContentRect().left, pts2[1]);
                limitLinePath.close();
                linePaint.setColor(colors[1]);
                linePaint.setStrokeWidth(l.getLineWidth());
                linePaint.setPathEffect(l.getDashPathEffect());
                canvas.drawPath(limitLinePath, linePaint);
                limitLinePath.reset();
                String label = l.getLabel();
                if (label != null && !label.equals("")) {
                    linePaint.setStyle(l.getTextStyle());
                    linePaint.setPathEffect(null);
                    linePaint.setColor(l.getTextColor());
                    linePaint.setTypeface(l.getTypeface());
                    linePaint.setStrokeWidth(0.5f);
                    linePaint.setTextSize(l.getTextSize());

                    // Example: text height 20 px, line width 2 and y offset 0 give yOffset 22, so
                    // top labels get their baseline 2 px above the line and bottom labels 22 px
                    // below it.
                    final float labelLineHeight = l.getLineWidth();
                    final float widthRatio = 4.f;

                    float xOffset = Utils.convertDpToPixel(widthRatio) + l.getXOffset();
                    float yOffset = Utils.calcTextHeight(linePaint, label) + labelLineHeight + l.getYOffset();

                    LimitLine.LimitLabelPosition position = l.getLabelPosition();
                    // RIGHT_TOP is the outer else; inside, the last fallback draws LEFT_BOTTOM and
                    // any other position at the left, below the line.
                    if (position != LimitLine.LimitLabelPosition.RIGHT_TOP) {
                    	 if (position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM) {
                             linePaint.setTextAlign(Paint.Align.RIGHT);
                             canvas.drawText(label, mViewPortHandler.getContentRect().right - xOffset, pts[1] + yOffset, linePaint);
                         }
                         else if (position == LimitLine.LimitLabelPosition.LEFT_TOP) {
                             linePaint.setTextAlign(Paint.Align.LEFT);
                             canvas.drawText(label, mViewPortHandler.getContentRect().left + xOffset, pts[1] - yOffset + Utils.calcTextHeight(linePaint, label), linePaint);
                         }
                         else {
                             linePaint.setTextAlign(Paint.Align.LEFT);
                             canvas.drawText(label, mViewPortHandler.getContentRect().left + xOffset, pts[1] + yOffset, linePaint);
                         }
					} else {
						linePaint.setTextAlign(Paint.Align.RIGHT);
					    canvas.drawText(label, mViewPortHandler.getContentRect().right - xOffset, pts[1] - yOffset + Utils.calcTextHeight(linePaint, label), linePaint);
					}
                   
                }

                canvas.restoreToCount(clipRestoreCount);
            }
        }
    }
}
