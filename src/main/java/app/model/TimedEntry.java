/*
 * Plain holder tying a name and a path to a long timestamp.
 */
package app.model;

public class TimedEntry  {
    public String name;
    public long timestamp;
    public String path;

    public TimedEntry(String name, long timestamp, String path) {

        this.name = name;
        this.timestamp = timestamp;
        this.path = path;
    }

}
