package app.alarm.dao;

/**
 * Declares no members, so implementing it adds no behaviour.
 */
public interface StorageMarker { }
