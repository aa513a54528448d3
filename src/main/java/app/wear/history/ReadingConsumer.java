package app.wear.history;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadingConsumer implements Consumer {
    public final HistoryAdapter.ReadingViewHolder holder;
    public final SimpleDateFormat timeFormat;

    public ReadingConsumer(HistoryAdapter adapter, HistoryAdapter.ReadingViewHolder holder, SimpleDateFormat timeFormat) {
        this.holder = holder;
        this.timeFormat = timeFormat;
    }

    @Override
    public void accept(Object o) {
        BgReading reading = (BgReading) o;
        // A time of 0 marks the empty placeholder from ReadingLoader, so the end-time view stays
        // blank, as the adapter left it.
        if (reading != null && reading.time != 0) {
            holder.endTimeView.setText(timeFormat.format(new Date(reading.time)));
        }
    }
}
