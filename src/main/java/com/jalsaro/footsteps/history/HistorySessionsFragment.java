package com.jalsaro.footsteps.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ae;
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

/**
 * Lists step summaries for one history type. A background task builds the rows and hands each one
 * to the list as soon as it is ready. While selection mode is on, rows become checkable.
 */
public final class HistorySessionsFragment extends SelectableHistoryFragment
{
    /**
     * Adapter over `sessions`. Units are read from StepTracker on every bind, so a unit change
     * shows on rows bound afterwards.
     */
    public final class SessionAdapter extends RecyclerView.a_2
    {
        public SessionAdapter()
        {
            super();
        }

        @Override
        public final int a()
        {
            return sessions.size();
        }

        @Override
        public final RecyclerView.u a(ViewGroup viewgroup, int i)
        {
            View view = LayoutInflater.from(viewgroup.getContext()).inflate(com.jalsaro.footsteps.free.R.layout.fragment_history_session_item, viewgroup, false);
            return new DetailViewHolder(view);
        }

        /**
         * Rows are reused, so both the checkable and checked states are set on every bind. The
         * click listeners are replaced each time and capture this bind's position and summary.
         */
        @Override
        public final void a(RecyclerView.u u1, final int position)
        {
            final DetailViewHolder holder = (DetailViewHolder)u1;
            CheckableLinearLayout layout = (CheckableLinearLayout)holder.a;
            CheckBox checkbox = (CheckBox)layout.findViewById(com.jalsaro.footsteps.free.R.id.check);
            if (isActionModeActive())
            {
                layout.setCheckable(true);
                // 0 is View.VISIBLE and 8 is View.GONE.
                checkbox.setVisibility(0);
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
                checkbox.setVisibility(8);
            }
            final StepSummary summary = (StepSummary)sessions.get(position);
            StepTracker steptracker = StepTracker.getInstance(HistorySessionsFragment.this.h().getApplicationContext());
            holder.bind(summary, steptracker.distanceUnit, steptracker.velocityUnit, steptracker.paceUnit);
            holder.a.setOnClickListener(new View.OnClickListener()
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
            // While selection is already active, this returns false so the long click is not
            // consumed. Otherwise it starts selection with this row as the first selected item.
            holder.a.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public final boolean onLongClick(View view)
                {
                    boolean flag;
                    if (isActionModeActive())
                    {
                        flag = false;
                    } else
                    {
                        startActionMode();
                        toggleItem(position, summary);
                        flag = true;
                    }
                    return flag;
                }
            });
        }
    }

    /**
     * Builds the summaries off the main thread. accept() publishes each summary as it is made and
     * returns false once the task is cancelled, so every builder stops early on cancel. The task's
     * result is always null and is not used.
     */
    private final class SessionLoadTask extends AsyncTask
        implements SessionManager.EntryFilter
    {

        @Override
        protected final Object doInBackground(Object aobj[])
        {
            // Each run uses its own DaoSession, which is passed to clearWorkoutCache on every
            // return path.
            DaoSession daosession = dataStore.daoSession.newSession();
            // Workout rows come in this order: today, this week, months from newest to oldest,
            // then all time. Each stage runs only if the previous accept() returned true.
            if (historyType == HistoryType.WORKOUTS)
            {
                SessionManager manager = dataStore;
                FormatHelper.getInstance();
                Date date = new Date();
                ArrayList arraylist = new ArrayList();
                // Ranges are half-open, for example [start of today, start of tomorrow). The
                // offsets count days or weeks from now.
                Date date1 = FormatHelper.beginningOfDayOffset(date, 0);
                Date date2 = FormatHelper.beginningOfDayOffset(date, 1);
                Date date3 = FormatHelper.beginningOfWeek(date, 0);
                Date date4 = FormatHelper.beginningOfWeek(date, 1);
                Holder holder = new Holder();
                Holder holder1 = new Holder();
                Date date5 = FormatHelper.beginningOfMonth(date, 0);
                // The returned value bounds the month loop, which runs l + 1 times. holder and
                // holder1 receive the bounds used for the all-time row.
                long l = manager.findMonthCountAndMinStartTime2(holder, holder1, true);
                Date date6 = (Date)holder.value;
                Date date8 = (Date)holder1.value;
                StepSummary todaySummary = manager.pedometerSessionWithSamples2(date1, date2, null, true);
                todaySummary.rangeIndex = StepSummary.unsetValue;
                todaySummary.periodType = StepSummary.PeriodType.today;
                todaySummary.labelMode = StepSummary.LabelMode.withCount;
                // For these rows stepCount is overwritten with the number of workouts in the
                // range, which fits LabelMode.withCount.
                todaySummary.stepCount = (int)SessionManager.countWorkoutsBetween(daosession, date1, date2);
                arraylist.add(todaySummary);
                if (accept(todaySummary))
                {
                    StepSummary weekSummary = manager.pedometerSessionWithSamples2(date3, date4, null, true);
                    weekSummary.rangeIndex = StepSummary.unsetValue;
                    weekSummary.periodType = StepSummary.PeriodType.thisWeek;
                    weekSummary.labelMode = StepSummary.LabelMode.withCount;
                    weekSummary.stepCount = (int)SessionManager.countWorkoutsBetween(daosession, date3, date4);
                    arraylist.add(weekSummary);
                    if (accept(weekSummary))
                    {
                        // One summary per month, newest first; empty months are skipped except the current one
                        for (int i = 0; (long)i <= l; i++)
                        {
                            // Month i counts back from holder1's month. For example, i = 2 gives
                            // the month two before it up to the start of the following month.
                            Date date9 = FormatHelper.beginningOfMonth((Date)holder1.value, -i);
                            Date date10 = FormatHelper.beginningOfMonth((Date)holder1.value, -i + 1);
                            StepSummary stepsummary = manager.pedometerSessionWithSamples2(date9, date10, null, true);
                            stepsummary.stepCount = (int)SessionManager.countWorkoutsBetween(daosession, date9, date10);
                            // Older months get smaller indexes: defaultRange, defaultRange - 1,
                            // and so on.
                            stepsummary.rangeIndex = StepSummary.defaultRange - i;
                            stepsummary.labelMode = StepSummary.LabelMode.withCount;
                            boolean flag = date5.equals(stepsummary.startDate);
                            if (flag)
                            {
                                stepsummary.periodType = StepSummary.PeriodType.thisMonth;
                            } else
                            {
                                stepsummary.periodType = StepSummary.PeriodType.singleDay;
                            }
                            if (flag || stepsummary.walkingSteps + stepsummary.runningSteps > 0)
                            {
                                arraylist.add(stepsummary);
                                // If cancelled mid-loop, the run ends without an all-time row.
                                if (!accept(stepsummary))
                                {
                                    SessionManager.clearWorkoutCache(daosession);
                                    return null;
                                }
                            }
                        }

                        StepSummary allTimeSummary = manager.pedometerSessionWithSamples2(date6, date8, null, true);
                        allTimeSummary.rangeIndex = StepSummary.unsetValue;
                        allTimeSummary.periodType = StepSummary.PeriodType.allTime;
                        allTimeSummary.labelMode = StepSummary.LabelMode.withCount;
                        allTimeSummary.stepCount = (int)SessionManager.countWorkoutsBetween(daosession, date6, date8);
                        arraylist.add(allTimeSummary);
                        // The result is ignored because nothing is built after the all-time row.
                        accept(allTimeSummary);
                    }
                }
            } else
            {
                // For activity history, SessionManager builds the rows with this task acting as
                // the EntryFilter.
                dataStore.buildSessionTimeline(this);
            }
            SessionManager.clearWorkoutCache(daosession);
            return null;
        }

        @Override
        protected final void onCancelled(Object obj)
        {
            // Clearing loadTask on both the finish and the cancel path lets onSampleAdded patch
            // rows again.
            super.onCancelled((ArrayList)obj);
            if (loadTask == this)
            {
                loadTask = null;
            }
        }

        @Override
        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((ArrayList)obj);
            if (loadTask == this)
            {
                loadTask = null;
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before any progress arrives, so a reload always starts from an
            // empty list.
            sessions.clear();
            recyclerView.getAdapter().d_3.b();
        }

        @Override
        protected final void onProgressUpdate(Object aobj[])
        {
            StepSummary astepsummary[] = (StepSummary[])aobj;
            super.onProgressUpdate(astepsummary);
            // A replaced task's rows are dropped; the new task has already emptied the list.
            if (isCancelled())
            {
                return;
            }
            // accept() sends exactly one summary per call, so the new row is always at the end, at
            // index size - 1.
            sessions.add(astepsummary[0]);
            recyclerView.getAdapter().f(sessions.size() - 1);
        }

        private SessionLoadTask()
        {
        }

        /**
         * Called on the worker thread. A false return tells the caller to stop building.
         */
        @Override
        public final boolean accept(StepSummary stepsummary)
        {
            StepSummary astepsummary[] = new StepSummary[1];
            astepsummary[0] = stepsummary;
            boolean flag;
            if (!isCancelled())
            {
                publishProgress(astepsummary);
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        }

    }

    /**
     * Keeps the loaded rows in step with new samples. An updated sample triggers a full reload
     * instead.
     */
    private final class SessionChangeListener extends SessionReceiver
    {

        // Folds a newly added sample into every loaded summary whose range contains it
        @Override
        public final void onSampleAdded(long l)
        {
            super.onSampleAdded(l);
            DaoSession daosession = dataStore.daoSession.newSession();
            Sample sample = SessionManager.loadSample(daosession, Long.valueOf(l));
            // No patching happens while a load is in progress, so the loader and this listener
            // never modify the rows at the same time.
            if (sessions != null && loadTask == null)
            {
                ArrayList<Sample> arraylist = new ArrayList<Sample>();
                arraylist.add(sample);
                // The single sample is summarized into the same shape as a row so its totals can
                // be added field by field.
                StepSummary stepsummary1 = StepSummary.summarize(arraylist);
                Iterator iterator = sessions.iterator();
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    StepSummary stepsummary = (StepSummary)iterator.next();
                    // A sample outside today's range means the period rows no longer match the
                    // clock, so the whole list is rebuilt instead of patched.
                    if (stepsummary.periodType == StepSummary.PeriodType.today && (sample.startTime.before(stepsummary.startDate) || !sample.startTime.before(stepsummary.endDate)))
                    {
                        startLoading();
                        SessionManager.clearWorkoutCache(daosession);
                        return;
                    }
                    // The all-time row widens its range before the containment test below, so a
                    // sample outside the old range is still counted there.
                    if (stepsummary.periodType == StepSummary.PeriodType.allTime)
                    {
                        if (stepsummary.startDate.after(sample.startTime))
                        {
                            stepsummary.startDate = sample.startTime;
                        }
                        if (stepsummary.endDate.before(sample.endTime))
                        {
                            stepsummary.endDate = sample.endTime;
                        }
                    }
                    // Half-open test: startDate <= start < endDate. Workout history only counts
                    // samples attached to a workout.
                    if (!sample.startTime.before(stepsummary.startDate) && sample.startTime.before(stepsummary.endDate) && (historyType == HistoryType.ACTIVITY || sample.getWorkout() != null))
                    {
                        // Averages are weighted by step count
                        if (stepsummary.walkingSteps == 0)
                        {
                            // A row with no walking steps takes the sample's values directly,
                            // which also avoids dividing by zero.
                            stepsummary.walkingSpeed = stepsummary1.walkingSpeed;
                            stepsummary.walkingCadence = stepsummary1.walkingCadence;
                            stepsummary.walkingPace = stepsummary1.walkingPace;
                        } else
                        if (stepsummary1.walkingSteps > 0)
                        {
                            // Example: speed 1.2 over 1000 steps plus 1.5 over 500 steps gives
                            // (1200 + 750) / 1500 = 1.3. A sample with no walking steps leaves the
                            // averages unchanged.
                            stepsummary.walkingSpeed = (stepsummary.walkingSpeed * stepsummary.walkingSteps + stepsummary1.walkingSpeed * stepsummary1.walkingSteps) / (stepsummary.walkingSteps + stepsummary1.walkingSteps);
                            stepsummary.walkingCadence = (stepsummary.walkingCadence * stepsummary.walkingSteps + stepsummary1.walkingCadence * stepsummary1.walkingSteps) / (stepsummary.walkingSteps + stepsummary1.walkingSteps);
                            stepsummary.walkingPace = (stepsummary.walkingPace * stepsummary.walkingSteps + stepsummary1.walkingPace * stepsummary1.walkingSteps) / (stepsummary.walkingSteps + stepsummary1.walkingSteps);
                        }
                        if (stepsummary.runningSteps == 0)
                        {
                            stepsummary.runningSpeed = stepsummary1.runningSpeed;
                            stepsummary.runningCadence = stepsummary1.runningCadence;
                            stepsummary.runningPace = stepsummary1.runningPace;
                        } else
                        if (stepsummary1.runningSteps > 0)
                        {
                            stepsummary.runningSpeed = (stepsummary.runningSpeed * stepsummary.runningSteps + stepsummary1.runningSpeed * stepsummary1.runningSteps) / (stepsummary.runningSteps + stepsummary1.runningSteps);
                            stepsummary.runningCadence = (stepsummary.runningCadence * stepsummary.runningSteps + stepsummary1.runningCadence * stepsummary1.runningSteps) / (stepsummary.runningSteps + stepsummary1.runningSteps);
                            stepsummary.runningPace = (stepsummary.runningPace * stepsummary.runningSteps + stepsummary1.runningPace * stepsummary1.runningSteps) / (stepsummary.runningSteps + stepsummary1.runningSteps);
                        }
                        // The sums must come after the averages, which use the old step counts as
                        // weights.
                        stepsummary.walkingDuration += stepsummary1.walkingDuration;
                        stepsummary.runningDuration += stepsummary1.runningDuration;
                        stepsummary.totalDistance += stepsummary1.totalDistance;
                        stepsummary.walkingSteps += stepsummary1.walkingSteps;
                        stepsummary.runningSteps += stepsummary1.runningSteps;
                        stepsummary.walkingDistance += stepsummary1.walkingDistance;
                        stepsummary.runningDistance += stepsummary1.runningDistance;
                        stepsummary.walkingCalories += stepsummary1.walkingCalories;
                        stepsummary.runningCalories += stepsummary1.runningCalories;
                    }
                } while (true);
                recyclerView.getAdapter().d_3.b();
            }
            SessionManager.clearWorkoutCache(daosession);
        }

        @Override
        public final void onSampleUpdated(long l)
        {
            super.onSampleUpdated(l);
            // An updated sample cannot be folded into the rows incrementally, so every row is
            // reloaded.
            startLoading();
        }

        @Override
        public final void onWorkoutAdded(long l)
        {
            super.onWorkoutAdded(l);
        }

        @Override
        public final void onWorkoutUpdated(long l)
        {
            super.onWorkoutUpdated(l);
        }

        public SessionChangeListener(SessionManager sessionmanager)
        {
            super(sessionmanager);
        }
    }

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
            recyclerView.getAdapter().d_3.b();
        }

        @Override
        public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu)
        {
            super.onCreateActionMode(mode, menu);
            recyclerView.getAdapter().d_3.b();
            return true;
        }

        protected SelectionActionModeCallback()
        {
            super();
        }
    }


    /**
     * Set only while a load runs. It is cleared on finish, on cancel, and in p().
     */
    private SessionLoadTask loadTask;
    RecyclerView recyclerView;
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
            loadTask.cancel(true);
        }
        loadTask = new SessionLoadTask();
        loadTask.execute(new Void[0]);
    }

    // An all-time row is selected alone; period rows drop other period kinds and the all-time row; other rows drop the all-time row
    private void toggleItem(int position, StepSummary summary)
    {
        // Returns true when the row is now selected.
        boolean selected = toggleSelection(position, summary);
        recyclerView.getAdapter().d(position);
        if (selected)
        {
            if (summary.periodType == StepSummary.PeriodType.allTime)
            {
                // Everything is cleared first and the all-time row is then selected again, so it
                // ends up as the only selection.
                selectedItems.clear();
                actionMode.invalidate();
                selectItem(position, summary);
                recyclerView.getAdapter().d_3.b();
            } else
            if (summary.periodType != StepSummary.PeriodType.today && summary.periodType != StepSummary.PeriodType.thisWeek
                    && summary.periodType != StepSummary.PeriodType.thisMonth)
            {
                // The loop stops right after its single deselect, so selectedItems does not change
                // under the index loop.
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    if (((StepSummary)selectedItems.valueAt(i)).periodType == StepSummary.PeriodType.allTime)
                    {
                        int key = selectedItems.keyAt(i);
                        deselectItem(key);
                        recyclerView.getAdapter().d(key);
                        break;
                    }
                }
            } else
            {
                // Positions are collected first and deselected afterwards, so selectedItems is not
                // changed while the loop walks it by index. Selected rows of the same period kind
                // are kept.
                ArrayList<Integer> positions = new ArrayList<Integer>();
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    StepSummary other = (StepSummary)selectedItems.valueAt(i);
                    if (other != null && (other.periodType == StepSummary.PeriodType.allTime
                            || other.periodType == StepSummary.PeriodType.today || other.periodType == StepSummary.PeriodType.thisWeek
                            || other.periodType == StepSummary.PeriodType.thisMonth) && other.periodType != summary.periodType)
                    {
                        positions.add(Integer.valueOf(selectedItems.keyAt(i)));
                    }
                }
                for (Integer integer : positions)
                {
                    deselectItem(integer.intValue());
                    recyclerView.getAdapter().d(integer);
                }
            }
        }
        if (actionMode != null)
        {
            actionMode.invalidate();
        }
    }

    private void openSessionDetail(StepSummary summary)
    {
        // Rows with PeriodType.none do not open a detail view. Each detail gets a fresh random
        // tag, so repeated opens never share a tag.
        if (summary.periodType != StepSummary.PeriodType.none)
        {
            HistoryListFragment detail = new HistoryListFragment();
            detail.setHistoryType(historyType);
            detail.startDate = summary.startDate;
            detail.endDate = summary.endDate;
            detail.summary = summary;
            ((ToolbarActivity)h()).showFragment(detail, true, UUID.randomUUID().toString());
        }
    }

    @Override
    public final void loadData()
    {
        startLoading();
    }

    @Override
    public final SelectableHistoryFragment.ActionModeCallback createActionModeCallback()
    {
        return new SelectionActionModeCallback();
    }

    @Override
    public final View a(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        recyclerView = (RecyclerView)layoutinflater.inflate(com.jalsaro.footsteps.free.R.layout.fragment_history_list, viewgroup, false);
        recyclerView.setItemAnimator(new ae());
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    @Override
    public final SessionReceiver createPresenter(SessionManager sessionmanager)
    {
        return new SessionChangeListener(sessionmanager);
    }

    @Override
    public final void a()
    {
        super.a();
    }

    @Override
    public final void a(Context context)
    {
        super.a(context);
    }

    @Override
    public final void a(Bundle bundle)
    {
        super.a(bundle);
        a(true);
    }

    @Override
    public final void a(Menu menu, MenuInflater menuinflater)
    {
        super.a(menu, menuinflater);
        menuinflater.inflate(com.jalsaro.footsteps.free.R.menu.history_totals_menu, menu);
    }

    @Override
    public final boolean a(MenuItem menuitem)
    {
        return super.a(menuitem);
    }

    @Override
    public final void c(Bundle bundle)
    {
        super.c(bundle);
        // recyclerView must already be assigned by a(LayoutInflater, ViewGroup, Bundle) before the
        // adapter is attached here.
        SessionAdapter sessionadapter = new SessionAdapter();
        recyclerView.setAdapter(sessionadapter);
    }

    @Override
    public final void e()
    {
        super.e();
    }

    @Override
    public final void o()
    {
        super.o();
        // The count of 1 selects the non-empty label, and false leaves out the bracketed count.
        // For WORKOUTS the title is therefore "Workouts".
        String s = HistoryCategoriesFragment.getSectionLabel(h().getApplicationContext(), historyType, false, 1L);
        ((android.support.v7.app.AppCompatActivity)h()).getDelegate().getSupportActionBar().setTitle(s);
        ((android.support.v7.app.AppCompatActivity)h()).getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        ToolbarActivity toolbaractivity = (ToolbarActivity)h();
        if (StepTracker.getInstance(h().getApplicationContext()).useWorkouts)
        {
            toolbaractivity.setDrawerIndicatorEnabled(true);
        } else
        {
            toolbaractivity.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public final void p()
    {
        super.p();
        // A load cut short leaves the partial list in place and sets lastVersion to 0.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
            lastVersion = 0L;
        }
    }

}
