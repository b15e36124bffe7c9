/*
 * Shows a history list of either workouts or per-day activity totals, read through a greenDAO
 * session. The adapter's getItemCount calls computeItemCount, which counts workouts between
 * startDate and endDate with a query, or for activity starts a background LoadHistoryTask whose
 * progress callbacks fill the shared HistoryProgress and grow itemCount. An itemCount of -1 marks
 * the count as unknown, and loadData sets it back to -1 to force a recount. entryAt builds one
 * row's summary per position, and SessionLoadCallback and onItemsDeleted edit the counts and
 * entries in place as samples arrive or rows are deleted. Tapping a row opens a SampleListFragment
 * for its time span, and a long press starts selection mode with a share and delete menu.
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
import com.jalsaro.footsteps.greendao.WorkoutDao;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.manager.StepDataManager;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.DayEntry;
import com.jalsaro.footsteps.model.HistoryProgress;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.widget.CheckableLinearLayout;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class HistoryListFragment extends SelectableHistoryFragment {

    /**
     * Bounds for the workout queries and the activity load; onSampleAdded widens them for an
     * all-time summary when a new sample falls outside.
     */
    Date startDate;
    Date endDate;
    /**
     * When non-null, supplies the title through describePeriod, and its itemCount is kept equal to
     * this fragment's itemCount after counting or deleting.
     */
    StepSummary summary;

    /**
     * Selection-mode callback that uses the share and delete menu and rebinds every row when the
     * mode starts or ends.
     */
    protected final class SessionActionCallback extends ActionModeCallback {

        @Override
        protected int getMenuResId() {
            return R.menu.context_menu_share_delete;
        }

        protected SessionActionCallback() {
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            super.onDestroyActionMode(mode);
            // Rebinds positions 0 to itemCount-1 so onBindViewHolder re-reads isActionModeActive
            // and shows or hides each row's check box.
            recyclerView.getAdapter().notifyItemRangeChanged(0, itemCount);
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            recyclerView.getAdapter().notifyItemRangeChanged(0, itemCount);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            super.onPrepareActionMode(mode, menu);
            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            // This check can only disable delete; an item that is already disabled is left as it
            // is. A selected row whose startDate equals the start of the session being recorded or
            // of today's summary disables delete and ends the loop. For example, if three rows are
            // selected and the second matches today's summary, the loop stops at the second row.
            if (deleteItem.isEnabled()) {
                StepTracker tracker = StepTracker.getInstance(HistoryListFragment.this.getActivity().getApplicationContext());
                // check if delete enabled
                for (int ix = 0; ix < selectedItems.size(); ++ix) {
                    StepSummary summary = (StepSummary) selectedItems.valueAt(ix);
                    if (summary.startDate != null && tracker.currentSession != null && tracker.currentSession.startDate != null && summary.startDate.compareTo(tracker.currentSession.startDate) == 0) {
                        setMenuItemEnabled(deleteItem, false);
                        return true;
                    }
                    if (summary.startDate != null && tracker.todaySummary != null && tracker.todaySummary.startDate != null && summary.startDate.compareTo(tracker.todaySummary.startDate) == 0) {
                        setMenuItemEnabled(deleteItem, false);
                        return true;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Created in onActivityCreated from dataStore.daoMaster; loadData and every bind clear its
     * identity scopes.
     */
    private DaoSession daoSession;
    private StepDataManager dataManager;
    RecyclerView recyclerView;
    /**
     * -1 means unknown, and computeItemCount recomputes it on the adapter's next call. For
     * activity it grows as the load task reports progress.
     */
    private int itemCount = -1;
    /**
     * Non-null while an activity load runs; computeItemCount starts a load only when this is null,
     * and the progress listener, onSampleAdded and onPause set it back to null.
     */
    private StepDataManager.LoadHistoryTask loadTask = null;
    /**
     * Set by the load task's progress callback; holds the day entries that entryAt, onSampleAdded
     * and onItemsDeleted read and edit in place.
     */
    private HistoryProgress progress = null;

    /**
     * The summary's period text takes priority; otherwise a type label shows the current
     * itemCount, which reads -1 before the first count, for example "Activity [-1]".
     */
    private void updateTitle() {
        String titleString = null;
        if (summary != null) {
            titleString = summary.describePeriod();
        } else if (historyType == HistoryType.WORKOUTS) {
            titleString = String.format("Workout [%d]", itemCount);
        } else {
            titleString = String.format("Activity [%d]", itemCount);
        }
        ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setTitle(titleString);
    }

    /**
     * Keeps the list in step with sample and workout events from the SessionManager; only
     * onSampleAdded does more than the superclass.
     */
    private final class SessionLoadCallback extends SessionReceiver {

        public SessionLoadCallback(SessionManager sessionManager) {
            super(sessionManager);
        }

        @Override
        public void onSampleAdded(long sampleId) {
            super.onSampleAdded(sampleId);
            // Loads the sample through this fragment's own session so its workout can be reached
            // from it.
            Sample sample = dataStore.loadSample(daoSession, sampleId);
            if (historyType == HistoryType.WORKOUTS) {
                assert summary != null;
                boolean reload = false;
                // For an all-time summary the range grows to include the new sample. For example,
                // a sample starting before startDate moves startDate back to the sample's start
                // and forces a full reload.
                if (summary.periodType == StepSummary.PeriodType.allTime) {
                    if (startDate.after(sample.startTime)) {
                        startDate = sample.startTime;
                        reload = true;
                    }
                    if (endDate.before(sample.endTime)) {
                        endDate = sample.endTime;
                        reload = true;
                    }
                }
                if (reload) {
                    loadData();
                } else {
                    Workout workout = sample.getWorkout();
                    if (workout != null) {
                        // A sample that starts exactly at its workout's start is treated as a new
                        // workout row, so the count rises and the list reloads. Otherwise the
                        // workout already has a row, and only its entity is refreshed and redrawn.
                        if (sample.startTime.equals(workout.startTime)) {
                            if (summary != null) {
                                summary.itemCount++;
                            }
                            loadData();
                        } else {
                            daoSession.refresh(workout);
                            recordVersion();
                            // Redraws all rows without setting itemCount to -1, because the number
                            // of workouts is unchanged.
                            recyclerView.getAdapter().mObservable.notifyChanged();
                        }
                    }
                }
            } else {
                // activity
                if (progress == null) {
                    // Without progress no load has reported yet, so a full reload builds the
                    // entries.
                    loadData();
                } else if (loadTask != null) {
                    // While a load is still running its entries are incomplete, so the task is
                    // cancelled and the load restarted instead of editing them.
                    loadTask.cancel(true);
                    loadTask = null;
                    loadData();
                } else {
                    // add the sample's steps to its day entry
                    assert progress.calendar != null;
                    assert sample != null;
                    // Keys the sample by the start of its day in the load's calendar, so all
                    // samples of one day fall into one entry.
                    Date date = FormatHelper.getInstance().beginningOfDay(progress.calendar, sample.startTime, 0);
                    // Only reverse == false is edited in place; computeItemCount starts every load
                    // with reverse set to false.
                    if (progress.reverse) {
                        assert false;
                    } else {
                        DayEntry dayEntry = progress.findEntryByDate(date);
                        if (dayEntry != null) {
                            if (sample.activityType == ActivityType.walking) {
                                // walkingDays counts days with nonzero walking steps, so it
                                // only goes up when a day's walking total leaves zero.
                                // runningDays follows the same rule.
                                if (dayEntry.walkingSteps == 0) {
                                    progress.walkingDays++;
                                }
                                dayEntry.walkingSteps += sample.steps;
                            } else if (sample.activityType == ActivityType.running) {
                                if (dayEntry.runningSteps == 0) {
                                    progress.runningDays++;
                                }
                                dayEntry.runningSteps += sample.steps;
                            } else {
                                assert false;
                            }
                        } else {
                            // With no entry for that day yet, the new entry adds one to entryCount
                            // and one walking or running day.
                            DayEntry newEntry = new DayEntry();
                            newEntry.date = date;
                            progress.entryCount++;
                            if (sample.activityType == ActivityType.walking) {
                                progress.walkingDays++;
                                newEntry.walkingSteps += sample.steps;
                            } else if (sample.activityType == ActivityType.running) {
                                progress.runningDays++;
                                newEntry.runningSteps += sample.steps;
                            }
                            // insert before the first entry that is later than the new date
                            Iterator<DayEntry> iterator = progress.entries.iterator();
                            int index = 0;
                            // Counts the entries whose date is not after the new date. For
                            // example, with dates [1,3,5] and a new date of 4 the index is 2,
                            // giving [1,3,4,5].
                            while (iterator.hasNext() && !iterator.next().date.after(date)) {
                                index++;
                            }
                            progress.entries.add(index, newEntry);
                        }
                    }
                    // update recyclerView
                    if (itemCount != progress.entryCount) {
                        itemCount = progress.entryCount;
                    }
                    recordVersion();
                    recyclerView.getAdapter().mObservable.notifyChanged();
                }
            }
        }

        @Override
        public void onSampleUpdated(long sampleId) {
            super.onSampleUpdated(sampleId);
        }

        @Override
        public void onWorkoutAdded(long workoutId) {
            super.onWorkoutAdded(workoutId);
        }

        @Override
        public void onWorkoutUpdated(long workoutId) {
            super.onWorkoutUpdated(workoutId);
        }
    }

    /*
    Activity entries are listed in reverse chronological order.
    So index 0 is actually the final entry in the list.
    */
    final StepSummary entryAt(int position) {
        // Builds the summary from the database on every call; the adapter calls it for each bind,
        // and a row click calls it again for the neighbouring rows.
        StepSummary entry;
        if (historyType == HistoryType.WORKOUTS) {
            // load Nth workout
            QueryBuilder<Workout> queryBuilder = QueryBuilder.internalCreate(daoSession.workoutDao);
            // After the date filter, offset(position) with limit 1 under a descending StartTime
            // order gives the position-th newest workout in the range, so position 0 is the
            // latest.
            SessionManager.filterWorkoutsByDate(queryBuilder, startDate, endDate);
            if (position < Integer.MAX_VALUE) {
                queryBuilder.offset(position);
            }
            queryBuilder.limit(1);
            queryBuilder.orderDesc(WorkoutDao.Properties.StartTime);
            List<Workout> list = queryBuilder.build().list();
            Workout workout;
            if (list != null && list.size() > 0) {
                workout = list.get(0);
            } else {
                workout = null;
            }
            assert workout != null;
            entry = dataStore.summarizeWorkout(workout);
        } else {
            assert progress != null;
            // Positions index progress.entries directly; the row spans from the start of that day
            // to the start of the next day in the load's time zone.
            DayEntry dayEntry = progress.entries.get(position);
            assert dayEntry != null;
            Date endDate = FormatHelper.getInstance().beginningOfDay(progress.calendar, dayEntry.date, 1);
            entry = dataStore.summarizeDaysInZone(dayEntry.date, endDate, progress.calendar.getTimeZone());
        }
        return entry;
    }

    @Override
    public void loadData() {
        // Drops cached entities so later queries read fresh rows, then marks the count unknown.
        // The notify makes the adapter call getItemCount, which runs computeItemCount again.
        daoSession.clearIdentityScopes();
        itemCount = -1;
        recyclerView.getAdapter().mObservable.notifyChanged();
    }

    @Override
    public ActionModeCallback createActionModeCallback() {
        return new SessionActionCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, hence the cast on the inflated view.
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        Context context = view.getContext();
        recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }

    @Override
    public SessionReceiver createSessionReceiver(SessionManager dataStore) {
        return new SessionLoadCallback(dataStore);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SessionManager.clearWorkoutCache(daoSession);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called and add the totals menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_totals_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onItemsDeleted(List<StepSummary> deletedItems) {
        if (historyType == HistoryType.WORKOUTS) {
            Context context = getActivity().getApplicationContext();
            StepTracker tracker = StepTracker.getInstance(context);
            // Deletes from getSelectedItems rather than from deletedItems; captureOutsideWorkouts
            // is passed on to each deleteWorkout call.
            List<StepSummary> entries = getSelectedItems();
            boolean captureOutsideWorkouts = tracker.captureOutsideWorkouts;
            // Destructively modifies the selected entries, setting their workout fields to null
            for (StepSummary entry : entries) {
                assert entry.labelMode == StepSummary.LabelMode.withCount;
                assert entry.workout != null;
                if (entry.workout != null) {
                    dataStore.deleteWorkout(daoSession, entry.workout, captureOutsideWorkouts);
                }
                entry.workout = null;
            }
        } else {
            // activity
            Set<Workout> changedWorkouts = new HashSet<>();
            // changedSamples collects the uuids of deleted samples, and changedWorkouts collects
            // each workout that lost a sample so it is saved once after the loop, however many of
            // its samples go.
            Set<Object> changedSamples = new HashSet<>();
            for (int ix = 0; ix < selectedItems.size(); ++ix) {
                StepSummary entry = (StepSummary) selectedItems.valueAt(ix);
                // Skips every selected row while no load has reported or the load is still marked
                // running, so no sample is deleted then.
                if (progress == null || progress.running) {
                    continue;
                }
                // Fetches every walking or running sample of any category in the row's span, with
                // no count limit.
                List<Sample> samples = SessionManager.listSamples(daoSession, entry.startDate, entry.endDate, SessionManager.Category.ANY, ActivityType.walkingAndRunning, true, Integer.MAX_VALUE, Integer.MAX_VALUE);
                for (Sample sample : samples) {
                    // remove the sample's steps from its day entry
                    assert progress.calendar != null;
                    assert sample != null;
                    // The day key is built exactly as in onSampleAdded, so findEntryByDate finds
                    // the entry the sample was added to.
                    Date date = FormatHelper.getInstance().beginningOfDay(progress.calendar, sample.startTime, 0);
                    if (progress.reverse) {
                        assert false;
                        throw new RuntimeException("subtractSample ascending not implemented");
                    }
                    DayEntry dayEntry = progress.findEntryByDate(date);
                    assert dayEntry != null;
                    // Reverses onSampleAdded: a day stops counting as a walking or running day
                    // when that total returns to zero. For example, a day with 500 walking steps
                    // that loses a 500-step sample drops walkingDays by one.
                    if (sample.activityType == ActivityType.walking) {
                        dayEntry.walkingSteps -= sample.steps;
                        assert dayEntry.walkingSteps >= 0;
                        if (dayEntry.walkingSteps == 0) {
                            progress.walkingDays--;
                        }
                    } else if (sample.activityType == ActivityType.running) {
                        dayEntry.runningSteps -= sample.steps;
                        assert dayEntry.runningSteps >= 0;
                        if (dayEntry.runningSteps == 0) {
                            progress.runningDays--;
                        }
                    }
                    // A day with no steps left is removed, which keeps entries.size() equal to
                    // entryCount.
                    if (dayEntry.walkingSteps == 0 && dayEntry.runningSteps == 0) {
                        progress.entries.remove(dayEntry);
                        progress.entryCount--;
                    }
                    assert progress.entries.size() == progress.entryCount;
                    if (sample.getWorkout() != null) {
                        changedWorkouts.add(sample.getWorkout());
                        // Removing the sample from the workout's cached sample list lets the
                        // bounds below be recomputed from the samples that remain.
                        sample.getWorkout().getSamples().remove(sample);
                    }
                    changedSamples.add(sample.uuid);
                    dataStore.deleteSample(sample);
                }
            }
            // A workout with samples left takes its start from the first sample and its end from
            // the last, in list order. A workout with no samples left keeps its old times but is
            // still saved.
            for (Workout workout : changedWorkouts) {
                int count = workout.getSamples().size();
                if (count > 0) {
                    workout.startTime = workout.getSamples().get(0).startTime;
                    workout.endTime = workout.getSamples().get(count - 1).endTime;
                }
                dataStore.saveWorkout(daoSession, workout);
            }
        }
        // Read before super.onItemsDeleted runs, so that the count subtracted below is the number
        // of rows removed.
        int selectedCount = selectedItems.size();
        // Highest position first, so each removal leaves the positions still to come in place.
        for (int ix = selectedItems.size() - 1; ix >= 0; --ix) {
            // For example, selected positions 2 and 5 are removed as 5 first and then 2.
            int selectedPosition = selectedItems.keyAt(ix);
            recyclerView.getAdapter().mObservable.notifyItemRangeRemoved(selectedPosition, 1);
        }
        super.onItemsDeleted(deletedItems);
        // Adjusts the count directly instead of setting it to -1, so no recount or reload follows
        // the deletion.
        itemCount -= selectedCount;
        if (summary != null) {
            // In this fragment summary.itemCount holds the list's item count, as in
            // computeItemCount.
            summary.itemCount = itemCount;
        }
        updateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the count exists, so without a summary the title shows -1 until
        // computeItemCount updates it.
        updateTitle();
        // get session to manage samples and workouts
        daoSession = dataStore.daoMaster.newSession();
        dataManager = StepDataManager.getInstance(getActivity().getApplicationContext());
        // The count stays unknown until the adapter, set just below, first asks for it.
        itemCount = -1;
        SessionAdapter adapter = new SessionAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    /**
     * Returns the cached count unless it is -1. Workouts are counted at once with a query. For
     * activity the method returns 0 at first and starts the background load. A second call while
     * the load runs finds itemCount already at 0, so no second task starts.
     */
    final synchronized int computeItemCount() {
        if (itemCount == -1) {
            if (historyType == HistoryType.WORKOUTS) {
                itemCount = (int) SessionManager.countWorkoutsBetween(daoSession, startDate, endDate);
            } else {
                if (loadTask == null) {
                    // start load task
                    itemCount = 0;
                    StepDataManager.ProgressListener listener = new StepDataManager.ProgressListener() {
                        @Override
                        public boolean onProgress(HistoryProgress progress, boolean done) {
                            HistoryListFragment.this.progress = progress;
                            itemCount = progress.entryCount;
                            // Reports one insert at the last position on each progress callback;
                            // for example, when entryCount reaches 7, position 6 is reported.
                            recyclerView.getAdapter().notifyItemInserted(itemCount - 1);
                            if (done) {
                                // Clearing loadTask on completion lets onSampleAdded patch the
                                // entries in place instead of restarting the load.
                                loadTask = null;
                            }
                            return true;
                        }
                    };
                    // launch loading task
                    HistoryProgress historyProgress = new HistoryProgress();
                    // The local calendar and time zone set the day boundaries used for every
                    // DayEntry and for entryAt's day span.
                    historyProgress.calendar = Calendar.getInstance();
                    historyProgress.startDate = startDate;
                    historyProgress.endDate = endDate;
                    historyProgress.reverse = false;
                    historyProgress.entries = new ArrayList<DayEntry>();
                    // Starts marked running; onItemsDeleted skips every row while this stays true.
                    historyProgress.running = true;
                    loadTask = dataManager.new LoadHistoryTask(listener);
                    loadTask.execute(historyProgress);
                }
            }
            if (summary != null) {
                summary.itemCount = itemCount;
            }
            updateTitle();
        }
        return itemCount;
    }

    /**
     * Every count and row goes through computeItemCount and entryAt, so nothing is cached in the
     * adapter itself.
     */
    final class SessionAdapter extends RecyclerView.Adapter {
        public SessionAdapter() {
        }

        @Override
        public int getItemCount() {
            return computeItemCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.fragment_history_session_item, viewGroup, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DetailViewHolder detailHolder = (DetailViewHolder) holder;
            final CheckableLinearLayout checkableLayout = (CheckableLinearLayout) detailHolder.view;
            CheckBox checkBox = (CheckBox) checkableLayout.findViewById(R.id.check);
            // Rows are recycled, so each bind resets both the layout and the check box, taking
            // their state from isSelected(position) in selection mode.
            if (isActionModeActive()) {
                checkableLayout.setCheckable(true);
                checkBox.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    checkableLayout.setChecked(true);
                    checkBox.setChecked(true);
                } else {
                    checkableLayout.setChecked(false);
                    checkBox.setChecked(false);
                }
            } else {
                checkableLayout.setCheckable(false);
                checkBox.setVisibility(View.GONE);
            }
            final StepSummary summary = entryAt(position);
            // Clears cached entities after each bind so the next entryAt query reads rows fresh.
            daoSession.clearIdentityScopes();
            final StepTracker tracker = StepTracker.getInstance(HistoryListFragment.this.getActivity().getApplicationContext());
            detailHolder.bind(summary,
                    tracker.distanceUnit, tracker.velocityUnit, tracker.paceUnit);
            detailHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActionModeActive()) {
                        // toggleSelection returns the row's new state, which is pushed to the
                        // layout before the row is rebound.
                        boolean selected = toggleSelection(position, summary);
                        ((CheckableLinearLayout) detailHolder.view).setChecked(selected);
                        recyclerView.getAdapter().notifyItemChanged(position);
                    } else {
                        // go to detail
                        FormatHelper formatHelper = FormatHelper.getInstance();
                        SampleListFragment detailsFragment = new SampleListFragment();
                        detailsFragment.setHistoryType(historyType);
                        Date startDate = summary.startDate;
                        Date endDate = summary.endDate;
                        if (historyType == HistoryType.WORKOUTS) {
                            assert summary.workout != null;
                            detailsFragment.sessionId = summary.workout.workoutId;
                            // start date is max(beginning of the start day, end date of previous workout)
                            startDate = formatHelper.beginningOfDayOffset(summary.startDate, 0);
                            // Because rows are newest first, position + 1 is the older workout;
                            // the last row has none.
                            if (position < computeItemCount() - 1) {
                                StepSummary prevSummary = entryAt(position + 1);
                                if (prevSummary != null && !startDate.after(prevSummary.endDate)) {
                                    startDate = prevSummary.endDate;
                                }
                            }

                            // end date is min(beginning of the day after the end date, start date of next workout)
                            endDate = formatHelper.beginningOfDayOffset(summary.endDate, 1);
                            // For example, if the next workout starts at 15:00 on the same day,
                            // the following midnight is not before 15:00, so the window ends at
                            // 15:00.
                            if (position > 0) {
                                StepSummary nextSummary = entryAt(position - 1);
                                if (nextSummary != null && !endDate.before(nextSummary.startDate)) {
                                    endDate = nextSummary.startDate;
                                }
                            }
                        }
                        // Activity rows pass their own start and end through unchanged.
                        detailsFragment.startDate = startDate;
                        detailsFragment.endDate = endDate;
                        // show fragment
                        ((ToolbarActivity) HistoryListFragment.this.getActivity()).showFragment(detailsFragment, true, UUID
                                .randomUUID().toString());
                    }

                }
            });
            detailHolder.view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A long press only starts selection when it is not already active, and it
                    // selects the pressed row.
                    if (isActionModeActive()) {
                        return false;
                    }
                    startActionMode();
                    boolean selected = toggleSelection(position, summary);
                    ((CheckableLinearLayout) detailHolder.view).setChecked(selected);
                    recyclerView.getAdapter().notifyItemChanged(position);
                    return true;
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ToolbarActivity) getActivity()).setSubPageMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops an unfinished activity load when the fragment pauses and sets loadTask to null, so
        // a later computeItemCount with itemCount at -1 can start a new one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            lastVersion = 0;
        }
    }
}
