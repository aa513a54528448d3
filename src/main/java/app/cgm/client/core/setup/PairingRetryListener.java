package app.cgm.client.core.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.content.DialogInterface;

/**
 * Retry button of the pairing-failed dialog: the timeout has already cancelled the attempt, so
 * pressing the start button again restarts pairing with the entered id and PIN.
 */
public final class PairingRetryListener implements DialogInterface.OnClickListener {
    public final AddSensorFragment fragment;

    public PairingRetryListener(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.binding.startPairingButton.performClick();
    }
}
