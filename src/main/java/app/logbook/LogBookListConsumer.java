/*
 * Receives a loaded list of log book events and stores it on both the fragment and its
 * JournalAdapter. It then refreshes the list and shows the no-data view only when the list is
 * empty.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;

import android.view.View;

import io.reactivex.functions.Consumer;

import java.util.List;

public class LogBookListConsumer implements Consumer {
    public final LogBookFragment.LogBookLoadCallback holder;

    public LogBookListConsumer(LogBookFragment.LogBookLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void accept(Object o) {
        List insulinEventModels = (List) o;
        holder.fragment.binding.logbookRecycler.setVisibility(View.VISIBLE);
        holder.fragment.events = insulinEventModels;
        JournalAdapter adapter = holder.fragment.adapter;
        // The adapter gets the same list reference as the fragment, and notifyDataSetChanged
        // redraws every row.
        adapter.events = insulinEventModels;
        adapter.notifyDataSetChanged();
        // The recycler stays visible even for an empty list; only the no-data message is switched,
        // shown when size is 0 and hidden otherwise.
        holder.fragment.binding.logbookNoData.setVisibility(
                insulinEventModels.size() > 0 ? View.GONE : View.VISIBLE);
    }
}
