/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain view that keeps the data, axes, legend and settings it is given. It draws only its
 * no-data text; the data itself is not drawn.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected XAxis mXAxis = new XAxis();
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected IMarker mMarker;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected DataRenderer mRenderer;
    protected boolean mTouchEnabled = true;
    private String mNoDataText = "No chart data available.";
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mExtraLeftOffset;
    private float mExtraTopOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /**
     * In this stub it only records the duration; MPAndroidChart's animateX runs an animation that
     * reveals the data along x.
     */
    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraLeftOffset(float offsetDp) {
        mExtraLeftOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraTopOffset(float offsetDp) {
        mExtraTopOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraRightOffset(float offsetDp) {
        mExtraRightOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = Utils.convertDpToPixel(offsetDp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content area is the view less the extra offsets alone; MPAndroidChart also reserves
        // room for axis labels and legend.
        mViewPortHandler.getContentRect().set(mExtraLeftOffset, mExtraTopOffset, w - mExtraRightOffset, h - mExtraBottomOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null)
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
    }

    /**
     * Empty in this stub, so no child is laid out, unlike MPAndroidChart, which lays each child
     * out over the chart.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
