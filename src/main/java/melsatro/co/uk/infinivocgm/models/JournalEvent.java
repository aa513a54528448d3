package melsatro.co.uk.infinivocgm.models;

/**
 * One entry of the log book: a reading or a patient event, shown in one list.
 */
public abstract class JournalEvent {

    public enum EventType {
        BG_READING,
        PATIENT_ALARM,
        PATIENT_CARBS,
        PATIENT_INSULIN,
        PATIENT_MEDICATION,
        PATIENT_NO_CALIBRATION_BG,
        PATIENT_SPORTS
    }

    public abstract EventType getType();

    public abstract long getTimestamp();

    public abstract double getValue();

    public abstract String getName();

    public abstract long getSnoozeDuration();
}
