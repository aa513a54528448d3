/*
 * Holds the views of the wear record layout, including a RecyclerView and several TextViews, in
 * public final fields set once.
 */
package app.cgm.core.main.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_wear_his_record, looked up by WearHisRecordFragment.
 */
public final class WearHisRecordBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView blood;
    public final TextView lineOne;
    public final TextView lineThree;
    public final TextView lineTwo;
    public final RecyclerView recycleWearingRecord;
    public final TextView time;

    /**
     * The order here is lineOne, lineThree, lineTwo, matching the field order rather than numeric
     * order. Callers must follow it exactly, since all three are TextView and a mix-up compiles.
     */
    public WearHisRecordBinding(LinearLayout root, TextView blood, TextView lineOne, TextView lineThree,
                                TextView lineTwo, RecyclerView recycleWearingRecord, TextView time) {
        this.root = root;
        this.blood = blood;
        this.lineOne = lineOne;
        this.lineThree = lineThree;
        this.lineTwo = lineTwo;
        this.recycleWearingRecord = recycleWearingRecord;
        this.time = time;
    }

    /**
     * Unlike the field, the return type stays View, so code that needs the LinearLayout reads root
     * directly or casts.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
