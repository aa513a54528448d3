package app.alarm.dao;

/**
 * Declares no methods, so it places no requirement on any implementor.
 */
public interface BaseDao {
}
