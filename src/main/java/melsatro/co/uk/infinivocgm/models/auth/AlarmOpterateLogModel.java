package melsatro.co.uk.infinivocgm.models.auth;

/**
 * A change of an alarm setting, a row of alarm_operate_log_table.
 */
public class AlarmOpterateLogModel {
    public int dbId;
    public long timestamp;
    public String opDateTime;
    public String operate_type;
    public String operate_second_type;
    public double operate_value;
    public int synced;
}
