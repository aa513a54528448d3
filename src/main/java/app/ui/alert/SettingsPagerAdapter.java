package app.ui.alert;

import androidx.fragment.app.Fragment;

import d.m.b.b0;
import d.m.b.g0;

import java.util.List;

/**
 * Pages come from the list passed in, which is held by reference and not copied.
 */
public class SettingsPagerAdapter extends g0 {
    public List<Fragment> fragments;

    public SettingsPagerAdapter(b0 fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public int d(Object object) {
        // Only HighAlarmFragment pages are rebuilt on a data change; all other pages keep their
        // place.
        if (object instanceof HighAlarmFragment) {
            return -2;  // position none: page gets recreated
        }
        return -1;  // position unchanged
    }

}
