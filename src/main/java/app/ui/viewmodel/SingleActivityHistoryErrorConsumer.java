/*
 * Handles a failed history retrieval in SingleActivity: it clears the in-progress flag, hides the
 * banner, resets the history subject and logs the error.
 */
package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.SingleActivity;

import android.util.Log;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public final class SingleActivityHistoryErrorConsumer implements Consumer {
    public final SingleActivity activity;

    public SingleActivityHistoryErrorConsumer(final SingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final SingleActivity activity = this.activity;
        PreferenceUtils.putBoolean(activity.getApplicationContext(), "get_history_data_ing", false);
        activity.findViewById(R.id.snack_bar).setVisibility(8);
        // 0 is also the value the home screen's progress consumer pushes when retrieval completes,
        // so subscribers see a failure the same way as a finished fetch.
        activity.mainViewModel.getHistorySubject.onNext(0);
        Log.e("jdoe", "error while retrieving history: ");
        ((Throwable)o).printStackTrace();
    }
}
