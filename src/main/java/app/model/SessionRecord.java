package app.model;

/**
 * One sensor session, a row of cgm_session_table. Times are in seconds.
 */
public class SessionRecord {
    public int id;
    public long startTime;
    public long endTime;
    /** column expectedCalibrationTime */
    public long expireTime;
    public long calibrationTime;
    /** column calibrationPerformed */
    public boolean calibrated;
    public String transmitterId;
    public String sensorId;
    /** column transmitterMac */
    public String mac;
    /** column transmitterFirmwareVersion */
    public String firmware;
    /** column transmitterSoftwareVersion */
    public String software;
    public int timeZone;
    public double startTimeZone;
    public double dataTimeZone;
    /** column factoryCode */
    public String factoryId;
    /** column transmitterSerialNumber */
    public String ownerId;
    /** column isFault */
    public boolean buckled;
    public int abnormalType;
}
