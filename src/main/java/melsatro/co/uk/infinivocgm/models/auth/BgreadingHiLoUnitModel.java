/*
 * Holds one stored row of high and low glucose limits, with a unit code where 0 is mmol/L and 1 is
 * mg/dl, a row id and a sync flag.
 */
package melsatro.co.uk.infinivocgm.models.auth;

/**
 * mmol/L（0；default）    mg/dl（1）
 */
public class BgreadingHiLoUnitModel {

    public int synced;
    /**
     * mmol/L（0）, mg/dl（1）
     */
    public int unitsOfMeasure;
    /**
     * 数据id
     */
    public int dbId;

    public double highThreshold;
    public double lowThreshold;
    public double highAlarmValue;
}
