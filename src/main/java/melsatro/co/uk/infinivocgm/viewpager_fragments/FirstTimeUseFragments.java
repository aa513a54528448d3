/*
 * Runs a twelve-page first-time setup pager. onCreateView inflates a themed layout and builds
 * FirstTimeUseBinding. onViewCreated then attaches a SettingsPagerAdapter filled by createPages
 * and wires the start-session button and twelve indicator views. Both entry points, indicator taps
 * through navClickListener and page selections through pageChangeListener, first read the boolean
 * preference unit_setting_statue; while it is false or absent they send the pager back to page 0.
 * Once it is true, taps go through selectPage and selections repeat the same highlighting inline,
 * and the start-session button is shown only on page 11. onCreateView must have run first, because
 * every later step reads binding.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.sensor.setup.FirstTimeUseClickListener;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.main.databinding.FirstTimeUseBinding;
import app.ui.alert.GuideStepOneFragment;
import app.ui.alert.GuideStepSixFragment;
import app.ui.alert.GuideStepTwoFragment;
import app.ui.alert.GuideStepThreeFragment;
import app.ui.alert.GuideStepFourFragment;
import app.ui.alert.GuideStepFiveFragment;
import app.ui.alert.HighAlarmFragment;
import app.ui.alert.LowAlarmFragment;
import app.ui.alert.NoticeAlertSettingsFragment;
import app.ui.alert.SettingsPagerAdapter;
import app.ui.alert.UnitSettingFragment;
import app.ui.alert.UrgentLowSettingsFragment;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public because the static selectPage reaches indicatorViews, pagerAdapter and
 * binding through the fragment reference it is given.
 */
public class FirstTimeUseFragments extends Fragment {

    /**
     * Assigned only in onCreateView, and only after every required child view was found; the
     * listeners and selectPage dereference it without null checks.
     */
    public FirstTimeUseBinding binding;
    /**
     * Holds y1 through y12 in that order, so a list index equals a pager position; for example,
     * y10 sits at index 9 and lights up for page 9.
     */
    public List<View> indicatorViews;
    /**
     * Created in onViewCreated; selectPage replaces its fragments list whenever page 1 is chosen.
     */
    public SettingsPagerAdapter pagerAdapter;

    /**
     * Page offsets in navClickListener are written as firstPage plus a count, so firstPage + 11 is
     * the last of the twelve pages.
     */
    public final static int firstPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // Overlays StartupStyle on the activity's theme, so every view inflated through the cloned
        // inflater below picks up that style.
        Context contextWrapper = new ContextThemeWrapper(context, R.style.StartupStyle);
        LayoutInflater themedInflater = inflater.cloneInContext(contextWrapper);

        // The root is later cast to LinearLayout for the binding, so the layout's root element
        // must be one.
        View view = themedInflater.inflate(R.layout.first_time_use_fragments, null, false);

