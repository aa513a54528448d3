package app.alarm.dao;

import java.util.List;

/**
 * The carbs events of patient_carbs_events. CarbsEventDaoImpl declares its other statements itself.
 */
public interface CarbsEventDao {
    void setSyncedByIds(List<String> ids);
}
