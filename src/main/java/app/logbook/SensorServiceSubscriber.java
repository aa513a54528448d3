package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;

import android.util.Log;

import g.a.s.b.a;

public final class SensorServiceSubscriber implements g.a.r.e_2 {

    public final MainHomeFragment fragment;

    public SensorServiceSubscriber(MainHomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Subscribes to the service's sensor status on the main thread
    @Override
    public final void accept(Object obj) {

        // A final local copy lets the nested subscription use the fragment.
        final MainHomeFragment fragment = this.fragment;
        CGMService service = (CGMService) obj;
        Log.i("MainHomeFragment", "getSensorStatus MainHomeFragment service=" + service);
        // Added to the fragment's disposables so it is disposed with them. Each service emission
        // adds another subscription.
        fragment.disposables.c(service.getSensorStatus()
                .s(g.a.v.a.c)
                .n(g.a.o.a.a.a())
                .q(new MainHomeStatusConsumer(fragment), a.e_4, a.c, a.d));

    }

}
