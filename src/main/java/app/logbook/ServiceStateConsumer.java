/*
 * Consumer built from the view model that casts each value it receives to a Retrofit Response and
 * keeps nothing from it.
 */
package app.logbook;

public class ServiceStateConsumer implements io.reactivex.functions.Consumer {

    public ServiceStateConsumer(CgmServiceViewModel cgmServiceViewModel) {

    }

    @Override
    public void accept(Object o) {
        retrofit2.Response value = (retrofit2.Response) o;
    }
}
