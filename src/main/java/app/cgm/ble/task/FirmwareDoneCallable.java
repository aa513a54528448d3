package app.cgm.ble.task;

import java.util.concurrent.Callable;

/**
 * Ends the connect sequence once the firmware version is stored.
 */
public final class FirmwareDoneCallable implements Callable<Integer> {
    public static final FirmwareDoneCallable INSTANCE = new FirmwareDoneCallable();

    @Override
    public Integer call() {
        return 1;
    }
}
