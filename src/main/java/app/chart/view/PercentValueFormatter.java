package app.chart.view;

import app.export.excel.GlucoseFormatter;

import e.e.a.a.f.g_2;

public class PercentValueFormatter extends g_2 {

    public PercentValueFormatter(PieChartStyler pieChartStyler) {
    }

    @Override
    public String b(float value) {
        // Slices that round to 0 get an empty label, so tiny slices show no text.
        if (GlucoseFormatter.roundPercent((double) value) ==0){
            return "";
        }
        return GlucoseFormatter.roundPercent((double)value)+"%";
    }
}
