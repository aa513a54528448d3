/*
 * Long-click handler that ignores the adapter it is given and returns false, so the press is not
 * consumed.
 */
package app.logbook;

import android.view.View;

public class NoOpLongClickListener implements View.OnLongClickListener {

    public NoOpLongClickListener(final JournalAdapter adapter) {
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
