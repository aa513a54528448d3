package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.export.excel.GlucoseFormatter;
import app.logbook.SaveSettingsTask;

import com.infinovo.android.R;

import java.util.Arrays;

/**
 * Horizontal bar whose thumbs are dragged to set thresholds. thumbPositions holds pixels once laid
 * out. Thumb index 3 is never dragged and is always drawn at value 2. Call setInitialValues,
 * setInitialValues1, setIcons and setOnValuesChangedCallback before the first touch or draw.
 */
public class MultiPointerRangeBar extends View {
    public float[] thumbPositions = new float[]{50f, 100f, 300f, 600f};    // pixel positions of the thumbs
    public float[] thresholdValues = new float[]{50f, 100f, 300f, 600f};   // threshold values, converted to pixels on layout
    public float[] clampBounds = new float[2];
    public float thumbWidth = 100f;
    public float thumbHalfWidth = thumbWidth / 2f;
    public float thumbHeight = 100f;
    public Paint leftRectPaint, trackPaint;
    public Drawable[] icons;
    public float rangeWidth = 0f;  // width of the thumb range
    public boolean needsLayout = false;
    public float minValue;         // min value of the full range
    public float maxValue;         // max value of the full range
    public float valueSpan = 0f;
    // Control variables
    public int activeThumb;        // index of which thumb (threshold) is active
    public float thumb1Position;
    public float thumb2Position;
    public double leftLimit;
    public ValuesChangedListener valuesListener;
    public float[] scaledValues;

