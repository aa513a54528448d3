/*
 * Journal entry for a glucose value typed in by the user, reported as PATIENT_NO_CALIBRATION_BG
 * with amount as its value and timestamp as its time. It has the same session, sync, time zone and
 * add, edit or delete fields as the other patient events. It also holds a type code with two
 * display names.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

//自定义非校准血糖（指用户手动输入的数据，未使用采血针校准的数据）

public class PatientNoCalibrationBg extends JournalEvent {

    public long timestamp;
    public double amount;
    public String date;
    public String id;
    public String pid;
    public int dbId;
    public int sessionId;
    public boolean synced;
    public long startTime;
    public String transmitterId;
    public int timeZone;
    public double startTimeZone;
    public double dataTimeZone;
    public String noCalibrationBgType;
    public String type;
    public String noCalibrationBgTypeName;//非校准血糖类型名（编辑血糖）
    public String noCalibrationBgName;//非校准血糖名（血糖）
    public int addOrEditOrDelFlag;//1为新增数据，2为修改，3为删除
    public double nearestBgValue;

    @Override
    public EventType getType() {
        return EventType.PATIENT_NO_CALIBRATION_BG;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        // Returns the entered glucose amount as stored; this class has no unit field of its own.
        return amount;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getSnoozeDuration() {
        return 0;
    }
}
