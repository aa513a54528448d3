/*
 * Hosts the home area: it reads a warmup flag from its arguments, resets a page preference, and
 * while resumed passes the activity-scoped CGM service view model's serviceSubject to
 * SensorServiceSubscriber. showHomeContent puts a HomeFragment into the child container unless one
 * is already on top.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.cgm.ble.task.PreferenceUtils;
import app.logbook.CgmServiceViewModel;
import app.logbook.HomeFragment;
import app.logbook.SensorServiceSubscriber;

import com.infinovo.android.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

public class MainHomeFragment extends Fragment {
    public CompositeDisposable disposables = new CompositeDisposable();
    public CgmServiceViewModel viewModel;
    public CGMService.SensorStatus sensorStatus;
    public boolean isFromWarmup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isFromWarmup stays false, and getBoolean also returns false when the
        // key is absent.
        if (getArguments() != null) {
            isFromWarmup = getArguments().getBoolean("isFromWarmup");
        }
        // Activity-scoped, so the service subject is shared with the activity and its other
        // fragments.
        viewModel = new ViewModelProvider(getActivity()).get(CgmServiceViewModel.class);
        // Written as 0 each time this fragment is created, including recreation.
        PreferenceUtils.putInt(getActivity(), "need_judge_page", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear keeps the container usable, so the next onResume can subscribe again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed; errors are not handled here and go to RxJavaPlugins.
        disposables.add(
                viewModel.serviceSubject.subscribe(new SensorServiceSubscriber(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.main_home_fragment_layout, container, false);
    }

    // Replaces the content with the home screen unless it is already the top fragment
    public static void showHomeContent(MainHomeFragment context) {
        // The polarity_progress_ing flag is set to false on every call, even when no transaction
        // follows.
        PreferenceUtils.putBoolean(context.getContext(), "polarity_progress_ing", false);
        FragmentTransaction br;
        // The last entry of getFragments is taken as the child on top; with no child added, the
        // replace always happens.
        if (context.getChildFragmentManager().getFragments().size() > 0) {
            if (!(context.getChildFragmentManager().getFragments().get(context.getChildFragmentManager().getFragments().size() - 1) instanceof HomeFragment)) {
                br = context.getChildFragmentManager().beginTransaction();
                // replace removes whatever sits in main_home_fragment; the transaction is not
                // added to the back stack, and commit runs it asynchronously.
                br.replace(R.id.main_home_fragment, new HomeFragment());
                br.commit();
            }
        } else {
            br = context.getChildFragmentManager().beginTransaction();
            br.replace(R.id.main_home_fragment, new HomeFragment());
            br.commit();
        }
    }

}
