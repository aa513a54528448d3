package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

/**
 * Rx error consumer that casts its input to Throwable and prints the stack trace; the service
 * argument is ignored.
 */
public class ErrorLogger implements io.reactivex.functions.Consumer {


    public ErrorLogger(CGMService service) {
    }

    @Override
    public void accept(Object e) {
        Throwable error = (Throwable)e;
        error.printStackTrace();
    }
}
