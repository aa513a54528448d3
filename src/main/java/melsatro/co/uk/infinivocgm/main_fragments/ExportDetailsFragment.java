/*
 * Shows the current sensor session and the list of exported spreadsheet files. onActivityCreated
 * checks the storage permission, then subscribes to the sessions stored for the saved transmitter
 * id and session start. That query runs on the io scheduler and its results arrive on the main
 * thread, where they fill the start date and the remaining time. It also scans the app's external
 * "GlunovoExports" folder for .xls files, builds one TimedEntry per file, sorts them and hands
 * them to a single-column RecyclerView. The subscription is kept in disposables, which
 * onDestroyView clears.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import cgm.app.core.common.databinding.ExportDetailsBinding;
import app.model.SessionRecord;
import app.model.TimedEntry;
import app.logbook.ExportDetailsAdapter;
import app.logbook.ExportDetailsHolder;
import app.logbook.OpenAppSettingsListener;
import app.logbook.ReadingTimeComparator;
import app.export.excel.GlucoseFormatter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.infinovo.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExportDetailsFragment extends Fragment {
    public static final int DEFAULT_STATE = 0;
    public ExportDetailsBinding binding;
    /**
     * Created with the fragment and cleared, not disposed, in onDestroyView; a cleared
     * CompositeDisposable still accepts new subscriptions if the view is created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the root is cast to ConstraintLayout below, so
        // the layout's root must be one.
        View view = inflater.inflate(R.layout.export_details_fragment, null, false);
        // Binds every view of the layout; the first one missing is reported
        int missingId = R.id.barrier;
        // missingId always names the view being looked up, so the throw at the end reports the
        // first lookup that returned null.
        Barrier barrier = (Barrier) view.findViewById(R.id.barrier);
        if (barrier != null) {
            missingId = R.id.exportButton;
            FloatingActionButton exportButton = (FloatingActionButton) view.findViewById(R.id.exportButton);
            if (exportButton != null) {
                missingId = R.id.exportDetailsNoSession;
                TextView exportDetailsNoSession = (TextView) view.findViewById(R.id.exportDetailsNoSession);
                if (exportDetailsNoSession != null) {
                    missingId = R.id.export_details_recycler;
                    RecyclerView exportDetailsRecycler = (RecyclerView) view.findViewById(R.id.export_details_recycler);
                    if (exportDetailsRecycler != null) {
                        missingId = R.id.exportDetailsRemainingLabel;
                        TextView exportDetailsRemainingLabel = (TextView) view.findViewById(R.id.exportDetailsRemainingLabel);
                        if (exportDetailsRemainingLabel != null) {
                            missingId = R.id.exportDetailsRemainingValue;
                            TextView exportDetailsRemainingValue = (TextView) view.findViewById(R.id.exportDetailsRemainingValue);
                            if (exportDetailsRemainingValue != null) {
                                missingId = R.id.exportDetailsStartedOnLabel;
                                TextView exportDetailsStartedOnLabel = (TextView) view.findViewById(R.id.exportDetailsStartedOnLabel);
                                if (exportDetailsStartedOnLabel != null) {
                                    missingId = R.id.exportDetailsStartedOnValue;
                                    TextView exportDetailsStartedOnValue = (TextView) view.findViewById(R.id.exportDetailsStartedOnValue);
                                    if (exportDetailsStartedOnValue != null) {
                                        missingId = R.id.exportFragmentTitle;
                                        TextView exportFragmentTitle = (TextView) view.findViewById(R.id.exportFragmentTitle);
                                        if (exportFragmentTitle != null) {
                                            missingId = R.id.exportedSessionsTv;
                                            TextView exportedSessionsTv = (TextView) view.findViewById(R.id.exportedSessionsTv);
                                            if (exportedSessionsTv != null) {
                                                missingId = R.id.sessionInfoGroup;
                                                Group sessionInfoGroup = (Group) view.findViewById(R.id.sessionInfoGroup);
                                                if (sessionInfoGroup != null) {
                                                    missingId = R.id.top_card;
                                                    ConstraintLayout topCard = (ConstraintLayout) view.findViewById(R.id.top_card);
                                                    if (topCard != null) {
                                                        ConstraintLayout root = (ConstraintLayout) view;
                                                        binding = new ExportDetailsBinding(root, barrier, exportButton,
                                                                exportDetailsNoSession, exportDetailsRecycler,
                                                                exportDetailsRemainingLabel, exportDetailsRemainingValue,
                                                                exportDetailsStartedOnLabel, exportDetailsStartedOnValue,
                                                                exportFragmentTitle, exportedSessionsTv, sessionInfoGroup,
                                                                topCard);
                                                        return root;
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
        // Reached only when some lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the session subscription so its consumer stops writing to this view's widgets
        // once the view is gone.
        disposables.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result is ignored. When the permission is missing, the call shows either the
        // rationale dialog or the system request, and the button only runs the same check again.
        ensureStoragePermission();
        binding.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureStoragePermission();
            }
        });


        // Sessions are looked up by the stored transmitter id and session start together.
        disposables.add(((SensorSessionDaoImpl) InfinovoDb.getInstance(requireContext()).getSensorSessionDao())
                .observeSessions(PreferenceUtils.getTransmitterId(requireContext()), PreferenceUtils.getSessionStartSeconds(requireContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<SessionRecord>>() {
                            @Override
                            public void accept(List<SessionRecord> sessionRecords) {
                                // Built again for each emission in the device's default locale,
                                // giving day, short month name and year, then a dash and the
                                // 24-hour time.
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "dd MMM yyyy - HH:mm",
                                        Locale.getDefault()
                                );
                                // With no matching session, only the no-session text is shown and
                                // the whole session info group is hidden.
                                if (sessionRecords.isEmpty()) {
                                    binding.exportDetailsNoSession.setVisibility(View.VISIBLE);
                                    binding.sessionInfoGroup.setVisibility(View.GONE);
                                } else {
                                    binding.exportDetailsNoSession.setVisibility(View.GONE);
                                    binding.sessionInfoGroup.setVisibility(View.VISIBLE);
                                    // Only the first record is shown, so the DAO's result order
                                    // decides which session counts as current.
                                    SessionRecord currentSession = sessionRecords.get(0);
                                    // startTime is stored in seconds and converted to milliseconds
                                    // for Date.
                                    binding.exportDetailsStartedOnValue.setText("" + format.format(new Date(TimeUnit.SECONDS.toMillis(currentSession.startTime))));
                                    // The remaining time can be negative once the session end has
                                    // passed, and that case is handled below.
                                    long remainingTime = GlucoseFormatter.getSessionEndMillis(TimeUnit.SECONDS.toMillis(currentSession.startTime)) - System.currentTimeMillis();
                                    // days is truncated toward zero and hours is what is left
                                    // after the whole days. For example, 3 days 5 h 20 min gives
                                    // days 3 and hours 5.
                                    int days = (int) TimeUnit.DAYS.convert(remainingTime, TimeUnit.MILLISECONDS);
                                    int hours = (int) TimeUnit.HOURS.convert(remainingTime - TimeUnit.DAYS.toMillis(days), TimeUnit.MILLISECONDS);
                                    // Zero or negative time left shows the session-ended text
                                    // instead.
                                    if (remainingTime > 0) {
                                        if (days == 0) {
                                            // hours + 1 counts a partial hour as a whole one: 5 h
                                            // 20 min left shows 6, and 40 min left (hours 0) shows
                                            // 1.
                                            binding.exportDetailsRemainingValue.setText(requireContext().getString(R.string.remaining_hours,
                                                    hours + 1,
                                                    requireContext().getResources().getQuantityString(R.plurals.hours, hours + 1)
                                            ));
                                        } else if (days < 14) {
                                            // From 1 to 13 whole days, both parts are shown with
                                            // matching plural forms; hours may be 0 here, and the
                                            // plural is chosen for 0.
                                            binding.exportDetailsRemainingValue.setText(getString(R.string.remaining_days_hours,
                                                    days,
                                                    requireContext().getResources().getQuantityString(R.plurals.days, days),
                                                    hours,
                                                    getResources().getQuantityString(R.plurals.hours, hours)
                                            ));
                                        } else {
                                            // At 14 days or more, only the day count is shown.
                                            binding.exportDetailsRemainingValue.setText(requireContext().getString(R.string.home_remaining_days, days));
                                        }
                                    } else {
                                        binding.exportDetailsRemainingValue.setText(requireContext().getString(R.string.sensor_session_ended));
                                    }
                                }

                            }
                        }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                )
        );

        // A span count of 1 lays the files out in a single column.
        binding.exportDetailsRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        ArrayList<TimedEntry> exportedFiles = new ArrayList<TimedEntry>();

        // getExternalFilesDir returns null when shared storage is not available; the list then
        // stays empty and the adapter gets no rows.
        File root = requireContext().getExternalFilesDir("GlunovoExports");
        if (root != null) {
            File logFiles[] = root.listFiles();
            for (File logFile : logFiles) {
                // Only names ending in .xls are listed. The label drops the last 17 characters of
                // the name, so a 30-character name keeps its first 13. The file's modified time
                // and path go along with the label.
                if (!TextUtils.isEmpty(logFile.getName()) && logFile.getName().endsWith(".xls")) {
                    exportedFiles.add(new TimedEntry(
                            logFile.getName().substring(0, logFile.getName().length() - 17),
                            logFile.lastModified(),
                            logFile.getPath()
                    ));
                }
            }
        }
        // The list is sorted in place with ReadingTimeComparator before the adapter receives it.
        Collections.sort(exportedFiles, new ReadingTimeComparator(this));
        ExportDetailsHolder holder = new ExportDetailsHolder(this);
        ExportDetailsAdapter adapter = new ExportDetailsAdapter(exportedFiles, holder);
        binding.exportDetailsRecycler.setAdapter(adapter);

    }

    /**
     * Returns true only if the permission is already granted; every other path returns false at
     * once, and the user's choice is not known yet.
     */
    public final boolean ensureStoragePermission() {
        // Context.checkSelfPermission needs API 23 or newer.
        int state = requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (state == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // If the rationale is due, a dialog is shown whose positive button runs
        // OpenAppSettingsListener.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
            dialog.setTitle(getString(R.string.permission_needed));
            dialog.setMessage(getString(R.string.storage_permission_rationale));
            dialog.setPositiveButton(getString(R.string.go_to_settings), new OpenAppSettingsListener(ExportDetailsFragment.this));
            dialog.show();
        } else {
            // Otherwise the system asks the user; the answer goes to the activity's
            // onRequestPermissionsResult with request code 1234.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
        }
        return false;
    }
}
