package app.chart;

import melsatro.co.uk.infinivocgm.statistics.HistoricalReadingsFragment;

import android.util.Pair;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

/**
 * Passes the loaded pair to the fragment for the given time range and returns it unchanged.
 */
public final class HistoricalPairHandler implements Function
{
    public final HistoricalReadingsFragment fragment;
    public final DateTime start;
    public final DateTime end;

    public HistoricalPairHandler(HistoricalReadingsFragment fragment, DateTime start, DateTime end)
    {
        this.fragment = fragment;
        this.start = start;
        this.end = end;
    }

    /**
     * The fragment counts the days with data between start and end. The same pair object is then
     * passed on unchanged.
     */
    @Override
    public final Object apply(Object o)
    {
        Pair listListPair = (Pair) o;
        fragment.countDaysWithData(start, end, listListPair);
        return listListPair;
    }
}
