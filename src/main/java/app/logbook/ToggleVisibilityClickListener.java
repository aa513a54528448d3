/*
 * Click handler that switches the settings fragment's graphs container between gone and visible.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.view.View;

public final class ToggleVisibilityClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;

    public ToggleVisibilityClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        View graphsContainer = settingsFragment.viewBinding.graphsContainer;
        // Any state other than GONE, INVISIBLE included, becomes GONE, so an invisible container
        // is hidden fully instead of shown.
        graphsContainer.setVisibility(graphsContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }
}
