/*
 * Plain holder for a label, an integer slot and a float scale, set by the second constructor.
 */
package app.model;

public class SampleRecord {

    public String label;
    public int slot;
    public float scale;

    public SampleRecord() {
    }

    public SampleRecord(String label, String legend, int slot, float scale) {
        this.label = label;
        this.slot = slot;
        this.scale = scale;
    }
}
