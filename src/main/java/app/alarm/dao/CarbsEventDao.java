package app.alarm.dao;

/**
 * Empty interface. CarbsEventDaoImpl implements it and declares all of its statements itself.
 */
public interface CarbsEventDao {
}
