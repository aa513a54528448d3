/*
 * Records one communication failure. The constructor stamps the record with the current time, the
 * stored transmitter id, the start of the current session and the sensor id, all read from app
 * preferences. Each time is kept twice: as epoch milliseconds and as yyyy-MM-dd HH:mm:ss text in
 * the default locale. Setters and subclasses can replace any of these after construction.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.content.Context;
import android.content.SharedPreferences;

import app.cgm.ble.task.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 通讯异常记录
 */
public class CommExceptionModel {
    private String transmitterId;
    private String sensorId;
    private String recordTime;
    private Long recordTimestamp;
    private String startTime;
    private Long startTimestamp;

    /**
     * Marking these transient keeps the formatter and the context out of Java serialization and
     * out of Gson's default output.
     */
    public transient SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Field initializers run before the constructor body, so MyApplication.instance must already
     * be set when any record is created.
     */
    public transient Context mContext = MyApplication.instance.getApplicationContext();

    public CommExceptionModel() {
        recordTimestamp = System.currentTimeMillis();
        // getRecordTimestamp returns the Long set on the line above, and format turns its
        // milliseconds into text.
        recordTime = format.format(getRecordTimestamp());

        this.transmitterId = PreferenceUtils.getTransmitterId(mContext);

        //当前session的开始时间（秒）
        long sessionStarttime = PreferenceUtils.getLong(mContext, "session_start_time", 0L);
        // The preference holds seconds, so it is scaled here. For example, 1000 becomes 1000000
        // ms. With no stored session the default 0 stays 0 and formats as the epoch start in local
        // time.
        this.startTimestamp = TimeUnit.SECONDS.toMillis(sessionStarttime);

        this.startTime = format.format(getStartTimestamp());

        SharedPreferences sp = mContext.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE);
        // Falls back to an empty string when the key is absent, so sensorId is never null after
        // construction.
        this.sensorId = sp.getString("sensor_id__key","");
    }


    /** 0 not uploaded */
    private int isSync = 0;

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public Long getRecordTimestamp() {
        return recordTimestamp;
    }

    public void setRecordTimestamp(Long recordTimestamp) {
        this.recordTimestamp = recordTimestamp;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getTransmitterId() {
        return transmitterId;
    }

    public void setTransmitterId(String transmitterId) {
        this.transmitterId = transmitterId;
    }
}
