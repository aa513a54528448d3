/*
 * Gson model of an upload body: a cgm_id string next to a measures object holding a unit string
 * and a data array of readings, each with an id, an integer value and a datetime string. The
 * nested objects are built through their constructors and serialized as one tree, shaped like
 * {"cgm_id":…,"measures":{"unit":…,"data":[{"id":…,"value":120,"datetime":…}]}}.
 */
package melsatro.co.uk.infinivocgm.models.iris_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IrisPostRequest {
    @Expose
    @SerializedName("cgm_id")
    public String cgmId;
    @Expose
    @SerializedName("measures")
    public IrisMeasures measures;

    public static class IrisMeasures {
        @Expose
        @SerializedName("unit")
        public String unit;
        @Expose
        @SerializedName("data")
        public List<IrisBgReading> data;

        public IrisMeasures(String unit, List<IrisBgReading> data) {
            this.unit = unit;
            this.data = data;
        }

        @Override
        public String toString() {
            return "IrisMeasures{" +
                    "unit='" + unit + '\'' +
                    ", data=" + data +
                    '}';
        }
    }

    public static class IrisBgReading {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("value")
        public int value;
        /**
         * Written under the key datetime, not timeString; the string goes out as given, with no
         * date parsing or formatting here.
         */
        @Expose
        @SerializedName("datetime")
        public String timeString;

        public IrisBgReading(String id, int value, String timeString) {
            this.id = id;
            this.value = value;
            this.timeString = timeString;
        }

        @Override
        public String toString() {
            return "IrisBgReading{" +
                    "id='" + id + '\'' +
                    ", value=" + value +
                    ", timeString='" + timeString + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "IrisPostRequest{" +
                "cgmId='" + cgmId + '\'' +
                ", measures=" + measures +
                '}';
    }

    public IrisPostRequest(String cgmId, IrisMeasures measures) {
        this.cgmId = cgmId;
        this.measures = measures;
    }
}
