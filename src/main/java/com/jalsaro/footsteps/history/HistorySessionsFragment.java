/*
 * Lists period summaries of step data in a RecyclerView and lets the user open one row in a
 * HistoryListFragment or select several rows in an action mode with a share menu. For the workouts
 * history type, SessionLoadTask builds a today row, a this-week row, one row per month counted
 * back from the latest data, and an all-time row on a background thread. For the activity type it
 * hands itself to dataStore.buildSessionTimeline as the EntryFilter. Every summary passes through
 * accept, publishProgress and onProgressUpdate and is then appended to sessions on the main
 * thread. SessionChangeListener folds a single new sample into the loaded rows when no load is
 * running, and starts a full reload otherwise.
 */
package com.jalsaro.footsteps.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.util.Holder;
import com.jalsaro.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public final class HistorySessionsFragment extends SelectableHistoryFragment
{
    /**
     * Reads rows straight from the enclosing fragment's sessions list, so every change to that
     * list must be followed by a notify call on this adapter.
     */
    public final class SessionAdapter extends RecyclerView.Adapter
    {
        public SessionAdapter()
        {
            super();
        }

        @Override
        public final int getItemCount()
        {
            return sessions.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.jalsaro.footsteps.free.R.layout.fragment_history_session_item, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            // While action mode is active, the check state comes from the fragment's selection for
            // this position. Otherwise the row is made non-checkable and its checkbox hidden, so a
            // recycled view never keeps an old check.
            final DetailViewHolder holder = (DetailViewHolder)viewHolder;
            CheckableLinearLayout layout = (CheckableLinearLayout)holder.itemView;
            CheckBox checkbox = (CheckBox)layout.findViewById(com.jalsaro.footsteps.free.R.id.check);
            if (isActionModeActive())
            {
                layout.setCheckable(true);
                checkbox.setVisibility(View.VISIBLE);
                if (isSelected(position))
                {
                    layout.setChecked(true);
                    checkbox.setChecked(true);
                } else
                {
                    layout.setChecked(false);
                    checkbox.setChecked(false);
                }
            } else
            {
                layout.setCheckable(false);
                checkbox.setVisibility(View.GONE);
            }
            final StepSummary summary = sessions.get(position);
            // Units are read from the StepTracker settings on each bind, so a settings change
            // shows up as soon as rows are rebound.
            StepTracker tracker = StepTracker.getInstance(HistorySessionsFragment.this.getActivity().getApplicationContext());
            holder.bind(summary, tracker.distanceUnit, tracker.velocityUnit, tracker.paceUnit);
            // The listeners capture this bind's position and summary, so they stay accurate only
            // until the row is bound again after a list change.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    if (isActionModeActive())
                    {
                        toggleItem(position, summary);
                    } else
                    {
                        openSessionDetail(summary);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public final boolean onLongClick(View view)
                {
                    boolean consumed;
                    // A long press while action mode is already active returns false and leaves
                    // the press unconsumed; otherwise it starts the mode and selects the pressed
                    // row.
                    if (isActionModeActive())
                    {
                        consumed = false;
                    } else
                    {
                        startActionMode();
                        toggleItem(position, summary);
                        consumed = true;
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * Produces rows on a background thread and publishes them one at a time. Once the task is
     * cancelled, accept returns false, which lets both the workouts path and buildSessionTimeline
     * stop early.
     */
    private final class SessionLoadTask extends AsyncTask
        implements SessionManager.EntryFilter
    {

        @Override
        protected final Object doInBackground(Object params[])
        {
            // The fresh DaoSession is used only for the workout counts; its workout cache is
            // cleared on both paths that return.
            DaoSession daoSession = dataStore.daoMaster.newSession();
            if (historyType == HistoryType.WORKOUTS)
            {
                // Every bound is derived from the same `now`, so the today, week and month rows
                // agree with one another.
                Date now = new Date();
                Date todayStart = FormatHelper.beginningOfDayOffset(now, 0);
                Date tomorrowStart = FormatHelper.beginningOfDayOffset(now, 1);
                Date weekStart = FormatHelper.beginningOfWeek(now, 0);
                Date nextWeekStart = FormatHelper.beginningOfWeek(now, 1);
                Holder<Date> firstStart = new Holder<>();
                Holder<Date> lastEnd = new Holder<>();
                Date thisMonthStart = FormatHelper.beginningOfMonth(now, 0);
                // The returned value bounds the month loop, which runs monthCount + 1 times.
                // firstStart and lastEnd receive the bounds used for the all-time row.
                long monthCount = dataStore.findMonthCountAndMinStartTime(firstStart, lastEnd, true);
                Date allTimeStart = firstStart.value;
                Date allTimeEnd = lastEnd.value;
                // Today's row is published first; if the task was already cancelled, accept fails
                // and no later row is built.
                StepSummary todaySummary = dataStore.pedometerSessionWithSamples(todayStart, tomorrowStart, null, true);
                todaySummary.rangeIndex = StepSummary.unsetValue;
                todaySummary.periodType = StepSummary.PeriodType.today;
                todaySummary.labelMode = StepSummary.LabelMode.withCount;
                // For these rows itemCount is set to the number of workouts in the
                // range, which fits LabelMode.withCount.
                todaySummary.itemCount = (int)SessionManager.countWorkoutsBetween(daoSession, todayStart, tomorrowStart);
                if (accept(todaySummary))
                {
                    StepSummary weekSummary = dataStore.pedometerSessionWithSamples(weekStart, nextWeekStart, null, true);
                    weekSummary.rangeIndex = StepSummary.unsetValue;
                    weekSummary.periodType = StepSummary.PeriodType.thisWeek;
                    weekSummary.labelMode = StepSummary.LabelMode.withCount;
                    weekSummary.itemCount = (int)SessionManager.countWorkoutsBetween(daoSession, weekStart, nextWeekStart);
                    if (accept(weekSummary))
                    {
                        // One summary per month, newest first; empty months are skipped except the current one
                        for (int i = 0; i <= monthCount; i++)
                        {
                            // Month i counts back from lastEnd's month. For example, i = 2 gives
                            // the month two before it up to the start of the following month.
                            Date monthStart = FormatHelper.beginningOfMonth(lastEnd.value, -i);
                            Date monthEnd = FormatHelper.beginningOfMonth(lastEnd.value, -i + 1);
                            StepSummary monthSummary = dataStore.pedometerSessionWithSamples(monthStart, monthEnd, null, true);
                            monthSummary.itemCount = (int)SessionManager.countWorkoutsBetween(daoSession, monthStart, monthEnd);
                            // The newest month gets StepSummary.defaultRange and each older month
                            // one less, e.g. i = 3 gives defaultRange - 3.
                            monthSummary.rangeIndex = StepSummary.defaultRange - i;
                            monthSummary.labelMode = StepSummary.LabelMode.withCount;
                            // The current month is recognised by comparing its start with the
                            // startDate the query put in the summary, and is then labelled as
                            // thisMonth.
                            boolean isThisMonth = thisMonthStart.equals(monthSummary.startDate);
                            if (isThisMonth)
                            {
                                monthSummary.periodType = StepSummary.PeriodType.thisMonth;
                            } else
                            {
                                monthSummary.periodType = StepSummary.PeriodType.singleDay;
                            }
                            if (isThisMonth || monthSummary.walkingSteps + monthSummary.runningSteps > 0)
                            {
                                // A cancelled task leaves from inside the loop, so it clears the
                                // session cache itself before returning.
                                if (!accept(monthSummary))
                                {
                                    SessionManager.clearWorkoutCache(daoSession);
                                    return null;
                                }
                            }
                        }

                        // The all-time row uses the bounds filled in by
                        // findMonthCountAndMinStartTime. Its accept result is ignored because no
                        // row follows it.
                        StepSummary allTimeSummary = dataStore.pedometerSessionWithSamples(allTimeStart, allTimeEnd, null, true);
                        allTimeSummary.rangeIndex = StepSummary.unsetValue;
                        allTimeSummary.periodType = StepSummary.PeriodType.allTime;
                        allTimeSummary.labelMode = StepSummary.LabelMode.withCount;
                        allTimeSummary.itemCount = (int)SessionManager.countWorkoutsBetween(daoSession, allTimeStart, allTimeEnd);
                        accept(allTimeSummary);
                    }
                }
            } else
            {
                // For the activity type the timeline builder decides the rows and calls accept for
                // each one, stopping when accept returns false.
                dataStore.buildSessionTimeline(this);
            }
            SessionManager.clearWorkoutCache(daoSession);
            return null;
        }

        @Override
        protected final void onCancelled(Object result)
        {
            super.onCancelled(result);
            // Clears loadTask only if it still refers to this task, so a newer task started by
            // startLoading stays recorded.
            if (loadTask == this)
            {
                loadTask = null;
            }
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // Same guard as onCancelled: a finished task that was already replaced does not erase
            // its successor.
            if (loadTask == this)
            {
                loadTask = null;
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; emptying the list here means a reload
            // replaces the earlier rows instead of appending to them, and the full change notice
            // rebinds every row.
            sessions.clear();
            recyclerView.getAdapter().mObservable.notifyChanged();
        }

        @Override
        protected final void onProgressUpdate(Object values[])
        {
            // accept always publishes a one-element array, so only index 0 is read.
            StepSummary summaries[] = (StepSummary[])values;
            super.onProgressUpdate(summaries);
            // A replaced task's rows are dropped; the new task has already emptied the list.
            if (isCancelled())
            {
                return;
            }
            sessions.add(summaries[0]);
            recyclerView.getAdapter().notifyItemInserted(sessions.size() - 1);
        }

        private SessionLoadTask()
        {
        }

        @Override
        public final boolean accept(StepSummary summary)
        {
            // Publishing hands the summary to onProgressUpdate on the main thread, and sessions is
            // changed only there.
            StepSummary summaries[] = new StepSummary[1];
            summaries[0] = summary;
            boolean accepted;
            if (!isCancelled())
            {
                publishProgress(summaries);
                accepted = true;
            } else
            {
                accepted = false;
            }
            return accepted;
        }

    }

    private final class SessionChangeListener extends SessionReceiver
    {

        // Folds a newly added sample into every loaded summary whose range contains it
        @Override
        public final void onSampleAdded(long sampleId)
        {
            super.onSampleAdded(sampleId);
            DaoSession daoSession = dataStore.daoMaster.newSession();
            Sample sample = SessionManager.loadSample(daoSession, sampleId);
            // The sample is merged only when no load is in flight; while a load runs, this handler
            // leaves the rows alone.
            if (sessions != null && loadTask == null)
            {
                ArrayList<Sample> samples = new ArrayList<Sample>();
                samples.add(sample);
                StepSummary sampleSummary = StepSummary.summarize(samples);
                Iterator<StepSummary> iterator = sessions.iterator();
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    StepSummary summary = iterator.next();
                    // A sample outside today's [startDate, endDate) range means today's row no
                    // longer fits, so a full reload replaces the merge and this handler stops at
                    // once.
                    if (summary.periodType == StepSummary.PeriodType.today && (sample.startTime.before(summary.startDate) || !sample.startTime.before(summary.endDate)))
                    {
                        startLoading();
                        SessionManager.clearWorkoutCache(daoSession);
                        return;
                    }
                    // The all-time row is widened to cover the sample, so the containment test
                    // below then accepts it for that row.
                    if (summary.periodType == StepSummary.PeriodType.allTime)
                    {
                        if (summary.startDate.after(sample.startTime))
                        {
                            summary.startDate = sample.startTime;
                        }
                        if (summary.endDate.before(sample.endTime))
                        {
                            summary.endDate = sample.endTime;
                        }
                    }
                    // Ranges include the start and exclude the end. In workouts history, only
                    // samples attached to a workout are added.
                    if (!sample.startTime.before(summary.startDate) && sample.startTime.before(summary.endDate) && (historyType == HistoryType.ACTIVITY || sample.getWorkout() != null))
                    {
                        // Averages are weighted by step count
                        if (summary.walkingSteps == 0)
                        {
                            summary.walkingSpeed = sampleSummary.walkingSpeed;
                            summary.walkingCadence = sampleSummary.walkingCadence;
                            summary.walkingPace = sampleSummary.walkingPace;
                        } else
                        if (sampleSummary.walkingSteps > 0)
                        {
                            // Example: 1000 steps at speed 1.2 merged with 500 at 1.5 gives (1200
                            // + 750) / 1500 = 1.3.
                            summary.walkingSpeed = (summary.walkingSpeed * summary.walkingSteps + sampleSummary.walkingSpeed * sampleSummary.walkingSteps) / (summary.walkingSteps + sampleSummary.walkingSteps);
                            summary.walkingCadence = (summary.walkingCadence * summary.walkingSteps + sampleSummary.walkingCadence * sampleSummary.walkingSteps) / (summary.walkingSteps + sampleSummary.walkingSteps);
                            summary.walkingPace = (summary.walkingPace * summary.walkingSteps + sampleSummary.walkingPace * sampleSummary.walkingSteps) / (summary.walkingSteps + sampleSummary.walkingSteps);
                        }
                        // Running averages follow the same rules as walking, weighted by
                        // runningSteps.
                        if (summary.runningSteps == 0)
                        {
                            summary.runningSpeed = sampleSummary.runningSpeed;
                            summary.runningCadence = sampleSummary.runningCadence;
                            summary.runningPace = sampleSummary.runningPace;
                        } else
                        if (sampleSummary.runningSteps > 0)
                        {
                            summary.runningSpeed = (summary.runningSpeed * summary.runningSteps + sampleSummary.runningSpeed * sampleSummary.runningSteps) / (summary.runningSteps + sampleSummary.runningSteps);
                            summary.runningCadence = (summary.runningCadence * summary.runningSteps + sampleSummary.runningCadence * sampleSummary.runningSteps) / (summary.runningSteps + sampleSummary.runningSteps);
                            summary.runningPace = (summary.runningPace * summary.runningSteps + sampleSummary.runningPace * sampleSummary.runningSteps) / (summary.runningSteps + sampleSummary.runningSteps);
                        }
                        // The totals are added only after the averages, because the weighting
                        // above must use the step counts from before this sample.
                        summary.walkingDuration += sampleSummary.walkingDuration;
                        summary.runningDuration += sampleSummary.runningDuration;
                        summary.totalDistance += sampleSummary.totalDistance;
                        summary.walkingSteps += sampleSummary.walkingSteps;
                        summary.runningSteps += sampleSummary.runningSteps;
                        summary.walkingDistance += sampleSummary.walkingDistance;
                        summary.runningDistance += sampleSummary.runningDistance;
                        summary.walkingCalories += sampleSummary.walkingCalories;
                        summary.runningCalories += sampleSummary.runningCalories;
                    }
                } while (true);
                // Any number of rows may have changed, so the whole list is rebound.
                recyclerView.getAdapter().mObservable.notifyChanged();
            }
            SessionManager.clearWorkoutCache(daoSession);
        }

        @Override
        public final void onSampleUpdated(long sampleId)
        {
            // An edited sample cannot be merged into the rows incrementally, so the whole list is
            // reloaded.
            super.onSampleUpdated(sampleId);
            startLoading();
        }

        @Override
        public final void onWorkoutAdded(long workoutId)
        {
            super.onWorkoutAdded(workoutId);
        }

        @Override
        public final void onWorkoutUpdated(long workoutId)
        {
            super.onWorkoutUpdated(workoutId);
        }

        public SessionChangeListener(SessionManager sessionManager)
        {
            super(sessionManager);
        }
    }

    /**
     * Entering and leaving action mode rebinds every row, so the checkboxes appear or disappear in
     * all visible rows.
     */
    protected final class SelectionActionModeCallback extends SelectableHistoryFragment.ActionModeCallback
    {

        @Override
        protected final int getMenuResId()
        {
            return com.jalsaro.footsteps.free.R.menu.context_menu_share;
        }

        @Override
        public final void onDestroyActionMode(android.support.v7.view.ActionMode mode)
        {
            super.onDestroyActionMode(mode);
            recyclerView.getAdapter().mObservable.notifyChanged();
        }

        @Override
        public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu)
        {
            super.onCreateActionMode(mode, menu);
            recyclerView.getAdapter().mObservable.notifyChanged();
            return true;
        }

        protected SelectionActionModeCallback()
        {
            super();
        }
    }


    /**
     * Set only while a load runs. It is cleared on finish, on cancel, and in onPause().
     */
    private SessionLoadTask loadTask;
    /**
     * Created in onCreateView and given its adapter in onActivityCreated; the load task and the
     * listeners notify through it.
     */
    RecyclerView recyclerView;
    /**
     * Row data shared by the adapter, the load task and the change listener. The adapter indexes
     * it by position, so each change is followed by a notify call.
     */
    private ArrayList<StepSummary> sessions;

    public HistorySessionsFragment()
    {
        sessions = new ArrayList<StepSummary>();
    }

    private void startLoading()
    {
        // Each call cancels a running task, starts a new one and records it in loadTask.
        if (loadTask != null)
        {
            // cancel(true) may interrupt the old task's thread. That task then fails accept, and
            // any progress it already posted is dropped in onProgressUpdate.
            loadTask.cancel(true);
        }
        loadTask = new SessionLoadTask();
        loadTask.execute(new Void[0]);
    }

    // An all-time row is selected alone; period rows drop other period kinds and the all-time row; other rows drop the all-time row
    private void toggleItem(int position, StepSummary summary)
    {
        // The result is treated as whether the row is now selected; the exclusion rules below run
        // only when it is.
        boolean selected = toggleSelection(position, summary);
        recyclerView.getAdapter().notifyItemChanged(position);
        if (selected)
        {
            if (summary.periodType == StepSummary.PeriodType.allTime)
            {
                // Selecting the all-time row clears every other selection and then reselects only
                // this row.
                selectedItems.clear();
                actionMode.invalidate();
                selectItem(position, summary);
                recyclerView.getAdapter().mObservable.notifyChanged();
            } else
            if (summary.periodType != StepSummary.PeriodType.today && summary.periodType != StepSummary.PeriodType.thisWeek
                    && summary.periodType != StepSummary.PeriodType.thisMonth)
            {
                // Stops at the first selected all-time row found.
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    if (((StepSummary)selectedItems.valueAt(i)).periodType == StepSummary.PeriodType.allTime)
                    {
                        int key = selectedItems.keyAt(i);
                        deselectItem(key);
                        recyclerView.getAdapter().notifyItemChanged(key);
                        break;
                    }
                }
            } else
            {
                // Positions are collected first so that deselecting does not shift the indices of
                // the loop over selectedItems. Example: selecting this week while today and a
                // month row are selected drops today but keeps the month.
                ArrayList<Integer> positions = new ArrayList<Integer>();
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    StepSummary other = (StepSummary)selectedItems.valueAt(i);
                    if (other != null && (other.periodType == StepSummary.PeriodType.allTime
                            || other.periodType == StepSummary.PeriodType.today || other.periodType == StepSummary.PeriodType.thisWeek
                            || other.periodType == StepSummary.PeriodType.thisMonth) && other.periodType != summary.periodType)
                    {
                        positions.add(selectedItems.keyAt(i));
                    }
                }
                for (Integer selectedPosition : positions)
                {
                    deselectItem(selectedPosition);
                    recyclerView.getAdapter().notifyItemChanged(selectedPosition);
                }
            }
        }
        // Refreshes the action mode for the new selection whenever a mode exists.
        if (actionMode != null)
        {
            actionMode.invalidate();
        }
    }

    private void openSessionDetail(StepSummary summary)
    {
        // Rows with PeriodType.none do not open. Other rows pass their range and summary to a new
        // detail fragment shown under a random UUID tag, so no two shown details share a tag.
        if (summary.periodType != StepSummary.PeriodType.none)
        {
            HistoryListFragment detail = new HistoryListFragment();
            detail.setHistoryType(historyType);
            detail.startDate = summary.startDate;
            detail.endDate = summary.endDate;
            detail.summary = summary;
            ((ToolbarActivity)getActivity()).showFragment(detail, true, UUID.randomUUID().toString());
        }
    }

    @Override
    public final void loadData()
    {
        // Each call restarts loading, cancelling any load already running.
        startLoading();
    }

    @Override
    public final SelectableHistoryFragment.ActionModeCallback createActionModeCallback()
    {
        return new SelectionActionModeCallback();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout's root is the RecyclerView itself; the adapter is attached later, in
        // onActivityCreated.
        recyclerView = (RecyclerView)inflater.inflate(com.jalsaro.footsteps.free.R.layout.fragment_history_list, container, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    @Override
    public final SessionReceiver createSessionReceiver(SessionManager sessionManager)
    {
        return new SessionChangeListener(sessionManager);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the totals menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.jalsaro.footsteps.free.R.menu.history_totals_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // recyclerView must already be assigned by onCreateView(LayoutInflater, ViewGroup, Bundle) before the
        // adapter is attached here.
        SessionAdapter adapter = new SessionAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // A count of 1 makes getSectionLabel return the non-empty label for this history type,
        // e.g. "Workouts" rather than "No workouts".
        String title = HistoryCategoriesFragment.getSectionLabel(getActivity().getApplicationContext(), historyType, false, 1L);
        ((android.support.v7.app.AppCompatActivity)getActivity()).getDelegate().getSupportActionBar().setTitle(title);
        ((android.support.v7.app.AppCompatActivity)getActivity()).getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        ToolbarActivity toolbarActivity = (ToolbarActivity)getActivity();
        // Sub-page mode follows the StepTracker useWorkouts setting each time the fragment
        // resumes.
        if (StepTracker.getInstance(getActivity().getApplicationContext()).useWorkouts)
        {
            toolbarActivity.setSubPageMode(true);
        } else
        {
            toolbarActivity.setSubPageMode(false);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // A load still running at pause is cancelled and forgotten, so the list may be left
        // partial; lastVersion is reset to 0 only in that case.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
            lastVersion = 0L;
        }
    }

}
