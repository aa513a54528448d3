/*
 * Orders TimedEntry objects by timestamp, newest first; entries stamped 200 and 100 sort as 200,
 * then 100.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.ExportDetailsFragment;

import app.model.TimedEntry;

import java.util.Comparator;

public class ReadingTimeComparator implements Comparator {
    /**
     * The fragment argument is not stored or used.
     */
    public ReadingTimeComparator(ExportDetailsFragment fragment) {
    }

    @Override
    public int compare(Object first, Object second) {
        TimedEntry firstEntry = (TimedEntry) first;
        // newest first
        return Long.compare(((TimedEntry) second).timestamp, firstEntry.timestamp);
    }
}
