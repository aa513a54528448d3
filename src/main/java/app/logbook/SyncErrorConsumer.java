/*
 * Logs the same fixed not-logged-in error under the CgmServiceViewModel tag, whatever value it
 * receives.
 */
package app.logbook;

import android.util.Log;

public class SyncErrorConsumer implements io.reactivex.functions.Consumer {

    public SyncErrorConsumer(CgmServiceViewModel viewModel) {
    }

    @Override
    public void accept(Object o) {
        Log.e(CgmServiceViewModel.class.getSimpleName(), "Cannot sync settings, user not logged in");
    }
}
