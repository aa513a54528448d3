package app.logbook;

/**
 * Only keeps the HomeFragment it is given and has no behaviour of its own.
 */
public final class SourceHolder {

    public final HomeFragment source;

    public SourceHolder(HomeFragment source) {
        this.source = source;
    }
}
