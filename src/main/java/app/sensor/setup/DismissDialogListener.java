/*
 * Shared, stateless dialog button listener that closes its dialog, whichever button was pressed.
 */
package app.sensor.setup;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
