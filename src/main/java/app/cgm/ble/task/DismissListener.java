/*
 * Shared, stateless click listener that closes whichever dialog it is attached to; callers reuse
 * the single INSTANCE.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.content.DialogInterface;

/**
 * Dismisses the clicked dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int sharedState = CGMService.sharedState;
        dialog.dismiss();
    }
}
