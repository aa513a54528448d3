/*
 * Closes the CgmStatusDialog it was built with; the clicked view is ignored.
 */
package app.logbook;

import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final CgmStatusDialog dialog;

    public DialogDismissListener(CgmStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
