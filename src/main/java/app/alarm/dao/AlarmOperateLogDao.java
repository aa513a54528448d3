/*
 * Marker interface for the alarm operation log DAO; it declares no methods.
 */
package app.alarm.dao;

public interface AlarmOperateLogDao {
}
