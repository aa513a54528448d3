package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.logbook.CgmServiceViewModel;
import app.logbook.HomeFragment;
import app.logbook.SensorServiceSubscriber;

import com.infinovo.android.R;

import d.h.b.c_2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

public class MainHomeFragment extends Fragment {
    public CompositeDisposable disposables = new CompositeDisposable();
    public CgmServiceViewModel viewModel;
    public CGMService.SensorStatus sensorStatus;
    public boolean isFromWarmup = false;

    @Override
    public void G(Bundle savedInstanceState) {
        super.G(savedInstanceState);
        // isFromWarmup stays false when no arguments were given.
        if (getArguments() != null) {
            isFromWarmup = getArguments().getBoolean("isFromWarmup");
        }
        viewModel = c_2.C(d()).a(CgmServiceViewModel.class);
        // Resets the stored need_judge_page value to 0 every time this runs.
        PreferenceUtils.putInt(d(), "need_judge_page", 0);
    }

    @Override
    public void b0() {
        super.b0();
        disposables.d();
    }

    @Override
    public void g0() {
        super.g0();
        // The subscription is kept in disposables, the same container b0 works on.
        disposables.c(
                viewModel.serviceSubject.subscribe(new SensorServiceSubscriber(this), Functions.e_4, Functions.EMPTY_ACTION, Functions.EMPTY_CONSUMER)
        );
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.main_home_fragment_layout, container, false);
    }

    // Replaces the content with the home screen unless it is already the top fragment
    public static void showHomeFragment(MainHomeFragment context) {
        // Clears the stored polarity progress flag before any fragment change, even when no
        // replacement follows.
        PreferenceUtils.putBoolean(context.g(), "polarity_progress_ing", false);
        BackStackRecord br;
        // Replaces only when the last entry is not a HomeFragment. An empty list always receives
        // one.
        if (context.f().L().size() > 0) {
            if (!(context.f().L().get(context.f().L().size() - 1) instanceof HomeFragment)) {
                br = new BackStackRecord(context.f());
                br.f(R.id.main_home_fragment, new HomeFragment());
                br.c();
            }
        } else {
            br = new BackStackRecord(context.f());
            br.f(R.id.main_home_fragment, new HomeFragment());
            br.c();
        }
    }

}
