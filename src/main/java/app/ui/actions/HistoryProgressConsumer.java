package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;

import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

/**
 * The pair is (done, total) for retrieving missed readings.
 */
public class HistoryProgressConsumer implements Consumer {
    public final HomeScreenActivity activity;

    public HistoryProgressConsumer(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        Pair pair = (Pair) o;
        // As in SingleActivity: -100 (no fetch, the service's resting value) and -200 (the last-10
        // fetch) hide the banner; -100 also clears the flag.
        if (((Integer) pair.second).intValue() == -100 || ((Integer) pair.second).intValue() == -200) {
            if (((Integer) pair.second).intValue() == -100) {
                PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", false);
            }
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.GONE);
            return;
        }
        // (0, 0) ends retrieval: the flag is cleared, the banner hidden and the service sends its
        // sync broadcast.
        if (((Integer) pair.first).intValue() == 0 && ((Integer) pair.second).intValue() == 0) {
            PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", false);
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.GONE);

            this.activity.viewModel.service.sendSyncBroadcast();
        } else {
            // The get_history_data_ing preference tracks whether the banner is visible.
            PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", true);
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.VISIBLE);
            ((TextView) this.activity.findViewById(R.id.progress_text)).setText(String.format(this.activity.getString(R.string.home_screen_retrieving_missed_readings_count), new Object[]{pair.first, pair.second}));
            ((TextView) this.activity.findViewById(R.id.progress_text)).setTextColor(this.activity.getResources().getColor(R.color.chart_bg_indicator));
            ((ProgressBar) this.activity.findViewById(R.id.history_progress)).setMax(((Integer) pair.second).intValue());
            ((ProgressBar) this.activity.findViewById(R.id.history_progress)).setProgress(((Integer) pair.first).intValue());
        }
    }
}
