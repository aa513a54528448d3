/*
 * Binds each session record to a row that shows its transmitter ID, its start time and, once
 * loaded in the background, the time of its latest reading, plus an export button. The row whose
 * transmitter ID and start match the ones stored in preferences is drawn in the accent color. Each
 * bind cancels the holder's previous load before starting a new one, because holders are reused
 * for other positions.
 */
package app.wear.history;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;

import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Adapter that shows the recorded wear sessions in a recycler view and lets each one be
 * exported.
 */
public class HistoryAdapter extends RecyclerView.Adapter {

    public List<SessionRecord> records;
    public Context context;

    public HistoryAdapter(Context context, List<SessionRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = (LayoutInflater.from(context))
                .inflate(R.layout.fragment_wear_his_adapter, parent, false);

        return new ReadingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReadingViewHolder rHolder = (ReadingViewHolder) holder;

        final SessionRecord record = records.get(position);

        // A new formatter per bind, using the default locale and time zone; the same instance
        // formats the end time later on the main thread.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        // Both sides must be set and equal: a null ID on either side, or a stored start of 0,
        // selects the plain color even when the record itself has start 0.
        if (     record.transmitterId != null
                && PreferenceUtils.getTransmitterId(context) != null
                && PreferenceUtils.getSessionStartSeconds(context) != 0
                && record.transmitterId.equals(PreferenceUtils.getTransmitterId(context))
                && record.startTime == PreferenceUtils.getSessionStartSeconds(context) ) {

                rHolder.transmitterIdView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                rHolder.startTimeView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                rHolder.endTimeView.setTextColor(context.getResources().getColor(R.color.colorAccent));

        } else {

                rHolder.transmitterIdView.setTextColor(context.getResources().getColor(R.color.chart_bg_indicator));
                rHolder.startTimeView.setTextColor(context.getResources().getColor(R.color.chart_bg_indicator));
                rHolder.endTimeView.setTextColor(context.getResources().getColor(R.color.chart_bg_indicator));

        }

        rHolder.transmitterIdView.setText(record.transmitterId);
        // The start is stored in seconds and Date needs milliseconds, so 60 becomes 60,000.
        rHolder.startTimeView.setText(format.format(new Date(TimeUnit.SECONDS.toMillis(record.startTime))));

        // The end time fills in only once the latest reading has been loaded; a session without
        // readings leaves that view blank.
        Callable<BgReading> callable = new ReadingLoader(this, record);

        rHolder.endTimeView.setText("");
        // Without this, a slow load for the row's previous record could finish later and write the
        // wrong end time into this row.
        if (rHolder.loadDisposable != null) {
            rHolder.loadDisposable.dispose();
        }
        // The query runs on the IO scheduler and the result is applied on the main thread; errors
        // go to RxJava's global error handler, not to the row.
        rHolder.loadDisposable = Observable.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ReadingConsumer(this, rHolder, format) , Functions.ERROR_CONSUMER , Functions.EMPTY_ACTION , Functions.emptyConsumer());

        // A new listener per bind ties the export button to this position's record.
        rHolder.downloadView.setOnClickListener(new ExportClickListener(this, record));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ReadingViewHolder extends RecyclerView.ViewHolder {
        public TextView transmitterIdView;
        public TextView startTimeView;
        public TextView endTimeView;

        public ImageView downloadView;

        /**
         * The load started by the last bind of this holder, kept so the next bind can cancel it.
         */
        Disposable loadDisposable;

        public ReadingViewHolder(View itemView) {
            super(itemView);

            transmitterIdView = itemView.findViewById(R.id.record_transmitter_id);
            startTimeView = itemView.findViewById(R.id.record_start_time);
            endTimeView = itemView.findViewById(R.id.record_end_time);

            downloadView = itemView.findViewById(R.id.tv_report_dowload);

        }
    }
}
