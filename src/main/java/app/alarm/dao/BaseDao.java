package app.alarm.dao;

/**
 * The reading DAO as InfinovoDb hands it out. It declares no methods of its own.
 */
public interface BaseDao extends BgReadingDao {
}
