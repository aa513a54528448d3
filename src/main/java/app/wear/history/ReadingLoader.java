/*
 * Fetches a session's latest BgReading off the main thread for the adapter's end-time column.
 */
package app.wear.history;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.model.SessionRecord;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ReadingLoader implements Callable<BgReading> {
    public final HistoryAdapter adapter;
    public final SessionRecord record;

    public ReadingLoader(HistoryAdapter adapter, SessionRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public BgReading call() {
        BaseDao dao = InfinovoDb.getInstance(adapter.context).getBgReadingDao();
        // The DAO is cast to its implementation for this query, which takes the session start
        // converted from seconds to milliseconds.
        BgReading reading = ((BgReadingDaoImpl) dao)
                .getLatestReading(record.transmitterId, TimeUnit.SECONDS.toMillis(record.startTime));

        // An empty BgReading stands in for null because an RxJava callable must not return null;
        // the consumer leaves the view blank for a reading with time 0.
        return reading != null ? reading : new BgReading();
    }
}
