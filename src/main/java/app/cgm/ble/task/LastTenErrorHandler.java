/*
 * When the last-ten sync fails, resets the sync counter, stores hasGetLast10 as false, rechecks
 * the latest reading and restarts the connect sequence before printing the error.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

public class LastTenErrorHandler implements io.reactivex.functions.Consumer {
    public final CGMService service;

    public LastTenErrorHandler(CGMService service) {
        this.service = service;
    }

    @Override
    public void accept(Object error) {
        Throwable throwable = (Throwable) error;
        service.syncCount = 0;
        PreferenceUtils.putBoolean(service, "hasGetLast10", false);
        service.checkLatestReading();
        CGMService.runConnectSequence(service, true);
        throwable.printStackTrace();
    }
}
