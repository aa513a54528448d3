package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The carbs events of patient_carbs_events. CarbsEventDaoImpl declares its other statements itself.
 */
public interface CarbsEventDao {
    void setSyncedByIds(List<String> ids);

    Flowable<List<PatientCarbsEvent>> getEventsAfter(long timestamp, String transmitterId, long startTime);
}
