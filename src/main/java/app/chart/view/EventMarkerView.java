package app.chart.view;

import android.content.Context;
import android.widget.TextView;

import app.model.SampleRecord;

import com.infinovo.android.R;

import e.e.a.a.d.f_2;
import e.e.a.a.e.g_2;
import e.e.a.a.e.j_2;
import e.e.a.a.e.l_2;
import e.e.a.a.e.o;
import e.e.a.a.g.d_2;
import e.e.a.a.m.e_2;

public class EventMarkerView extends f_2 {

    public TextView contentView;

    public EventMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void a(o e, d_2 highlight) {

        // Entries of type l_2 always show a fixed "0.0".
        if ((e instanceof l_2)) {

            l_2 ce = (l_2) e;
            contentView.setText("0.0");

        } else {
        	if (e instanceof j_2) {
				g_2 myEntry = (j_2) e;
				// The tag in d picks a caption and unit for the event. The value shown is a fixed
				// 0.0, and unknown tags show just "0.0".
				if ("carb".equals(myEntry.d)) {
					contentView.setText(getResources().getString(R.string.add_event_carbs) + "\n" + 0.0f + "" + getResources().getString(R.string.carbs_unit_name));
                } else if ("insulin".equals(myEntry.d)) {
                	contentView.setText(getResources().getString(R.string.add_event_insulin) + "\n" + 0.0f + "" + getResources().getString(R.string.insulin_unit_name));
                } else if ("medication".equals(myEntry.d)) {
                	contentView.setText(getResources().getString(R.string.add_event_medication) + "\n" + 0.0f + "" + getResources().getString(R.string.medic_unit_name));
                } else if ("sport".equals(myEntry.d)) {
                	contentView.setText(getResources().getString(R.string.add_event_sports) + "\n" + 0.0f + "" + getResources().getString(R.string.time_unit_name));
				} else {
					contentView.setText("0.0");
				}
			} else {
				// Any other entry must carry a SampleRecord in d, or the cast throws. Slot 1 shows
				// e.a() in light blue, slot 2 shows scale, and other slots show e.a().
				if (e.d != null) {
					SampleRecord sampleRecord = (SampleRecord) e.d;
					// Text colour is set only in this branch, so other branches keep whatever
					// colour was last used.
					if (sampleRecord.slot == 1) {
						contentView.setTextColor(getResources().getColor(R.color.light_blue_A400));
						contentView.setText(sampleRecord.label + "\n" + e.a() + "");
					} else if (sampleRecord.slot == 2){
						contentView.setTextColor(getResources().getColor(R.color.chart_bg_indicator));
						contentView.setText(sampleRecord.label + "\n" + sampleRecord.scale + "");
					} else {
                        contentView.setTextColor(getResources().getColor(R.color.chart_bg_indicator));
                        contentView.setText(sampleRecord.label + "\n" + e.a() + "");
                    }
				} else {
                    contentView.setText("" + e.a() + "");
				}
			}
        }

        super.a(e, highlight);
    }

    @Override
    public e_2 getOffset() {
        // Centres the marker over the point and places it above. A 200x80 marker gives an offset
        // of (-100, -80).
        return new e_2(-(getWidth() / 2), -getHeight());
    }
}
