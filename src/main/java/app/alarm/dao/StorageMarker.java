package app.alarm.dao;

/**
 * The session DAO as InfinovoDb hands it out. It declares no members of its own.
 */
public interface StorageMarker extends SensorSessionDao { }
