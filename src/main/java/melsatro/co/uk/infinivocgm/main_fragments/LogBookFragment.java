/*
 * Shows one day's log of glucose readings, calibrations, alarms and patient events in a swipeable
 * list, with day navigation and a per-type filter. Two BehaviorSubjects drive it: dateSubject
 * feeds eight day-scoped queries through switchMap, and filterSubject carries the checkbox array.
 * onResume combines these nine sources into one list stream and subscribes to it again on each
 * emission of the view model's history subject. Swipe actions either open an edit dialog or hand
 * the row to a type-specific background task and drop it from the local list at once. onCreate
 * must run before onResume because the view model is set there, and all subscriptions live only
 * between onResume and onPause.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.cgm.mobile.core.databinding.LogBookBinding;
import app.logbook.CalibrationReadingsSource;
import app.logbook.CarbsEventsSource;
import app.logbook.DayBgReadingsQuery;
import app.logbook.DeleteInsulinEventTask;
import app.logbook.DeleteJournalCarbsTask;
import app.logbook.MedicationEventSaveTask;
import app.logbook.DeleteNoCalibrationBgTask;
import app.logbook.SportsEventSaveTask;
import app.logbook.EventEditDialog;
import app.cgm.mobile.core.screens.EventsObserveLiveData;
import app.logbook.InsulinEventsByDayFunction;
import app.logbook.JournalAdapter;
import app.logbook.LogBookAlarmsMapper;
import app.logbook.LogBookDateListener;
import app.logbook.LogBookListConsumer;
import app.logbook.MedicationEventsSource;
import app.logbook.NoCalibrationBgQuery;
import app.logbook.SportsEventsSource;
import app.export.excel.GlucoseFormatter;

import com.google.android.material.button.MaterialButton;
import com.infinovo.android.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class LogBookFragment extends Fragment {

    public static final int DEFAULT_STATE = 0;

    /**
     * Holds every subscription made in onResume; onPause clears it, which disposes them but keeps
     * the container usable for the next onResume.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Current day for the queries; its default carries the time of creation rather than midnight,
     * and each new value restarts every day query through switchMap.
     */
    public BehaviorSubject<DateTime> dateSubject = BehaviorSubject.createDefault(DateTime.now());
    public MainViewModel viewModel;
    public LogBookBinding binding;
    public JournalAdapter adapter;
    /**
     * Read by the swipe listener by adapter position, so it must hold the same items in the same
     * order as the adapter for edit and delete to reach the right event.
     */
    public List<JournalEvent> events;
    /**
     * Day as text in yyyy/MM/dd form; the date dialog rewrites it while the picker moves and
     * applies it on dismiss.
     */
    public String selectedDateText;
    public DateTime selectedDate;
    public Disposable logEventsSubscription;
    public Observable<List<JournalEvent>> logEventsObservable;
    /**
     * One flag per FilterType, indexed by ordinal; the filter dialog edits this same array in
     * place, and the array is pushed again through filterSubject after each change.
     */
    public boolean[] filterSelected;
    public String[] filterTitles;

    /**
     * Has no value until onViewCreated emits, and combineLatest in onResume emits nothing before
     * each of its sources, this one included, has produced a value.
     */
    public BehaviorSubject<boolean[]> filterSubject = BehaviorSubject.create();

    public LogBookFragment() {
        // Both arrays are sized by the enum so that FilterType ordinals index them directly.
        filterSelected = new boolean[FilterType.values().length];
        filterTitles = new String[FilterType.values().length];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares the instance and its history subject
        // with the activity's other users.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the returned view is attached by the
        // fragment's host.
        View root = getLayoutInflater().inflate(R.layout.logbook_fragment_layout, null, false);
        // id tracks the view being looked up, so when a lookup returns null the exception names
        // that view; for example, a missing log_date_text leaves id at R.id.log_date_text.
        int id = R.id.log_calendar_layout;
        LinearLayout logCalendar = (LinearLayout) root.findViewById(R.id.log_calendar_layout);
        if (logCalendar != null) {
            id = R.id.log_date_text;
            MaterialButton logDate = (MaterialButton) root.findViewById(R.id.log_date_text);
            if (logDate != null) {
                id = R.id.log_last_day_btn;
                AppCompatImageView logLastDay = (AppCompatImageView) root.findViewById(R.id.log_last_day_btn);
                if (logLastDay != null) {
                    id = R.id.log_next_day_btn;
                    AppCompatImageView logNextDay = (AppCompatImageView) root.findViewById(R.id.log_next_day_btn);
                    if (logNextDay != null) {
                        id = R.id.logbook_line;
                        View logLine = root.findViewById(R.id.logbook_line);
                        if (logLine != null) {
                            id = R.id.logbook_no_data;
                            TextView logNoData = (TextView) root.findViewById(R.id.logbook_no_data);
                            if (logNoData != null) {
                                id = R.id.logbook_recycler;
                                SwipeMenuRecyclerView logbookRecycler = (SwipeMenuRecyclerView) root.findViewById(R.id.logbook_recycler);
                                if (logbookRecycler != null) {
                                    id = R.id.logbook_top_layout;
                                    LinearLayout logbookTopLayout = (LinearLayout) root.findViewById(R.id.logbook_top_layout);
                                    if (logbookTopLayout != null) {
                                        // Reached only when all eight child views exist; the cast
                                        // assumes the layout's root is a ConstraintLayout.
                                        ConstraintLayout rootView = (ConstraintLayout) root;
                                        this.binding = new LogBookBinding(rootView, logCalendar, logDate, logLastDay, logNextDay, logLine, logNoData, logbookRecycler, logbookTopLayout);
                                        return rootView;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        binding.logbookRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        adapter = new JournalAdapter();
        // Create a menu creator and set it to RecyclerView.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                {
                    // Edit is added first and delete second, which fixes the menu positions 0 and
                    // 1 that the click listener reads; both are 140 wide and fill the row's
                    // height.
                    SwipeMenuItem editItem = new SwipeMenuItem(getContext())
                            .setBackgroundColor(getResources().getColor(R.color.light_yellow_color))
                            .setText(getResources().getString(R.string.event_edit_btn))
                            .setTextColor(Color.BLACK)
                            .setTextSize(15)
                            .setWidth(140)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(editItem);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                    deleteItem.setText(getResources().getString(R.string.event_delete_btn))
                            .setBackgroundColor(getResources().getColor(R.color.dark_red_color))
                            .setTextColor(Color.WHITE)
                            .setTextSize(15)
                            .setWidth(140)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(deleteItem);
                }
            }
        };
        binding.logbookRecycler.setSwipeMenuCreator(swipeMenuCreator);
        // Called when the menu of Item in RecyclerView is clicked.
        SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Close the opened swipe menu.
                menuBridge.closeMenu();
                // Specify the left menu or the right menu.
                int direction = menuBridge.getDirection();
                // Specified Item location.
                int adapterPosition = menuBridge.getAdapterPosition();
                // Which menu item was clicked.
                // 0:edit  1:delete
                int menuPosition = menuBridge.getPosition();
                JournalEvent currentEvent = events.get(adapterPosition);
                // Readings and alarm events can be neither edited nor deleted; either button only
                // shows a toast.
                if (currentEvent instanceof BgReading || currentEvent instanceof PatientAlarmEvent) {
                    Toast.makeText(getContext(), getResources().getString(R.string.event_ban_edit_alert), Toast.LENGTH_SHORT).show();
                } else {
                    if (menuPosition == 0) {
                        new EventEditDialog(getContext(), currentEvent).show();
                    } else {
                        // Delete the event through the task that matches its type
                        if (currentEvent instanceof PatientCarbsEvent) {
                            // Each task runs once on the io scheduler and is not added to
                            // disposables; the list update below does not wait for it.
                            Observable.fromCallable(new DeleteJournalCarbsTask(LogBookFragment.this, currentEvent)).subscribeOn(Schedulers.io()).subscribe();
                        }
                        if (currentEvent instanceof PatientInsulinEvent) {
                            Observable.fromCallable(new DeleteInsulinEventTask(LogBookFragment.this, currentEvent)).subscribeOn(Schedulers.io()).subscribe();
                        }
                        if (currentEvent instanceof PatientMedicationEvent) {
                            Observable.fromCallable(new MedicationEventSaveTask(LogBookFragment.this, currentEvent)).subscribeOn(Schedulers.io()).subscribe();
                        }
                        if (currentEvent instanceof PatientSportsEvent) {
                            Observable.fromCallable(new SportsEventSaveTask(LogBookFragment.this, currentEvent)).subscribeOn(Schedulers.io()).subscribe();
                        }
                        if (currentEvent instanceof PatientNoCalibrationBg) {
                            Observable.fromCallable(new DeleteNoCalibrationBgTask(LogBookFragment.this, currentEvent)).subscribeOn(Schedulers.io()).subscribe();
                        }
                        // The row is removed locally right after scheduling, whatever the event's
                        // type; an event that matches none of the checks above is removed from the
                        // list with no task run.
                        events.remove(adapterPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        binding.logbookRecycler.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        binding.logbookRecycler.setAdapter(adapter);
        // Required for onCreateOptionsMenu to be called so that the Filter item appears.
        setHasOptionsMenu(true);

        // Every type starts visible; titles come from each constant's string resource and are
        // stored by ordinal so they line up with the flags.
        Arrays.fill(filterSelected, true);
        for (FilterType type : FilterType.values()) {
            int index = type.ordinal();
            filterTitles[index] = getResources().getString(type.title);
        }
        // Formatting today and parsing the text back drops the time of day, so selectedDate is
        // midnight of the current day in the default time zone.
        selectedDateText = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis()));
        selectedDate = DateTime.parse(selectedDateText, DateTimeFormat.forPattern("yyyy/MM/dd"));
        binding.logDateText.setText(selectedDateText);
        // First filter value, which lets combineLatest start emitting once onResume subscribes.
        filterSubject.onNext(filterSelected);

        // Both day buttons use the same listener class and differ only in the second argument.
        binding.logLastDayBtn.setOnClickListener(new LogBookDateListener(this, 0));

        binding.logNextDayBtn.setOnClickListener(new LogBookDateListener(this, 1));

        binding.logDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(R.layout.custom_date_time_dialog2);
                // show() returns the dialog; the picker is looked up after it because the custom
                // layout is only inflated when the dialog is shown.
                final AlertDialog builder2 = builder.show();
                // Any dismissal applies selectedDateText, even when nothing changed, and the push
                // to dateSubject makes every day query run again.
                builder2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface paramDialogInterface) {
                        binding.logDateText.setText(selectedDateText);
                        selectedDate = DateTime.parse(selectedDateText, DateTimeFormat.forPattern("yyyy/MM/dd"));
                        dateSubject.onNext(selectedDate);
                    }
                });
                // Rebuilds selectedDateText from the shown text before the picker appears, so
                // dismissing without touching the picker reapplies the current day.
                Date date = GlucoseFormatter.parseDate(binding.logDateText.getText().toString() + " 00:01");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                DatePicker mDp = builder2.findViewById(R.id.calendar_layout2);
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero based, so an index below 9 is a month from 1 to 9 that
                // needs a leading zero: index 2 becomes "03", and index 10 becomes "11".
                String dyMonth = calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : month;
                String dyDay = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + (calendar.get(Calendar.DAY_OF_MONTH)) : day;
                selectedDateText = calendar.get(Calendar.YEAR) + "/" + dyMonth + "/" + dyDay;

                // The picker starts at the shown day; each change only rewrites selectedDateText,
                // which takes effect on dismiss.
                mDp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                        String year = String.valueOf(i);
                        String month = String.valueOf(i1 + 1);
                        String day = String.valueOf(i2);
                        // Same padding as above, with i1 the zero-based month and i2 the day: i1 =
                        // 0 and i2 = 5 give "01" and "05".
                        String dyMonth = i1 < 9 ? "0" + (i1 + 1) : month;
                        String dyDay = i2 < 10 ? "0" + i2 : day;
                        selectedDateText = year + "/" + dyMonth + "/" + dyDay;
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The title "Filter" is also how onOptionsItemSelected recognises the item, so both
        // literals must stay equal.
        menu.add("Filter").setVisible(true).setIcon(R.drawable.filter_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ("Filter".equals(item.getTitle())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Multi-choice list of the filter titles
            // The checkbox index which equals the FilterType ordinal, because the titles were
            // filled by ordinal.
            builder.setMultiChoiceItems(filterTitles, filterSelected, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Writes into the same array the dialog was built with, so reopening the
                    // dialog shows the current state, and that same array instance is emitted
                    // again.
                    filterSelected[which] = isChecked;
                    filterSubject.onNext(filterSelected);
                }
            });
            builder.show();
            // Returning true consumes the selection; any other item falls through to false.
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // switchMap drops the query for the previous day when a new date arrives, and because
        // dateSubject is a BehaviorSubject each new subscription starts with the current day.
        Observable bgReadings = dateSubject.switchMap(new DayBgReadingsQuery(this));
        Observable calibrationReadings = dateSubject.switchMap(new CalibrationReadingsSource(this));
        Observable carbEventsObservable = dateSubject.switchMap(new CarbsEventsSource(this));
        Observable insulinEvents = dateSubject.switchMap(new InsulinEventsByDayFunction(this));
        Observable alarmEvents = dateSubject.switchMap(new LogBookAlarmsMapper(this));
        Observable<boolean[]> selectedFilterObservable = filterSubject;
        Observable medicationEventsObservables = dateSubject.switchMap(new MedicationEventsSource(this));
        Observable sportEvents = dateSubject.switchMap(new SportsEventsSource(this));
        Observable nocBg = dateSubject.switchMap(new NoCalibrationBgQuery(this));
        // The filter is the sixth of the nine combined sources.
        Objects.requireNonNull(selectedFilterObservable, "source6 is null");
        // Functions.toFunction adapts the nine-argument combiner, which receives the latest values
        // in exactly this source order, so any added or reordered source must match it; nothing
        // runs until the subscription below.
        logEventsObservable =
                Observable.combineLatest(Functions.toFunction(EventsObserveLiveData.INSTANCE), Flowable.bufferSize(), bgReadings, calibrationReadings, carbEventsObservable, insulinEvents, alarmEvents, selectedFilterObservable, medicationEventsObservables, sportEvents, nocBg).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread());
        // Each history signal drops the previous list subscription and subscribes again, which
        // reruns every query for the current day and filter.
        disposables.add(
                viewModel.getHistorySubject.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LogBookLoadCallback() {
                            public void accept(Integer integer) {
                                if (logEventsSubscription != null) {
                                    logEventsSubscription.dispose();
                                    disposables.remove(logEventsSubscription);
                                }
                                // Here this is the LogBookLoadCallback instance; errors are not
                                // handled and go to RxJavaPlugins.
                                logEventsSubscription = logEventsObservable.subscribe(new LogBookListConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                                disposables.add(logEventsSubscription);
                            }
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear rather than dispose, so onResume can add to the same container again; it also
        // disposes logEventsSubscription, which is held in the container.
        disposables.clear();
        if (logEventsSubscription != null) {
            logEventsSubscription.dispose();
        }
    }

    /**
     * Consumer of the history signal; LogBookListConsumer reaches the fragment through it.
     */
    public abstract class LogBookLoadCallback implements Consumer<Integer> {
        public final LogBookFragment fragment = LogBookFragment.this;
    }

    /**
     * Order matters: ordinals index filterSelected and filterTitles and set the checkbox positions
     * in the filter dialog, so reordering or inserting constants moves them.
     */
    public enum FilterType {
        BG_READINGS(R.string.filter_readings),
        CALIBRATIONS(R.string.filter_calibrations),
        ALARMS(R.string.filter_alarms_alerts),
        CARBS(R.string.filter_carbs),
        INSULIN(R.string.filter_insulin),
        Ala(R.string.filter_medication),
        ALARM(R.string.filter_sports),
        BGRECORD(R.string.add_event_bg_records);

        /**
         * String resource id of the checkbox label.
         */
        private final int title;

        FilterType(int title) {
            this.title = title;
        }
    }
}
