package app.report.slice;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import e.e.a.a.e.n_2;

import java.util.List;

/**
 * Groups a session, a single reading and optionally a list of readings.
 */
public class BgReadingBatch {
    public BgReading reading;
    public List<BgReading> readings;
    public n_2 session;

    public BgReadingBatch(n_2 session, BgReading reading, int dataId, List<BgReading> readings) {
        this.session = session;
        this.reading = reading;
        this.readings = readings;
    }

    /**
     * readings stays null with this constructor, so check it before iterating.
     */
    public BgReadingBatch(n_2 session, BgReading reading, int dataId) {
        this.session = session;
        this.reading = reading;
    }
}