    public MultiPointerRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftRectPaint = new Paint();
        leftRectPaint.setColor(Color.parseColor("#000000"));
        leftRectPaint.setStyle(Paint.Style.FILL);
        // track colour from the theme attribute
        TypedValue val = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.seek_bar_color, val, true);
        int res = val.data;
        trackPaint = new Paint();
        trackPaint.setColor(res);
        trackPaint.setStyle(Paint.Style.FILL);
    }

    // limits a position to the current clamp bounds
    public final float clampToRange(float value) {
        if (value < clampBounds[0]) {
            return clampBounds[0];
        } else if (value > clampBounds[1]) {
            return clampBounds[1];
        }
        return (float) value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);   // keep the parent from intercepting the touch events
        float f = Float.MAX_VALUE;      // maximum value for a float
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();    // get X coordinate of the touch

            // Stays -1 only if there are no thumbs. Because the comparison is strict, a tie goes
            // to the lower index.
            int closestThumb = -1;
            for (int i = 0; i < thumbPositions.length; i++) {
                float distance = Math.abs(thumbPositions[i] - touchX);
                if (distance < f) {
                    f = distance;
                    closestThumb = i;
                }
            }
            this.activeThumb = closestThumb;

            // Thumb 3 is fixed, so its touches leave the bounds and positions unchanged.
            if (this.activeThumb != 3) {
                // When thumbs 1 and 2 hold the same value they sit on top of each other. A touch
                // right of thumb 1 then picks thumb 2 so the pair can be pulled apart.
                if (this.activeThumb == 1 && scaledValues[1] != 0 && scaledValues[2] != 0 && thumb1Position != 0 &&
                        scaledValues[1] == scaledValues[2] && thumb1Position < event.getX()) {
                    this.activeThumb = 2;
                }

                // Both middle thumbs start bounded by the pixel positions of the second and third
                // initial thresholds. Thumb 0 runs from leftLimit to the first threshold.
                if (this.activeThumb > 0 && this.activeThumb < thresholdValues.length - 1) {
                    clampBounds[0] = thresholdValues[1];
                    clampBounds[1] = thresholdValues[2];
                } else if (this.activeThumb == 0) {
                    clampBounds[0] = (float) leftLimit;
                    clampBounds[1] = thresholdValues[0];
                } else {
                    clampBounds[0] = thresholdValues[1];
                    clampBounds[1] = thresholdValues[2];
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // store the new thresholds and save them in the background
            float[] values = mapValuesToPixels(thumbPositions);
            // The listener must be a SettingsFragment.RangeBarCallback, or this cast throws.
            SettingsFragment fragment = ((SettingsFragment.RangeBarCallback) valuesListener).fragment;
            PatientSettings settings = fragment.patientSettings;
            settings.changed = true;
            settings.lowThreshold = values[0];
            settings.highThreshold = values[1];
            settings.highThresholdAlarm = values[2];
            SettingsFragment.updatePatientSettings(fragment, settings);
            Context context = fragment.getContext();
            PatientSettings currentSettings = fragment.patientSettings;
            AsyncTask.execute(new SaveSettingsTask(fragment, context, currentSettings));
        }

        if (this.activeThumb != 3) {
            thumbPositions[this.activeThumb] = clampToRange(event.getX());

            // Dragging thumb 2 stops it from passing thumb 1 on later moves. If thumb 1 was never
            // dragged, the stop is half a thumb right of its position.
            if (this.activeThumb == 2) {
                thumb2Position = clampToRange(event.getX());

                if (thumb1Position != 0) {
                    clampBounds[0] = thumb1Position;
                } else {
                    clampBounds[0] = thumbPositions[1] + thumbHalfWidth;
                }
            } else if (this.activeThumb == 1) {
                thumb1Position = clampToRange(event.getX());

                if (thumb2Position != 0) {
                    clampBounds[1] = thumb2Position;
                } else {
                    clampBounds[1] = thumbPositions[2];
                }
            }
        }

        // show the current thresholds
        float[] values = mapValuesToPixels(thumbPositions);
        SettingsFragment fragment = ((SettingsFragment.RangeBarCallback) valuesListener).fragment;
        Log.d("cgmdebug", "values changed: " + Arrays.toString(values));
        // The minimum label shows a fixed value, not a thumb.
        fragment.viewBinding.threshold0Value.setText(new GlucoseFormatter.Reading(fragment.getContext(), 3.0999999046325684).format(true));
        fragment.viewBinding.threshold1Value.setText(new GlucoseFormatter.Reading(fragment.getContext(), values[0]).format(true));
        fragment.viewBinding.threshold2Value.setText(new GlucoseFormatter.Reading(fragment.getContext(), values[1]).format(true));
        fragment.viewBinding.threshold3Value.setText(new GlucoseFormatter.Reading(fragment.getContext(), values[2]).format(true));
        postInvalidate();
        return true;
    }

    /**
     * Maps pixel coordinates to display units
     *
     * @param pixelPositions the positions of the pixels on the screen
     * @return display values corresponding to the input pixel positions
     */
    public final float[] mapValuesToPixels(float[] pixelPositions) {
        for (int index = 0; index < pixelPositions.length; index++) {
            scaledValues[index] = minValue + (((pixelPositions[index] - thumbHalfWidth) * valueSpan) / rangeWidth);
        }
        return scaledValues;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float currentHeight = getHeight();

        // Main track
        canvas.drawRoundRect(thumbWidth / 2f, 0, getWidth() - thumbWidth / 2, currentHeight - thumbHeight, 26, 26, trackPaint);    // function to draw a rectangle with rounded edges

        for (int i = 0; i < thumbPositions.length; i++) {
            // Calculate position of thumb
            if (i == 3) {
                // Pixel position of value 2, using the same mapping as onLayout.
                float thumbPosition = rangeWidth * (2 - minValue) / (maxValue - minValue);
                thumbPosition += thumbWidth / 2f;
                icons[i].setBounds((int) (thumbPosition - thumbWidth / 2), (int) (currentHeight - thumbHeight), (int) (thumbPosition + thumbWidth / 2), (int) currentHeight);
                icons[i].draw(canvas);
            } else {
                // icons needs at least as many entries as thumbPositions.
                icons[i].setBounds((int) (thumbPositions[i] - thumbWidth / 2), (int) (currentHeight - thumbHeight),
                        (int) (thumbPositions[i] + thumbWidth / 2), (int) currentHeight);
                icons[i].draw(canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size scales with the view: 960 px wide gives a 100 px thumb, 120 px high gives 100 px
        // height.
        thumbWidth = getMeasuredWidth() / 960f * 100f;      // scale drawable size to the view size
        thumbHeight = getHeight() / 120f * 100f;

        // Values are converted to pixels in place, so this runs once per setInitialValues call.
        // Running it again would treat pixels as values.
        if (!needsLayout) {
            return;
        }

        needsLayout = false;
        rangeWidth = getMeasuredWidth() - thumbWidth;   // update max and min position appropriate for size of layout

        for (int i = 0; i < thumbPositions.length; i++) {
            // Calculate initial positions based on current scale, thumb widths are added to offset initial assignment
            thumbPositions[i] = thumbWidth / 2 + (thumbPositions[i] - minValue) * rangeWidth / (maxValue - minValue);
            thresholdValues[i] = thumbWidth / 2 + (thresholdValues[i] - minValue) * rangeWidth / (maxValue - minValue);
        }

        // Lower limit for the first thumb
        leftLimit = rangeWidth * 3.3 / (maxValue - minValue) + thumbWidth / 2;
        // Until a layout with needsLayout set, thumbHalfWidth keeps its initial 50.
        thumbHalfWidth = thumbWidth / 2;
    }

    public void setIcons(int... resourceIds) {
        this.icons = new Drawable[resourceIds.length];  // create new Drawable array of same size as resourceIds
        for (int i = 0; i < resourceIds.length; i++) {  // iterate through resourceIds
            this.icons[i] = getResources().getDrawable(resourceIds[i]);     // set drawable from resourceIds
            // The fourth icon keeps its own colours. The others are tinted with the track colour.
            if (i != 3)
                this.icons[i].setColorFilter(trackPaint.getColor(), PorterDuff.Mode.SRC_IN);    // applies a colour tint to the drawable (not to the fourth icon)
        }
    }

    /**
     * Expects at least three entries: first is the scale minimum, last is the scale maximum. All
     * but the first become thresholds, still in value units until the next layout. No layout is
     * requested here.
     */
    public void setInitialValues(float[] initialValues) {
        needsLayout = true;
        // Set initial min and max thresholds for full scale
        minValue = initialValues[0];
        float lowThreshold = initialValues[1];
        float highThreshold = initialValues[2];
        maxValue = initialValues[initialValues.length - 1];
        valueSpan = maxValue - minValue;
        System.arraycopy(initialValues, 1, thresholdValues = new float[initialValues.length - 1], 0, initialValues.length - 1);
    }

    /**
     * All but the first entry become thumb positions, in value units until onLayout converts them.
     * scaledValues is sized to match.
     */
    public void setInitialValues1(float[] initialValues) {
        needsLayout = true;
        // Copy all values except the first one
        System.arraycopy(initialValues, 1, thumbPositions = new float[initialValues.length - 1], 0, initialValues.length - 1);
        scaledValues = new float[initialValues.length - 1];
        postInvalidate();
    }

    public void setOnValuesChangedCallback(ValuesChangedListener listener) {
        valuesListener = listener;
    }

    public interface ValuesChangedListener {
        void onAbsoluteValuesChanged(float[] absoluteValues);
    }
}
