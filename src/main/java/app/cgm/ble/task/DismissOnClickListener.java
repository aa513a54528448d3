/*
 * Shared stateless click listener that dismisses whichever dialog it is attached to, whichever
 * button was pressed.
 */
package app.cgm.ble.task;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
