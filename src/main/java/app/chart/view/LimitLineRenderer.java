package app.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;

import e.e.a.a.l.t;
import e.e.a.a.m.g_2;
import e.e.a.a.m.i_2;
import e.e.a.a.m.j_2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LimitLineRenderer extends t {

    public float[] pointBuffer = new float[2];

    public LimitLineRenderer(j_2 viewPortHandler, YAxis yAxis, g_2 trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    public void j(Canvas canvas) {
        // With no limit lines, nothing is drawn.
        List<LimitLine> limitLines = h.v;
        if (limitLines == null || limitLines.size() <= 0)
            return;

        // 按限制值从大到小排序
        Collections.sort(limitLines, new Comparator<LimitLine>() {
            @Override
            public int compare(LimitLine lhs, LimitLine rhs) {
                // rhs comes first, so lines sort from the highest value to the lowest. The sort
                // reorders the axis list itself on every draw.
                return Float.compare(rhs.g,lhs.g);
            }

        });

        float[] pts = p;
        float[] pts2 = pointBuffer;
        pts[0] = 0;
        pts[1] = 0;
        pts2[0] = 0;
        pts2[1] = 0;

        Path limitLinePath = o;
        limitLinePath.reset();

        // 我们迭代所有限制线并绘制它们
        for (int i = 0; i < limitLines.size(); i++) {
            // Each line starts from zeroed buffers, so nothing from the previous line carries
            // over.
            pts[0] = 0;
            pts[1] = 0;
            pts2[0] = 0;
            pts2[1] = 0;

            LimitLine l = limitLines.get(i);
            if (l.a) {

                // The clip is widened by l.h above and below so a line on the content edge is not
                // cut in half. Every save is paired with restoreToCount.
                int clipRestoreCount = canvas.save(); /*** 剪辑内容，图表自己的价值*/
                q.set(a_4.b);
                q.inset(0.f, -l.h);
                canvas.clipRect(q);
                Paint linePaint = g;
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                int[] colors = new int[3];
                
                pts[1] = l.g;

                if (i > 0 && i < limitLines.size() - 1) {
                	colors = new int[] { limitLines.get(i+1).i,
                			limitLines.get(i).i,
                			limitLines.get(i).i,
                			limitLines.get(i-1).i};
				} else {
					colors = new int[] { limitLines.get(i).i,
							limitLines.get(i).i,
							limitLines.get(i).i};
					if (i == 0) {
						colors[0] = limitLines.get(i).i;
		                colors[1] = limitLines.get(i).i;
		                colors[2] = limitLines.get(i).i;
					} else {
						colors[0] = limitLines.get(i).i;
		                colors[1] = limitLines.get(i).i;
		                colors[2] = limitLines.get(i).i;
					}
				}
                
                // For i > 0 the band reaches up to the next higher line. For the first line pts2
                // stays at 0, so its band runs to the top of the canvas.
                if (i > 0) {
                	pts2[1] = limitLines.get(i-1).g;
                    c.g(pts2);
                }
                
                c.g(pts); /*** 运输限制为值，我们可以画线在屏幕坐标*/
                // The closed path fills a band between this line and the one above it.
                limitLinePath.moveTo(a_4.b.left,pts[1]);
                limitLinePath.rLineTo(a_4.b.right,0);
                limitLinePath.lineTo(a_4.b.right, pts2[1]);
                limitLinePath.lineTo(a_4.b.left, pts2[1]);
                limitLinePath.close();
                linePaint.setColor(colors[i]);
                linePaint.setStrokeWidth(l.h);
                linePaint.setPathEffect(l.l);
                canvas.drawPath(limitLinePath, linePaint);
                limitLinePath.reset();
                String label = l.k;
                // A label is drawn only when it is non-empty. It uses a thin stroke and no path
                // effect.
                if (label != null && !label.equals("")) {
                    linePaint.setStyle(l.j);
                    linePaint.setPathEffect(null);
                    linePaint.setColor(l.f);
                    linePaint.setTypeface(l.d);
                    linePaint.setStrokeWidth(0.5f);
                    linePaint.setTextSize(l.e_4);

                    final float labelLineHeight = l.h;
                    final float widthRatio = 4.f;

                    float xOffset = i_2.d(widthRatio) + l.b;
                    float yOffset = i_2.a(linePaint, label) + labelLineHeight + l.c;

                    LimitLine.LimitLabelPosition position = l.m;
                    // Top positions place the text above the line by adding the text height back
                    // after subtracting yOffset. Bottom positions place it below. LEFT_BOTTOM and
                    // any other value fall to the last branch.
                    if (position != LimitLine.LimitLabelPosition.RIGHT_TOP) {
                    	 if (position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM) {
                             linePaint.setTextAlign(Paint.Align.RIGHT);
                             canvas.drawText(label, a_4.b.right - xOffset, pts[1] + yOffset, linePaint);
                         }
                         else if (position == LimitLine.LimitLabelPosition.LEFT_TOP) {
                             linePaint.setTextAlign(Paint.Align.LEFT);
                             canvas.drawText(label, a_4.b.left + xOffset, pts[1] - yOffset + i_2.a(linePaint, label), linePaint);
                         }
                         else {
                             linePaint.setTextAlign(Paint.Align.LEFT);
                             canvas.drawText(label, a_4.b.left + xOffset, pts[1] + yOffset, linePaint);
                         }
					} else {
						linePaint.setTextAlign(Paint.Align.RIGHT);
					    canvas.drawText(label, a_4.b.right - xOffset, pts[1] - yOffset + i_2.a(linePaint, label), linePaint);
					}
                   
                }

                canvas.restoreToCount(clipRestoreCount);
            }
        }
    }
}
