package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;

/**
 * The alarm thresholds and unit, kept in bg_readings_high_low_unit_table.
 */
public interface HiLoUnitDao {
    long insert(BgreadingHiLoUnitModel model);

    void update(BgreadingHiLoUnitModel model);

    void markAllSynced();

    BgreadingHiLoUnitModel loadAll();
}
