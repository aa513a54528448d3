/*
 * Error consumer that prints the stack trace of each received Throwable; the constructor's service
 * argument is not kept.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

public class ErrorPrinter implements io.reactivex.functions.Consumer {

    public ErrorPrinter(CGMService service) {}

    @Override
    public void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
