/*
 * Chart marker popup that writes the highlighted entry into one TextView: candle entries and
 * tagged bubble event entries get fixed placeholder texts, and other entries show their label with
 * either the y value or a scale, colored by slot. getOffset places the popup centered above the
 * touched point.
 */
package app.chart.view;

import android.content.Context;
import android.widget.TextView;

import app.model.SampleRecord;

import com.infinovo.android.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class EventMarkerView extends MarkerView {

    public TextView contentView;

    public EventMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if ((e instanceof CandleEntry)) {

            CandleEntry ce = (CandleEntry) e;
            contentView.setText("0.0");

        } else {
        	if (e instanceof BubbleEntry) {
				Entry myEntry = (BubbleEntry) e;
				// The tag comparison is exact; any other tag, or none, falls back to 0.0.
				if ("carb".equals(myEntry.getData())) {
					contentView.setText(getResources().getString(R.string.add_event_carbs) + "\n" + 0.0f + "" + getResources().getString(R.string.carbs_unit_name));
                } else if ("insulin".equals(myEntry.getData())) {
                	contentView.setText(getResources().getString(R.string.add_event_insulin) + "\n" + 0.0f + "" + getResources().getString(R.string.insulin_unit_name));
                } else if ("medication".equals(myEntry.getData())) {
                	contentView.setText(getResources().getString(R.string.add_event_medication) + "\n" + 0.0f + "" + getResources().getString(R.string.medic_unit_name));
                } else if ("sport".equals(myEntry.getData())) {
                	contentView.setText(getResources().getString(R.string.add_event_sports) + "\n" + 0.0f + "" + getResources().getString(R.string.time_unit_name));
				} else {
					contentView.setText("0.0");
				}
			} else {
				// Any other entry must carry a SampleRecord in d, or the cast throws. Slot 1 shows
				// e.getY() in light blue, slot 2 shows scale, and other slots show e.getY().
				if (e.getData() != null) {
					SampleRecord sampleRecord = (SampleRecord) e.getData();
					// Text color is set only in these record branches, so the null-data, candle
					// and bubble branches keep whatever color an earlier refresh left on the view.
					if (sampleRecord.slot == 1) {
						contentView.setTextColor(getResources().getColor(R.color.light_blue_A400));
						contentView.setText(sampleRecord.label + "\n" + e.getY() + "");
					} else if (sampleRecord.slot == 2){
						contentView.setTextColor(getResources().getColor(R.color.chart_bg_indicator));
						contentView.setText(sampleRecord.label + "\n" + sampleRecord.scale + "");
					} else {
                        contentView.setTextColor(getResources().getColor(R.color.chart_bg_indicator));
                        contentView.setText(sampleRecord.label + "\n" + e.getY() + "");
                    }
				} else {
                    // Without a record the marker shows the bare y value, for example 5.6 as
                    // "5.6".
                    contentView.setText("" + e.getY() + "");
				}
			}
        }

        // Runs after the text change so the marker is measured and laid out with the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width and negative full height put the marker centered over the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
