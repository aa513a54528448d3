/*
 * Handles a failed history retrieval on the home screen: it hides the progress banner, clears the
 * in-progress preference flag and logs the error with its stack trace.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;

import android.util.Log;
import android.view.View;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public class HistoryErrorConsumer implements Consumer {
    public final HomeScreenActivity activity;

    public HistoryErrorConsumer(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        // Unlike the SingleActivity error handler, this one pushes nothing to the history subject.
        this.activity.findViewById(R.id.snack_bar).setVisibility(View.GONE);
        PreferenceUtils.putBoolean(this.activity.getApplicationContext(), "get_history_data_ing", false);
        Log.e("jdoe", "error while retrieving history: ");
        ((Throwable) o).printStackTrace();
    }
}
