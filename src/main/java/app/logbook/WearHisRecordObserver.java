package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.WearHisRecordFragment;

import androidx.recyclerview.widget.GridLayoutManager;

import app.wear.history.HistoryAdapter;

import java.util.List;

public final class WearHisRecordObserver implements d.o.s {
    public final WearHisRecordFragment fragment;

    @Override
    public final void a(Object obj) {
        // Every emitted list builds a fresh HistoryAdapter and a one-column GridLayoutManager,
        // replacing the previous adapter on each update.
        WearHisRecordFragment fragment = this.fragment;
        List it = (List) obj;
        HistoryAdapter historyAdapter = new HistoryAdapter(fragment.g(), it);
        fragment.wearHisRecordBinding.b.setLayoutManager(new GridLayoutManager(fragment.g(), 1));
        fragment.wearHisRecordBinding.b.setAdapter(historyAdapter);
    }

    public WearHisRecordObserver(final WearHisRecordFragment fragment) {
        this.fragment = fragment;
    }
}
