/*
 * Marker interface for the no-calibration reading DAO; it declares no methods.
 */
package app.alarm.dao;

public interface NoCalibrationBgDao {
}
