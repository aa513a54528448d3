/*
 * Holds one glucose reading as a journal event of type BG_READING. The journal reads its time from
 * time and its value from value. Fields with SerializedName and Expose map to JSON keys for Gson.
 * The fields declared after the constructors have no Gson annotations and hold local state: the
 * session the reading belongs to, time zones, abnormality, and upload, history and display flags.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BgReading extends JournalEvent {


    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("bytearray")
    @Expose
    public String byteArray;

    /**
     * The JSON key date fills this text field, which is separate from the numeric time that
     * getTimestamp returns.
     */
    @SerializedName("date")
    @Expose
    public String timeString;

    @SerializedName("pid")
    @Expose
    public String patientId;

    /**
     * 对应的sensor
     */
    @SerializedName("sensorId")
    @Expose
    public String sensorId;

    /**
     * 对应的transmitter
     */
    @SerializedName("transmitterId")
    @Expose
    public String transmitterId;

    /**
     * 血糖值
     */
    @SerializedName("value")
    @Expose
    public double value;

    /**
     * 血糖值-rawValue
     */
    @SerializedName("rawValue")
    @Expose
    public int rawValue;

    /**
     * 血糖趋势 eg(0.0, -1.0)
     */
    @SerializedName("trend")
    @Expose
    public double trend;

    /**
     * 单位
     */
    @SerializedName("unitsOfMeasure")
    @Expose
    public String unitsOfMeasure;


    public BgReading() {
    }

    /**
     * Builds a reading that knows only its position in the session; time, value and every other
     * field keep their defaults.
     */
    public BgReading(int idWithinSession) {
        this.idWithinSession = idWithinSession;
    }

    /**
     * These two fields are what getTimestamp and getValue return, so this form is enough for an
     * entry that only needs a time and a value.
     */
    public BgReading(long time, double value) {
        this.time = time;
        this.value = value;
    }

    /**
     * 时间戳
     */
    public long time;

    /**
     * session开始的时间
     */
    public long startTime;
    /**
     * 用于判断sensor在哪一个session产生的bgReading
     */
    public int idWithinSession;

    public int sessionId;

    /**
     * 前一个读数和当前读数速率
     */
    public double cv = -1d;

    public double readingCurrent;

    /**血糖读数异常类型，取值见 TYPE_ABNORMAL_* */
    public int abnormalType = 0;

    /**
     * Codes for abnormalType; 0 means not abnormal and is the value the field starts with.
     */
    public static final int TYPE_ABNORMAL_FALSE = 0;
    public static final int TYPE_ABNORMAL_ELECTRIC_TO_LOW = 1;
    public static final int TYPE_ABNORMAL_ELECTRIC_TO_HIGH = 2;
    public static final int TYPE_ABNORMAL_CV = 3;
    public static final int TYPE_ABNORMAL_CV_UNKNOWN = 4;

    public double startTimeZone;

    public int timeZone;

    public boolean isCalibration;

    public double dataTimeZone;

    public boolean isAbnormal;
    //数据是否上传
    public boolean isSynced;
    //是否是历史校准值
    public boolean isHistory;

    public boolean waitUpload;
    public boolean isWaitShow;
    public boolean isHistoryExport;
    //是否在历史记录中显示
    public boolean isGetInHistory;

    @Override
    public EventType getType() {
        return EventType.BG_READING;
    }

    @Override
    public long getTimestamp() {
        // The journal time comes from time, not from startTime or the text date, so a reading
        // whose time is never set sorts at 0.
        return time;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public String getName() {
        // Readings have no name, so any code that shows event names must handle null for this
        // type.
        return null;
    }

    @Override
    public long getSnoozeDuration() {
        return 0;
    }


}
