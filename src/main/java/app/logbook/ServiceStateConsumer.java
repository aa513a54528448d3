package app.logbook;

public class ServiceStateConsumer implements g.a.r.e_2 {

    public ServiceStateConsumer(CgmServiceViewModel cgmServiceViewModel) {

    }

    @Override
    public void accept(Object o) {
        // A value of any other type throws ClassCastException here.
        n.z value = (n.z) o;
    }
}
