/*
 * Collects the home screen's views in one object: the latest-reading toolbar texts, trend arrow,
 * chart, time-filter buttons, battery indicator, link-lost views, and matching high and low sets
 * of controls. The constructor assigns its forty-one arguments to same-named fields in order, and
 * getRoot returns the outer ConstraintLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.CombinedChart;

/**
 * Views of layout home_fragment_layout, looked up by HomeFragment. actionButton is the view
 * home_cgm_button.
 */
public final class HomeBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView addEvent;
    public final ImageView bgTrendArrow;
    /**
     * A ConstraintLayout Group holds no views of its own. Changing its visibility applies to every
     * view it references, so hiding this Group hides all of them together.
     */
    public final Group cgmBackLayout;
    public final TextView daysRemainingText;
    public final ImageView fullScreenEvent;
    public final TextView highCloseAllContent;
    public final ImageView highJingyin;
    public final ImageView highVibrateCloseIcon;
    public final ImageView highZantAll;
    public final ConstraintLayout highZantLayout;
    /**
     * A ProgressBar, so the level it shows follows its progress value within the range up to its
     * max.
     */
    public final ProgressBar homeBatteryIndicator;
    /**
     * Typed as Button, while linkAbnormalButton and the time filters are AppCompatButton.
     */
    public final Button actionButton;
    /**
     * Typed as plain View, so only View methods such as visibility or background are reachable
     * without a cast.
     */
    public final View homeCgmStatus;
    public final TextView homeChartYLabel;
    public final TextView homeInRangeCount;
    /**
     * A CombinedChart from MPAndroidChart, which can draw several kinds of data, such as lines and
     * bars, on the same axes.
     */
    public final CombinedChart homeScreenChart;
    public final TextView homeTime;
    public final View homeTopView;
    public final ConstraintLayout jinyinZantLayout;
    public final AppCompatButton linkAbnormalButton;
    public final TextView linkLostDetail;
    public final ImageView linkLostIcon;
    public final TextView linkLostTitle;
    /**
     * The low fields mirror the high ones field for field: CloseAllContent, Jingyin,
     * VibrateCloseIcon, ZantAll and a ZantLayout ConstraintLayout. A change to one set usually
     * needs the same change in the other.
     */
    public final TextView lowCloseAllContent;
    public final ImageView lowJingyin;
    public final ImageView lowVibrateCloseIcon;
    public final ImageView lowZantAll;
    public final ConstraintLayout lowZantLayout;
    /**
     * The four time-filter buttons are separate fields rather than an array, so code that treats
     * them as a set must name all four.
     */
    public final AppCompatButton timeFilter1;
    public final AppCompatButton timeFilter2;
    public final AppCompatButton timeFilter3;
    public final AppCompatButton timeFilter4;
    /**
     * timeFilterBar is a LinearLayout distinct from the four buttons. Hiding it does not change
     * the buttons' own visibility values.
     */
    public final LinearLayout timeFilterBar;
    public final TextView toolbarLatestReading;
    public final TextView toolbarLatestReadingTime;
    public final TextView toolbarUnitsOfMeasure;
    public final TextView trendNotAvailableTv;
    public final TextView tvHomeCode;
    public final ImageView zant;
    public final TextView zantContent;

    /**
     * Forty-one positional arguments, most of them ImageView or TextView. The compiler catches
     * only type mismatches, so two same-typed arguments in the wrong order compile and attach
     * fields to the wrong views.
     */
    public HomeBinding(ConstraintLayout root, ImageView addEvent, ImageView bgTrendArrow,
                       Group cgmBackLayout, TextView daysRemainingText, ImageView fullScreenEvent,
                       TextView highCloseAllContent, ImageView highJingyin,
                       ImageView highVibrateCloseIcon, ImageView highZantAll,
                       ConstraintLayout highZantLayout, ProgressBar homeBatteryIndicator,
                       Button actionButton, View homeCgmStatus, TextView homeChartYLabel,
                       TextView homeInRangeCount, CombinedChart homeScreenChart, TextView homeTime,
                       View homeTopView, ConstraintLayout jinyinZantLayout,
                       AppCompatButton linkAbnormalButton, TextView linkLostDetail,
                       ImageView linkLostIcon, TextView linkLostTitle, TextView lowCloseAllContent,
                       ImageView lowJingyin, ImageView lowVibrateCloseIcon, ImageView lowZantAll,
                       ConstraintLayout lowZantLayout, AppCompatButton timeFilter1,
                       AppCompatButton timeFilter2, AppCompatButton timeFilter3,
                       AppCompatButton timeFilter4, LinearLayout timeFilterBar,
                       TextView toolbarLatestReading, TextView toolbarLatestReadingTime,
                       TextView toolbarUnitsOfMeasure, TextView trendNotAvailableTv,
                       TextView tvHomeCode, ImageView zant, TextView zantContent) {
        // No lookups or null checks run here; each field holds exactly the reference passed in,
        // null included.
        this.root = root;
        this.addEvent = addEvent;
        this.bgTrendArrow = bgTrendArrow;
        this.cgmBackLayout = cgmBackLayout;
        this.daysRemainingText = daysRemainingText;
        this.fullScreenEvent = fullScreenEvent;
        this.highCloseAllContent = highCloseAllContent;
        this.highJingyin = highJingyin;
        this.highVibrateCloseIcon = highVibrateCloseIcon;
        this.highZantAll = highZantAll;
        this.highZantLayout = highZantLayout;
        this.homeBatteryIndicator = homeBatteryIndicator;
        this.actionButton = actionButton;
        this.homeCgmStatus = homeCgmStatus;
        this.homeChartYLabel = homeChartYLabel;
        this.homeInRangeCount = homeInRangeCount;
        this.homeScreenChart = homeScreenChart;
        this.homeTime = homeTime;
        this.homeTopView = homeTopView;
        this.jinyinZantLayout = jinyinZantLayout;
        this.linkAbnormalButton = linkAbnormalButton;
        this.linkLostDetail = linkLostDetail;
        this.linkLostIcon = linkLostIcon;
        this.linkLostTitle = linkLostTitle;
        this.lowCloseAllContent = lowCloseAllContent;
        this.lowJingyin = lowJingyin;
        this.lowVibrateCloseIcon = lowVibrateCloseIcon;
        this.lowZantAll = lowZantAll;
        this.lowZantLayout = lowZantLayout;
        this.timeFilter1 = timeFilter1;
        this.timeFilter2 = timeFilter2;
        this.timeFilter3 = timeFilter3;
        this.timeFilter4 = timeFilter4;
        this.timeFilterBar = timeFilterBar;
        this.toolbarLatestReading = toolbarLatestReading;
        this.toolbarLatestReadingTime = toolbarLatestReadingTime;
        this.toolbarUnitsOfMeasure = toolbarUnitsOfMeasure;
        this.trendNotAvailableTv = trendNotAvailableTv;
        this.tvHomeCode = tvHomeCode;
        this.zant = zant;
        this.zantContent = zantContent;
    }

    /**
     * Returns the ConstraintLayout root, narrowing ViewBinding's View type.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
