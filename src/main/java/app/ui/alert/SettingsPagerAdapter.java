/*
 * Serves a fixed list of settings page fragments to a ViewPager and forces pages of one type to be
 * rebuilt on refresh.
 */
package app.ui.alert;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class SettingsPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;

    public SettingsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list is stored as given; the page count and pages follow any later change
        // to it.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Values match the pager's POSITION_NONE and POSITION_UNCHANGED; only HighAlarmFragment
        // pages are rebuilt when notifyDataSetChanged is called.
        if (object instanceof HighAlarmFragment) {
            return -2;  // position none: page gets recreated
        }
        return -1;  // position unchanged
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
