package melsatro.co.uk.infinivocgm.models.auth;

/**
 * A low transmitter battery report, a row of device_power_low_table.
 */
public class DevicePowerLowModel {
    public int dbId;
    public String transmitterId;
    public long startTime;
    public String startTimeString;
    public String readTime;
    public String country;
    public String power;
    public int usedDay;
    public int usedHour;
    public boolean synced;
}
