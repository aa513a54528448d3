package melsatro.co.uk.infinivocgm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The number wheel of the unit and threshold pickers, inflated from their layouts.
 */
public class GNumberPicker extends NumberPicker {

    public GNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
