package app.ui.actions;

import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import g.a.r.e_2;

public final class CgmServiceConsumer implements e_2 {
    public final MainActivity activity;

    public CgmServiceConsumer(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final MainActivity activity = this.activity;
        // Bluetooth state from the received service feeds MainBleSnackbarConsumer; the
        // subscription is kept in activity.disposable.
        activity.disposable.c(((CGMService)o).observeBluetoothEnabled().s(g.a.v.a.c).n(g.a.o.a.a.a()).q(new MainBleSnackbarConsumer(activity), g.a.s.b.a.e_4, g.a.s.b.a.c, g.a.s.b.a.d));
    }
}
