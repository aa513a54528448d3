/*
 * Shows or hides the settings fragment's unit radio group on each click.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.view.View;
import android.widget.RadioGroup;

public final class ToggleGroupClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;

    public ToggleGroupClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        RadioGroup toggleSettingsGroup = settingsFragment.viewBinding.unitRadioGroup;
        // Any state other than GONE, INVISIBLE included, counts as shown and becomes GONE;
        // viewBinding must already be set when a click arrives.
        toggleSettingsGroup.setVisibility(toggleSettingsGroup.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }
}
