/*
 * Alarm and display settings sent by the server and mapped by Gson. Several JSON keys differ from
 * the field names: alarmStatus fills alarmsEnabled, highGlucoseRangeStartNumber fills
 * highThreshold and highGlucoseRangeEndNumber fills highThresholdAlarm. Switches are int or boxed
 * Integer codes, not booleans. A boxed switch reads null when its key is absent, while int and
 * float fields read 0. carbUnits is free text. changed has no Gson annotations and is meant for
 * local use.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 从服务器返回
 */
public class PatientSettings {

    /**
     * 单位
     */
    @SerializedName("unitsOfMeasure")
    @Expose
    public int unitsOfMeasure;


    /**
     * 警报的单独开关
     */
    @SerializedName("alarmAllSwitchStatus")
    @Expose
    public Integer alarmAllSwitchStatus;
    /**
     * 警报的总开关
     */
    @SerializedName("alarmStatus")
    @Expose
    public int alarmsEnabled;

    //碳水单位 g; grams || BU
        @SerializedName("carbohydratesUnits")
        @Expose
        public String carbUnits;

    /**
     * 警报的声音开关
     */
    @SerializedName("alarmSoundStatus")
    @Expose
    public int alarmsSoundEnabled;

    /**
     * 警报的震动开关
     */

    @SerializedName("alarmVibrateStatus")
    @Expose
    public int alarmsVibrateEnabled;


    /**
     * 高血糖预警的开关
     */
    @SerializedName("threeSwitchStatus")
    @Expose
    public Integer threeSwitchStatus;


    /**
     * 高血糖值：精确到0.1/1
     */

    @SerializedName("highGlucoseRangeStartNumber")
    @Expose
    public float highThreshold;

    /**
     * 高警报的单独开关
     */
    @SerializedName("highalarmAllSwitchStatus")
    @Expose
    public Integer highalarmAllSwitchStatus;
    /**
     * 高警报的声音开关
     */
    @SerializedName("highalarmSoundStatus")
    @Expose
    public Integer highalarmsSoundEnabled;

    /**
     * 高警报的震动开关
     */

    @SerializedName("highalarmVibrateStatus")
    @Expose
    public Integer highalarmsVibrateEnabled;

    /**
     * 低警报的单独开关
     */
    @SerializedName("lowalarmAllSwitchStatus")
    @Expose
    public Integer lowalarmAllSwitchStatus ;
    /**
     * 低警报的声音开关
     */
    @SerializedName("lowalarmSoundStatus")
    @Expose
    public Integer lowalarmsSoundEnabled;

    /**
     * 低警报的震动开关
     */

    @SerializedName("lowalarmVibrateStatus")
    @Expose
    public Integer lowalarmsVibrateEnabled;


    /**
     * 高血糖值,精确到0.1/1
     */

    @SerializedName("highGlucoseRangeEndNumber")
    @Expose
    public float highThresholdAlarm;

    /**
     * 低血糖值,精确到0.1/1
     */

    @SerializedName("lowGlucoseRangeEndNumber")
    @Expose
    public float lowThreshold;
    /**
     * 严重低血糖值,精确到0.1/1
     */

    @SerializedName("urgentLowNumber")
    @Expose
    public float urgentLowThreshold;

    /**
     * 是否更改单位
     */
    public boolean changed;
    /**
     * Codes for unitsOfMeasure: 0 for mmol/L and 1 for mg/dl, the same mapping
     * BgreadingHiLoUnitModel documents.
     */
    public static final int UNIT_MMOL = 0;
    public static final int UNIT_MG = 1;
}
