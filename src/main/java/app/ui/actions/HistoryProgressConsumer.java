/*
 * Turns history-retrieval progress pairs into home screen state: the get_history_data_ing
 * preference flag, the snack_bar banner with its text and progress bar, and the view model's
 * history subject. A negative total acts as a marker and (0, 0) marks the end. Any other pair is
 * progress, with first as the count done and second as the total.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm._refactor.MainViewModel;

import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class HistoryProgressConsumer implements Consumer {
    public final HomeScreenActivity activity;

    public HistoryProgressConsumer(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        Pair pair = (Pair) o;
        // The home fragment redraws on the history subject, which is fed as SingleActivity feeds it.
        BehaviorSubject<Integer> historySubject = new ViewModelProvider(this.activity).get(MainViewModel.class).getHistorySubject;
        // As in SingleActivity: -100 (no fetch, the service's resting value) and -200 (the last-10
        // fetch) hide the banner; -100 also clears the flag.
        if (((Integer) pair.second).intValue() == -100 || ((Integer) pair.second).intValue() == -200) {
            if (((Integer) pair.second).intValue() == -100) {
                PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", false);
                historySubject.onNext(-100);
            } else if (historySubject.getValue() != -200) {
                historySubject.onNext(-200);
            }
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.GONE);
            return;
        }
        // (0, 0) ends retrieval: the flag is cleared, the banner hidden and the service sends its
        // sync broadcast.
        if (((Integer) pair.first).intValue() == 0 && ((Integer) pair.second).intValue() == 0) {
            PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", false);
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.GONE);
            historySubject.onNext(0);

            this.activity.viewModel.service.sendSyncBroadcast();
        } else {
            // While retrieval runs, the subject carries -50 once the last-10 fetch is recorded as
            // done, and 1 otherwise. Like -200, it is pushed only on a change, not on every
            // progress tick.
            int fetched = PreferenceUtils.getBoolean(this.activity.getApplicationContext(), "hasGetLast10", false) ? -50 : 1;
            if (historySubject.getValue() != fetched) {
                historySubject.onNext(fetched);
            }
            PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", true);
            this.activity.findViewById(R.id.snack_bar).setVisibility(View.VISIBLE);
            ((TextView) this.activity.findViewById(R.id.progress_text)).setText(String.format(this.activity.getString(R.string.home_screen_retrieving_missed_readings_count), new Object[]{pair.first, pair.second}));
            ((TextView) this.activity.findViewById(R.id.progress_text)).setTextColor(this.activity.getResources().getColor(R.color.chart_bg_indicator));
            ((ProgressBar) this.activity.findViewById(R.id.history_progress)).setMax(((Integer) pair.second).intValue());
            ((ProgressBar) this.activity.findViewById(R.id.history_progress)).setProgress(((Integer) pair.first).intValue());
        }
    }
}
