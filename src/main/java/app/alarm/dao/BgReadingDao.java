/*
 * Declares the writes, observers and one-time lookups for glucose readings, most of them scoped by
 * transmitter id and session start time. The observers return a Flowable, except
 * observeReadingsInRange, which returns a LiveData; the other methods return their result
 * directly.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The glucose readings of bg_readings_table. Start times are in milliseconds.
 */
public interface BgReadingDao {
    long insertReading(BgReading reading);

    void updateReadings(List<BgReading> readings);

    void markSyncedByIds(List<String> uuids);

    void updateTrend(double trend, int idWithinSession, String transmitterId, long startTime);

    void updateAbnormalFlags(String transmitterId, long startTime, int idWithinSession, boolean isAbnormal, int abnormalType, double cv);

    void resetWaitShow();

    /**
     * count comes last here but first in getRecentReadings, so the argument orders of the two
     * methods differ.
     */
    Flowable<List<BgReading>> observeRecentReadings(String transmitterId, long startTime, int count);

    /**
     * As in the other methods, the long after transmitterId scopes the session. startTime and
     * endTime come before it and form a separate range.
     */
    Flowable<List<BgReading>> observeValidReadings(double minValue, double maxValue, long startTime, long endTime, String transmitterId, long startTimeMillis);

    Flowable<List<BgReading>> observeCalibrations(long calibrationWindowMs, String transmitterId, long startTime);

    List<BgReading> getUnsyncedReadings(String transmitterId, long startTime);

    /**
     * idWithinSession is an int here, while findBySessionIds takes those ids as strings.
     */
    List<BgReading> getSessionReadings(int idWithinSession, String transmitterId, long startTime);

    BgReading getSingleSessionReading(int idWithinSession, String transmitterId, long startTime);

    BgReading getLatestReading(String transmitterId, long startTime);

    List<BgReading> getRecentReadings(int count, String transmitterId, long startTime);

    List<BgReading> getCalibrationsInRange(long startTime, long endTime, String transmitterId, long start2);

    List<BgReading> findBySessionIds(String transmitterId, long sessionStart, List<String> idsWithinSession);

    LiveData<List<BgReading>> observeReadingsInRange(long startTime, long endTime, String transmitterId, long startTimeMillis);

    BgReading getLatestInCurrentSession(int sessionId, String transmitterId, long startTime);
}
