/*
 * Maps a CGMService emitted by a stream to its sensor status. As a side effect it stores the
 * service on the settings fragment, where other handlers later reach its binder.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

public final class CgmServiceMapper implements io.reactivex.functions.Function {

    public final SettingsFragment fragment;

    public CgmServiceMapper(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) {
        CGMService cgmService = (CGMService) o;
        fragment.cgmService = cgmService;
        return cgmService.getSensorStatus();
    }
}
