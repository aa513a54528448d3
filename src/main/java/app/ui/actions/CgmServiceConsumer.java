/*
 * Once the CGM service arrives, subscribes to its Bluetooth-enabled stream and feeds each state to
 * MainBleSnackbarConsumer. The subscription is kept in the activity's disposable.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class CgmServiceConsumer implements Consumer {
    public final MainActivity activity;

    public CgmServiceConsumer(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        final MainActivity activity = this.activity;
        // The stream is subscribed on the io scheduler, but values are delivered on the main
        // thread, which the snackbar consumer needs because it touches views.
        activity.disposable.add(((CGMService)o).observeBluetoothEnabled().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MainBleSnackbarConsumer(activity), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }
}
