/*
 * Labels a glucose axis in the units chosen in the controller's settings, showing negative axis
 * values as positive.
 */
package app.chart;

import app.export.excel.GlucoseFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

/* Formats an axis value in the user's glucose units */
public class UnitsAxisFormatter extends ValueFormatter
{
    public final AverageLineChartController fragment;

    public UnitsAxisFormatter(AverageLineChartController fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public String getFormattedValue(float value)
    {
        // Read on every call, so a change of units shows on the next redraw. Only 1 gives whole
        // numbers, e.g. -5.7 gives 5; any other value goes through toDisplayValue.
        int units = fragment.settings.unitsOfMeasure;
        float floatvalues;
        floatvalues = Math.abs(value);
        if(units == 1)
        {///mg/dL
            return String.valueOf((int) floatvalues);
        }
        else
        {///mmol/L
            return String.valueOf(GlucoseFormatter.toDisplayValue(floatvalues));
        }
    }
}
