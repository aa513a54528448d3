package app.cgm.client.core.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.content.DialogInterface;

/**
 * Cancel button of the pairing-failed dialog: the attempt is already stopped, so the dialog is
 * dismissed and the inputs stay as the cancel handler left them.
 */
public final class PairingCancelListener implements DialogInterface.OnClickListener {
    public final AddSensorFragment fragment;

    public PairingCancelListener(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
