/*
 * For each CGMService emitted, subscribes to its sensor status stream on the io scheduler.
 * Statuses are delivered to SensorStatusConsumer2 on the main thread. The subscription is added to
 * the fragment's disposables so it can be disposed with them.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class SensorServiceSubscriber implements io.reactivex.functions.Consumer {

    public final MainHomeFragment fragment;

    public SensorServiceSubscriber(MainHomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Subscribes to the service's sensor status on the main thread
    @Override
    public final void accept(Object obj) {

        final MainHomeFragment fragment = this.fragment;
        CGMService service = (CGMService) obj;
        Log.i("MainHomeFragment", "getSensorStatus MainHomeFragment service=" + service);
        // Errors go to Functions.ON_ERROR_MISSING, which reports them to RxJavaPlugins as
        // unhandled. The completion and subscribe callbacks do nothing.
        fragment.disposables.add(service.getSensorStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SensorStatusConsumer2(fragment), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

    }

}
