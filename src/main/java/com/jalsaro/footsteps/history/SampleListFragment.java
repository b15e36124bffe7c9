/*
 * Shows the walking and running samples of one workout or one day in a RecyclerView, with a
 * summary card above the list and a share action for that summary. onActivityCreated opens a
 * DaoSession and installs the adapter. loadData and each SessionReceiver callback then clear
 * cached entities, reset the sample count to -1, rebuild the summary and tell the adapter its data
 * changed. The adapter holds no list: getItemCount lazily counts samples between startDate and
 * endDate, and each bind queries the one sample at its position. sessionId, startDate, endDate and
 * mode are read by every query, so they must be set before loadData runs.
 */
package com.jalsaro.footsteps.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jalsaro.footsteps.ToolbarActivity;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.Workout;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.util.FormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SampleListFragment extends SelectableHistoryFragment {
    /**
     * In WORKOUTS mode the summary loads the workout with this id, and onSampleAdded compares each
     * new sample's workout id against it.
     */
    long sessionId;
    /**
     * With endDate, this bounds every sample count and sample query; outside WORKOUTS mode it also
     * bounds the day summary.
     */
    Date startDate;
    Date endDate;
    /**
     * Rebuilt by refreshSummary and used by the share action; it stays null until the first
     * refreshSummary.
     */
    private StepSummary summary = null;
    private int mode;
    private DetailViewHolder summaryView;
    /**
     * When true, updateTitle leaves the action bar title alone.
     */
    private boolean titleSet;
    /**
     * Used only for its time zone, which is passed to the day-range summary.
     */
    private Calendar calendar;
    /**
     * -1 means "not counted yet": countSamples stores its query result here, and every data change
     * resets it to -1 so the next getItemCount queries again.
     */
    private int sampleCount = -1;
    /**
     * A session of this fragment's own, so clearing identity scopes or refreshing entities here
     * reloads this screen's data from the database.
     */
    private DaoSession daoSession;
    private RecyclerView samplesList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_history_sample_list, container,
                                  false);
        // The summary card reuses the history row layout, but it is display-only, so it is made
        // non-clickable and its selection checkbox is hidden.
        View summaryLayout = v.findViewById(R.id.session);
        summaryLayout.setClickable(false);
        ((CheckBox) summaryLayout.findViewById(R.id.check)).setVisibility(View.GONE);
        summaryView = new DetailViewHolder(summaryLayout);

        samplesList = (RecyclerView) v.findViewById(R.id.samples);
        samplesList.setLayoutManager(new LinearLayoutManager(v.getContext()));
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // The session is opened here, and onDetach clears the workout cache for it.
        daoSession = dataStore.daoMaster.newSession();

        // A fresh adapter must recount, so any earlier count is discarded.
        sampleCount = -1;
        SampleAdapter samplesAdapter = new SampleAdapter();
        samplesList.setAdapter(samplesAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ToolbarActivity)getActivity()).setSubPageMode(true);
        updateTitle();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final SessionReceiver createSessionReceiver(final SessionManager dataStore) {
        // Routes data-change events to SampleCallback, which refreshes this screen.
        return new SampleCallback(dataStore);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.context_menu_share, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item. getItemId()) {
            // shareWorkouts takes a list, so the single current summary is wrapped in one.
            case R.id.action_share: {
                List<StepSummary> workouts = new ArrayList<>();
                workouts.add(summary);
                shareWorkouts(workouts);
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        SessionManager.clearWorkoutCache(daoSession);
    }

    @Override
    public final ActionModeCallback createActionModeCallback() {
        // Returns null, so this screen provides no multi-select action mode.
        return null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void setHistoryType(int mode) {
        this.mode = mode;
    }

    @Override
    public final void loadData() {
        // Identity scopes are cleared first so the summary and the row queries read fresh rows
        // instead of cached entities.
        daoSession.clearIdentityScopes();
        sampleCount = -1;
        // Fires the adapter's change notification, which makes the RecyclerView call getItemCount
        // again (now recounting) and rebind visible rows.
        samplesList.getAdapter().mObservable.notifyChanged();
        refreshSummary();
    }

    private void refreshSummary() {
        // WORKOUTS mode summarizes the single workout with id sessionId; any other mode summarizes
        // the startDate to endDate range in the calendar's time zone.
        if (mode == HistoryType.WORKOUTS) {
            Workout workout = daoSession.workoutDao.load(sessionId);
            assert (workout != null);
            summary = dataStore.summarizeWorkout(
                workout);
        } else {
            summary = dataStore.summarizeDaysInZone(startDate,
                                                    endDate,
                                                    calendar.getTimeZone());
        }
        // Units are read from the StepTracker singleton on every refresh, so a unit change shows
        // up on the next refresh.
        StepTracker stepTracker = StepTracker.getInstance(getActivity().getApplicationContext());
        summaryView.bind(summary,
                         stepTracker.distanceUnit,
                         stepTracker.velocityUnit,
                         stepTracker.paceUnit);
    }

    private void updateTitle() {
        if (!titleSet) {
            // The title depends only on mode: "Workout" for WORKOUTS, "Day Activity" for every
            // other mode.
            String title = mode == HistoryType.WORKOUTS ? "Workout" : "Day Activity";
            ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The -1 check and synchronized together make the count query run at most once between resets.
     * For example, after loadData sets -1, the first getItemCount runs the query (say 12), and
     * later calls return 12 until an event resets it. The long result is narrowed to int.
     */
    private synchronized int countSamples() {
        if (sampleCount == -1) {
            sampleCount = (int) SessionManager.countSamplesBetween(daoSession,
                                                                   startDate,
                                                                   endDate,
                                                                   SessionManager.Category.ANY,
                                                                   ActivityType.walkingAndRunning);
            // The title is updated again on each recount.
            updateTitle();
        }
        return sampleCount;
    }

    private final class SampleCallback
        extends SessionReceiver {
        public SampleCallback(final SessionManager sessionManager) {
            super(sessionManager);
        }

        @Override
        public final void onSampleAdded(final long sampleId) {
            super.onSampleAdded(sampleId);
            Sample sample = dataStore.loadSample(daoSession, sampleId);
            Workout workout = sample.getWorkout();
            if ((workout != null) && (workout.workoutId == sessionId)) {
                // Reloads just this workout entity so the rebuilt summary sees its new totals,
                // without clearing the whole identity scope.
                daoSession.refresh(workout);
                sampleCount = -1;
                refreshSummary();
                samplesList.getAdapter().mObservable.notifyChanged();
            }
        }

        @Override
        public final void onSampleUpdated(final long sampleId) {
            // Unlike onSampleAdded, this and the two workout callbacks refresh unconditionally,
            // clearing the whole identity scope before recounting and resummarizing.
            super.onSampleUpdated(sampleId);
            daoSession.clearIdentityScopes();
            sampleCount = -1;
            refreshSummary();
            samplesList.getAdapter().mObservable.notifyChanged();
        }

        @Override
        public final void onWorkoutAdded(final long workoutId) {
            super.onWorkoutAdded(workoutId);
            daoSession.clearIdentityScopes();
            sampleCount = -1;
            refreshSummary();
            samplesList.getAdapter().mObservable.notifyChanged();
        }

        @Override
        public final void onWorkoutUpdated(final long workoutId) {
            super.onWorkoutUpdated(workoutId);
            daoSession.clearIdentityScopes();
            sampleCount = -1;
            refreshSummary();
            samplesList.getAdapter().mObservable.notifyChanged();
        }
    }

    /**
     * Binds rows by querying the database per position rather than holding a list, so its size
     * always comes from countSamples.
     */
    final class SampleAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public SampleAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fragment_history_sample_item, parent,
                        false);
            return new HistoryItemViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                               int position) {
            HistoryItemViewHolder itemHolder = (HistoryItemViewHolder) holder;
            // Fetches one sample at offset position with limit 1, using the same date range,
            // category and activity filter as countSamples, so every position below the count maps
            // to a row.
            List<Sample> allSamples = SessionManager.listSamples(daoSession,
                                                                 startDate,
                                                                 endDate,
                                                                 SessionManager.Category.ANY,
                                                                 ActivityType.walkingAndRunning,
                                                                 false,
                                                                 position,
                                                                 1);
            assert (allSamples != null);
            Sample item = allSamples.get(0);

            StepTracker stepTracker = StepTracker.getInstance(getActivity().getApplicationContext());
            UnitConverter.DistanceUnit distanceUnit = stepTracker.distanceUnit;
            UnitConverter.SpeedUnit velocityUnit = stepTracker.velocityUnit;
            UnitConverter.PaceUnit paceUnit = stepTracker.paceUnit;
            FormatHelper formatHelper = FormatHelper.getInstance();

            itemHolder.date.setText(formatHelper.formatDateTime(item.startTime));
            // Any activity type other than walking is labeled and colored as running, matching the
            // walkingAndRunning filter.
            itemHolder.activity.setText(item.activityType == ActivityType.walking
                                      ? "walking"
                                      : "running");
            itemHolder.activity.setTextColor(item.activityType ==
                                           ActivityType.walking
                                           ? itemHolder.walkColor
                                           : itemHolder.runColor);
            // Exactly one step gets the singular label; zero and larger counts get "steps".
            if (item.steps == 1) {
                itemHolder.steps.setText(String.format(
                    "%s step", formatHelper.formatInteger(
                        item.steps)));
            } else {
                itemHolder.steps.setText(String.format(
                    "%s steps", formatHelper.formatInteger(
                        item.steps)));
            }
            itemHolder.duration.setText(FormatHelper.formatHoursMinutesSeconds(
                item.duration));
            itemHolder.calories.setText(String.format("%s Cal",
                                                    formatHelper.twoDecimalFormat.format(item.calories)));
            // round is true only for miles and kilometers, and it is passed to both floorDecimals
            // and formatNumber.
            boolean round = distanceUnit == UnitConverter.DistanceUnit.miles ||
                            distanceUnit == UnitConverter.DistanceUnit.kilometers;
            // Stored distances are in meters and are converted to the user's unit before
            // formatting.
            double distance = UnitConverter.convertDistance(
                item.distance,
                UnitConverter.DistanceUnit.meters,
                distanceUnit);
            itemHolder.distance.setText(String.format(
                "%s %s",
                formatHelper.formatNumber(
                    FormatHelper.floorDecimals(distance, round), round),
                UnitConverter.getDistanceLabel(
                    itemHolder.view.getContext(),
                    distanceUnit,
                    UnitConverter.DisplayFormat.ABBREVIATION)));
            itemHolder.speed.setText(String.format("%s %s",
                                                 formatHelper.formatOneDecimal(UnitConverter.convertSpeed(
                                                     item.getSpeed(),
                                                     UnitConverter.SpeedUnit.metersPerSecond,
                                                     velocityUnit)),
                                                 UnitConverter.getSpeedLabel(
                                                     itemHolder.view.getContext(),
                                                     velocityUnit,
                                                     UnitConverter.DisplayFormat.ABBREVIATION)));
            // In steps per minute, pace comes from cadence in steps per second; adding 0.5 before
            // the int cast rounds half up. For example, 1.91 steps/s becomes 114.6, then 115.1,
            // which shows as 115.
            if (paceUnit == UnitConverter.PaceUnit.stepsPerMinute) {
                itemHolder.pace.setText(String.format("%s %s",
                                                    formatHelper.formatInteger(
                                                        (int) ((UnitConverter.convertPace(item.
                                                                                    getCadence(),
                                                                                UnitConverter.PaceUnit.stepsPerSecond,
                                                                                paceUnit) +
                                                            0.5D))),
                                                    UnitConverter.getPaceLabel(
                                                        itemHolder.view.getContext(),
                                                        paceUnit,
                                                        UnitConverter.DisplayFormat.ABBREVIATION)));
            } else {
                // Every other pace unit is converted from seconds per meter and shown through
                // formatMinutesAsDate.
                itemHolder.pace.setText(String.format("%s %s",
                                                    formatHelper.formatMinutesAsDate(
                                                        UnitConverter.convertPace(item.
                                                                            getPace(),
                                                                        UnitConverter.PaceUnit.secondsPerMeter,
                                                                        paceUnit)),
                                                    UnitConverter.getPaceLabel(
                                                        itemHolder.view.getContext(),
                                                        paceUnit,
                                                        UnitConverter.DisplayFormat.ABBREVIATION)));
            }
            itemHolder.view.setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        }

        @Override
        public final int getItemCount() {
            // The row count comes from the cached count, which is requeried only after a reset to
            // -1.
            return countSamples();
        }
    }
}
