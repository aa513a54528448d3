package app.alarm.dao;

/**
 * The records of transmitter_buckled_exception_table. Writes go through
 * TransmitterBuckledExceptionDaoImpl's insertion adapter.
 */
public interface TransmitterBuckledExceptionDao {
}
