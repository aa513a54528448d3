/*
 * Shows the sensor wear history: onCreateView inflates a themed layout and binds its header labels
 * and record list into a binding object, and onViewCreated observes wear records from the
 * sensor-session DAO for the lifetime of the view, passing updates to a WearHisRecordObserver
 * built around this fragment.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cgm.core.main.binding.WearHisRecordBinding;
import app.logbook.WearHisRecordObserver;
import app.alarm.dao.SensorSessionDao;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class WearHisRecordFragment extends Fragment {

    /**
     * Created in onCreateView, so it is set before onViewCreated registers the observer that
     * receives this fragment.
     */
    public WearHisRecordBinding wearHisRecordBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a StartupStyle theme wrapper makes the layout's theme
        // attributes resolve against that style instead of the activity's theme.
        ContextThemeWrapper fragmentContextWrapper = new ContextThemeWrapper(getActivity(),R.style.StartupStyle);
        View view = inflater.cloneInContext(fragmentContextWrapper)
                .inflate(R.layout.fragment_wear_his_record, null, false);
        // missingId tracks the view being looked up, so the exception below names the first one
        // missing.
        int missingId = R.id.blood;
        TextView blood = (TextView) view.findViewById(R.id.blood);
        if (blood != null) {
            missingId = R.id.line_one;
            TextView lineOne = (TextView) view.findViewById(R.id.line_one);
            if (lineOne != null) {
                missingId = R.id.line_three;
                TextView lineThree = (TextView) view.findViewById(R.id.line_three);
                if (lineThree != null) {
                    missingId = R.id.line_two;
                    TextView lineTwo = (TextView) view.findViewById(R.id.line_two);
                    if (lineTwo != null) {
                        missingId = R.id.recycle_wearing_record;
                        RecyclerView recycleWearingRecord = (RecyclerView) view.findViewById(R.id.recycle_wearing_record);
                        if (recycleWearingRecord != null) {
                            missingId = R.id.time;
                            TextView time = (TextView) view.findViewById(R.id.time);
                            if (time != null) {
                                // The layout root must be a LinearLayout, or this cast throws.
                                LinearLayout root = (LinearLayout) view;
                                wearHisRecordBinding = new WearHisRecordBinding(root, blood, lineOne, lineThree,
                                        lineTwo, recycleWearingRecord, time);
                                return root;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Observers tied to this view's lifecycle owner are removed before one is added, so if
     * getWearRecords returns the same object both times a repeat call leaves a single
     * WearHisRecordObserver; tying it to the view lifecycle stops updates once the view is
     * destroyed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((SensorSessionDao) InfinovoDb.getInstance(getContext()).getSensorSessionDao()).getWearRecords().removeObservers(getViewLifecycleOwner());
        ((SensorSessionDao) InfinovoDb.getInstance(getContext()).getSensorSessionDao()).getWearRecords().observe(getViewLifecycleOwner(), new WearHisRecordObserver(this));
    }
}
