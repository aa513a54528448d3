/*
 * Static lookups that turn numeric protocol codes into text for logging; each method is a switch
 * over one code space and keeps no state. Every unlisted value falls to a default that still
 * prints the number, so an unexpected code logs as, for example, "Reserved for future use (40)"
 * rather than failing. Callers can pass any int without range checks.
 */
package app.cgm.ble.task;

/**
 * Readable names of the CGM control-point op codes and fields, for the log.
 */
public final class CgmDataParser {
    /**
     * Private so that the class is used only through its static methods.
     */
    private CgmDataParser() {
    }

    /**
     * Covers codes 1 to 28; for example 26 gives "Start the Session", while 0 or 29 take the
     * default branch.
     */
    public static String parseCgmOpCode(int code) {
        switch (code) {
            case 1: return "Set CGM Communication Interval";
            case 2: return "Get CGM Communication Interval";
            case 3: return "CGM Communication Interval response";
            case 4: return "Set Glucose Calibration Value";
            case 5: return "Get Glucose Calibration Value";
            case 6: return "Glucose Calibration Value response";
            case 7: return "Set Patient High Alert Level";
            case 8: return "Get Patient High Alert Level";
            case 9: return "Patient High Alert Level Response";
            case 10: return "Set Patient Low Alert Level";
            case 11: return "Get Patient Low Alert Level";
            case 12: return "Patient Low Alert Level Response";
            case 13: return "Set Hypo Alert Level";
            case 14: return "Get Hypo Alert Level";
            case 15: return "Hypo Alert Level Response";
            case 16: return "Set Hyper Alert Level";
            case 17: return "Get Hyper Alert Level";
            case 18: return "Hyper Alert Level Response";
            case 19: return "Set Rate of Decrease Alert Level";
            case 20: return "Get Rate of Decrease Alert Level";
            case 21: return "Rate of Decrease Alert Level Response";
            case 22: return "Set Rate of Increase Alert Level";
            case 23: return "Get Rate of Increase Alert Level";
            case 24: return "Rate of Increase Alert Level Response";
            case 25: return "Reset Device Specific Alert";
            case 26: return "Start the Session";
            case 27: return "Stop the Session";
            case 28: return "Response Code";
            default: return "Reserved for future use (" + code + ")";
        }
    }

    /**
     * Six op codes, 1 to 6; 0 and anything above 6 are reported as reserved.
     */
    public static String parseRacpOpCode(int code) {
        switch (code) {
            case 1: return "Report stored records";
            case 2: return "Delete stored records";
            case 3: return "Abort operation";
            case 4: return "Report number of stored records";
            case 5: return "Number of stored records response";
            case 6: return "Response Code";
            default: return "Reserved for future use (" + code + ")";
        }
    }

    /**
     * Unlike the op codes, 0 is a named operator here ("Null"); 7 and upward are reserved.
     */
    public static String parseRacpOperator(int operator) {
        switch (operator) {
            case 0: return "Null";
            case 1: return "All records";
            case 2: return "Less than or equal to";
            case 3: return "Greater than or equal to";
            case 4: return "Within range of (inclusive)";
            case 5: return "First record";
            case 6: return "Last record";
            default: return "Reserved for future use (" + operator + ")";
        }
    }

    /**
     * Values 1 to 10 are named; 0 and 11 upward fall to the default.
     */
    public static String parseSampleType(int type) {
        switch (type) {
            case 1: return "Capillary Whole blood";
            case 2: return "Capillary Plasma";
            case 3: return "Venous Whole blood";
            case 4: return "Venous Plasma";
            case 5: return "Arterial Whole blood";
            case 6: return "Arterial Plasma";
            case 7: return "Undetermined Whole blood";
            case 8: return "Undetermined Plasma";
            case 9: return "Interstitial Fluid (ISF)";
            case 10: return "Control Solution";
            default: return "Reserved for future use (" + type + ")";
        }
    }

    /**
     * The named values are not contiguous: 1 to 5 and 15 are named, so 6 to 14 print as reserved,
     * e.g. 7 gives "Reserved for future use (7)".
     */
    public static String parseSampleLocation(int location) {
        switch (location) {
            case 1: return "Finger";
            case 2: return "Alternate Site Test (AST)";
            case 3: return "Earlobe";
            case 4: return "Control Solution";
            case 5: return "Subcutaneous tissue";
            case 15: return "Sample Location value not available";
            default: return "Reserved for future use (" + location + ")";
        }
    }

    /**
     * Only 0 and 65535 get text; every other value, such as 120, is returned as the plain number
     * "120" with no reserved wording.
     */
    public static String parseCalibrationTime(int time) {
        switch (time) {
            case 0: return "Calibration required";
            case 65535: return "Calibration not required";
            default: return String.valueOf(time);
        }
    }
}