        // id is reassigned before each lookup, so if any lookup returns null the exception at the
        // end names the id that was tried last.
        int id = R.id.frame;
        FrameLayout frameLayout = view.findViewById(id);
        if (null != frameLayout) {
            id = R.id.select_check_alert_txt;
            TextView selectCheckAlertTxt = view.findViewById(id);

            if (null != selectCheckAlertTxt) {
                id = R.id.start_session_button;
                Button startSessionButton = view.findViewById(id);

                if (null != startSessionButton) {
                    id = R.id.viewpager;
                    ViewPager viewpager = view.findViewById(id);

                    if (null != viewpager) {
                        id = R.id.y1;
                        View y1 = view.findViewById(id);

                        if (null != y1) {
                            id = R.id.y10;
                            View y10 = view.findViewById(id);

                            if (null != y10) {
                                id = R.id.y11;
                                View y11 = view.findViewById(id);

                                if (null != y11) {
                                    id = R.id.y12;
                                    View y12 = view.findViewById(id);

                                    if (null != y12) {
                                        id = R.id.y2;
                                        View y2 = view.findViewById(id);

                                        if (null != y2) {
                                            id = R.id.y3;
                                            View y3 = view.findViewById(id);

                                            if (null != y3) {
                                                id = R.id.y4;
                                                View y4 = view.findViewById(id);

                                                if (null != y4) {
                                                    id = R.id.y5;
                                                    View y5 = view.findViewById(id);

                                                    if (null != y5) {
                                                        id = R.id.y6;
                                                        View y6 = view.findViewById(id);

                                                        if (null != y6) {
                                                            id = R.id.y7;
                                                            View y7 = view.findViewById(id);

                                                            if (null != y7) {
                                                                id = R.id.y8;
                                                                View y8 = view.findViewById(id);

                                                                if (null != y8) {
                                                                    id = R.id.y9;
                                                                    View y9 = view.findViewById(id);

                                                                    if (null != y9) {
                                                                        // Reached only when all sixteen lookups returned a
                                                                        // view; the root view is passed as the binding's
                                                                        // first argument.
                                                                        binding = new FirstTimeUseBinding((LinearLayout) view, frameLayout, selectCheckAlertTxt,
                                                                                startSessionButton, viewpager, y1, y10, y11, y12, y2, y3, y4, y5, y6, y7, y8, y9);
                                                                        return view;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any missing view falls through every nested if to here; getResourceName turns the
        // failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pager gets twelve new page instances from createPages, and the adapter is handed
        // this fragment's child fragment manager.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager(), this.createPages());
        binding.viewpager.setAdapter(pagerAdapter);

        // Built once binding exists; it is this list's order, not the layout's, that decides which
        // indicator lights up for each position.
        indicatorViews = new ArrayList<>();
        indicatorViews.add(binding.y1);
        indicatorViews.add(binding.y2);
        indicatorViews.add(binding.y3);
        indicatorViews.add(binding.y4);
        indicatorViews.add(binding.y5);
        indicatorViews.add(binding.y6);
        indicatorViews.add(binding.y7);
        indicatorViews.add(binding.y8);
        indicatorViews.add(binding.y9);
        indicatorViews.add(binding.y10);
        indicatorViews.add(binding.y11);
        indicatorViews.add(binding.y12);


        // register the page change listener in the pager's listener list
        ViewPager viewPager = binding.viewpager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The click listener receives this fragment itself rather than any single view.
        binding.startSessionButton.setOnClickListener(new FirstTimeUseClickListener(this));

        // All twelve indicators share one listener, which tells them apart by view id.
        binding.y1.setOnClickListener(navClickListener);
        binding.y2.setOnClickListener(navClickListener);
        binding.y3.setOnClickListener(navClickListener);

        binding.y4.setOnClickListener(navClickListener);
        binding.y5.setOnClickListener(navClickListener);
        binding.y6.setOnClickListener(navClickListener);
        binding.y7.setOnClickListener(navClickListener);
        binding.y8.setOnClickListener(navClickListener);
        binding.y9.setOnClickListener(navClickListener);
        binding.y10.setOnClickListener(navClickListener);
        binding.y11.setOnClickListener(navClickListener);
        binding.y12.setOnClickListener(navClickListener);
    }

    /**
     * Maps an indicator tap to a page. With unit_setting_statue true, it hides the hint text and
     * jumps to the tapped indicator's page; for example, y4 goes to firstPage + 3 = 3. With the
     * preference false or absent, every tap lands on page 0. selectPage runs before
     * setCurrentItem, so the page list is rebuilt for page 1 before the pager moves there, and the
     * pager's move then also reaches onPageSelected.
     */
    public View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PreferenceUtils.getBoolean(getContext(), "unit_setting_statue", false)) {
                binding.selectCheckAlertTxt.setVisibility(View.GONE);
                // An id outside y1 to y12 matches no case, and then only the hint text is hidden.
                switch (v.getId()) {
                    case R.id.y1:
                        selectPage(FirstTimeUseFragments.this, firstPage);
                        binding.viewpager.setCurrentItem(firstPage);
                        break;
                    case R.id.y2:
                        selectPage(FirstTimeUseFragments.this, firstPage + 1);
                        binding.viewpager.setCurrentItem(firstPage + 1);
                        break;
                    case R.id.y3:
                        selectPage(FirstTimeUseFragments.this, firstPage + 2);
                        binding.viewpager.setCurrentItem(firstPage + 2);
                        break;
                    case R.id.y4:
                        selectPage(FirstTimeUseFragments.this, firstPage + 3);
                        binding.viewpager.setCurrentItem(firstPage + 3);
                        break;
                    case R.id.y5:
                        selectPage(FirstTimeUseFragments.this, firstPage + 4);
                        binding.viewpager.setCurrentItem(firstPage + 4);
                        break;
                    case R.id.y6:
                        selectPage(FirstTimeUseFragments.this, firstPage + 5);
                        binding.viewpager.setCurrentItem(firstPage + 5);
                        break;
                    case R.id.y7:
                        selectPage(FirstTimeUseFragments.this, firstPage + 6);
                        binding.viewpager.setCurrentItem(firstPage + 6);
                        break;
                    case R.id.y8:
                        selectPage(FirstTimeUseFragments.this, firstPage + 7);
                        binding.viewpager.setCurrentItem(firstPage + 7);
                        break;
                    case R.id.y9:
                        selectPage(FirstTimeUseFragments.this, firstPage + 8);
                        binding.viewpager.setCurrentItem(firstPage + 8);
                        break;
                    case R.id.y10:
                        selectPage(FirstTimeUseFragments.this, firstPage + 9);
                        binding.viewpager.setCurrentItem(firstPage + 9);
                        break;
                    case R.id.y11:
                        selectPage(FirstTimeUseFragments.this, firstPage + 10);
                        binding.viewpager.setCurrentItem(firstPage + 10);
                        break;
                    case R.id.y12:

                        selectPage(FirstTimeUseFragments.this, firstPage + 11);
                        binding.viewpager.setCurrentItem(firstPage + 11);
                        break;

                }
            }else {
                // Fallback while the preference is unset: whichever indicator was tapped,
                // highlighting and the pager both go to page 0.
                selectPage(FirstTimeUseFragments.this, firstPage);
                binding.viewpager.setCurrentItem(firstPage);
                binding.selectCheckAlertTxt.setVisibility(View.GONE);
            }
        }
    };



    /**
     * Returns a new list of new instances on every call, in page order. UnitSettingFragment is at
     * 0, HighAlarm through NoticeAlertSettings fill 1 to 4, GuideStepOne through GuideStepSix fill
     * 5 to 10, and SecondFragment is at 11.
     */
    public final List<Fragment> createPages(){
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new UnitSettingFragment());
        fragments.add(new HighAlarmFragment());
        fragments.add(new LowAlarmFragment());
        fragments.add(new UrgentLowSettingsFragment());
        fragments.add(new NoticeAlertSettingsFragment());
        fragments.add(new GuideStepOneFragment());
        fragments.add(new GuideStepTwoFragment());
        fragments.add(new GuideStepThreeFragment());
        fragments.add(new GuideStepFourFragment());
        fragments.add(new GuideStepFiveFragment());
        fragments.add(new GuideStepSixFragment());
        // Index 11; the checks against 11 in onPageSelected and selectPage are tied to this entry
        // being last.
        fragments.add(new SecondFragment());

        return fragments;
    }

    /**
     * Page-change callbacks from the pager. Only onPageSelected, which receives the new position, does
     * anything.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Runs for each newly selected position, whether it came from a swipe or from
        // setCurrentItem. With the preference true, it shows the start button only at position 11
        // and highlights the indicator at position. Otherwise, it resets the highlighting and the
        // pager to page 0, so leaving page 0 is undone until the preference is set.
        @Override
        public void onPageSelected(int position) {

            if (PreferenceUtils.getBoolean(getContext(), "unit_setting_statue", false)) {
                binding.selectCheckAlertTxt.setVisibility(View.GONE);
                if (position == 11) {
                    binding.startSessionButton.setVisibility(View.VISIBLE);
                } else {
                    binding.startSessionButton.setVisibility(View.GONE);
                }

                // On reaching page 1, the adapter's notifyDataSetChanged() runs on the existing page list.
                // selectPage, by contrast, replaces the list first.
                if (position == firstPage + 1) pagerAdapter.notifyDataSetChanged();

                // The loop index is compared with position, so a position outside 0 to 11 leaves
                // every indicator in the y_normal state.
                for (int i = 0; i < indicatorViews.size(); i++) {
                    if (i == position) {
                        indicatorViews.get(position).setBackgroundResource(R.drawable.y_focused);
                    } else {
                        indicatorViews.get(i).setBackgroundResource(R.drawable.y_normal);
                    }
                }
            }else {
                // Same fallback as in navClickListener: highlighting and the current item both
                // return to firstPage.
                selectPage(FirstTimeUseFragments.this, firstPage);
                binding.viewpager.setCurrentItem(firstPage);
                binding.selectCheckAlertTxt.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // highlights the indicator of the selected page; page 1 gets a fresh page list
    public static void selectPage(FirstTimeUseFragments fragment, int selectedIndex){
        // Each view's position comes from indexOf on indicatorViews; with selectedIndex 3, only y4
        // at index 3 gets y_focused and the other eleven get y_normal.
        for(View v : fragment.indicatorViews){
            v.setBackgroundResource(fragment.indicatorViews.indexOf(v) == selectedIndex ?  R.drawable.y_focused : R.drawable.y_normal);
        }

        // Choosing page 1 rebuilds all twelve pages through createPages before the adapter's notifyDataSetChanged()
        // is called.
        if(selectedIndex == firstPage + 1) {
            // The new list replaces adapter.fragments directly, before the adapter is notified.
            SettingsPagerAdapter adapter = fragment.pagerAdapter;
            adapter.fragments = fragment.createPages();
            adapter.notifyDataSetChanged();
        }

        // Set last and on every call, so choosing any page other than 11 hides the button even if
        // onPageSelected had just shown it.
        fragment.binding.startSessionButton.setVisibility(selectedIndex == 11 ? View.VISIBLE : View.GONE);
    }
}
