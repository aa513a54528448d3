/*
 * Callback run when sensor removal succeeds: it finishes the current activity, then starts
 * SingleActivity with the extra targetFlag set to 1.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;

import android.content.Intent;

public class SensorRemovedHandler implements MainViewModel.IRemoveSensorCallback {

    public final HomeFragment fragment;

    public SensorRemovedHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onRemoveSensorSuccess() {
        // finish() does not detach the fragment at once, so the second requireActivity() below
        // still returns the same activity.
        fragment.requireActivity().finish();
        Intent intent = new Intent(fragment.getContext(), SingleActivity.class);
        intent.putExtra("targetFlag", 1);
        fragment.requireActivity().startActivity(intent);
    }
}
