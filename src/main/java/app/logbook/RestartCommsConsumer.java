/*
 * Each time it is called, it ignores the value and asks the settings fragment's view model to
 * restart communications.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

public class RestartCommsConsumer implements io.reactivex.functions.Consumer<Object> {

    public final SettingsFragment fragment;

    public RestartCommsConsumer(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void accept(Object o) {
        this.fragment.settingsViewModel.restartComms();
    }
}
