/*
 * LiveData observer that shows the wear-history list. On each change it wraps the emitted list in
 * a new HistoryAdapter and sets it on the fragment's recycleWearingRecord view, which uses a
 * one-column GridLayoutManager.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.WearHisRecordFragment;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import app.wear.history.HistoryAdapter;

import java.util.List;

public final class WearHisRecordObserver implements Observer {
    public final WearHisRecordFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        WearHisRecordFragment fragment = this.fragment;
        List it = (List) obj;
        HistoryAdapter historyAdapter = new HistoryAdapter(fragment.getContext(), it);
        // A new layout manager and adapter replace the old ones on every change, so the whole list
        // is rebuilt rather than updated item by item.
        fragment.wearHisRecordBinding.recycleWearingRecord.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        fragment.wearHisRecordBinding.recycleWearingRecord.setAdapter(historyAdapter);
    }

    public WearHisRecordObserver(final WearHisRecordFragment fragment) {
        this.fragment = fragment;
    }
}
