package app.alarm.dao;

/**
 * The low battery reports of device_power_low_table. Writes go through DevicePowerLowDaoImpl's
 * statements.
 */
public interface DevicePowerLowDao {
}
