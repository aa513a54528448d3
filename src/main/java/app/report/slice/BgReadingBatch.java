/*
 * Holds a chart data set together with one blood glucose reading and, optionally, a list of
 * readings.
 */
package app.report.slice;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import com.github.mikephil.charting.data.CombinedData;

import java.util.List;

public class BgReadingBatch {
    public BgReading reading;
    public List<BgReading> readings;
    public CombinedData session;

    public BgReadingBatch(CombinedData session, BgReading reading, int dataId, List<BgReading> readings) {
        this.session = session;
        this.reading = reading;
        this.readings = readings;
    }

    /**
     * This form leaves readings null, so callers must check it before iterating.
     */
    public BgReadingBatch(CombinedData session, BgReading reading, int dataId) {
        this.session = session;
        this.reading = reading;
    }
}
