/*
 * Shows a fixed two-row list: row 0 leads to workout history and row 1 to walking-and-running
 * activity, opening either graphs or session totals depending on graphMode. The fragment is its
 * own ListAdapter. getView, isEnabled and areAllItemsEnabled read the two counts through
 * countWorkouts and countWalkingAndRunning, which query the database only when their cache holds
 * -1. onActivityCreated marks both caches stale, records the store's sampleVersion and registers a
 * DataChangeListener. A new workout, or a changed sampleVersion seen in onResume, resets the
 * caches and invalidates the single registered observer so the rows re-query.
 */
package com.jalsaro.footsteps.history;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaro.footsteps.ToolbarActivity;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.history.graph.GraphFragment;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;

public class HistoryCategoriesFragment extends ListFragment
        implements ListAdapter {

    /**
     * Assigned in onActivityCreated; onResume reads its sampleVersion, so the fragment must have
     * reached onActivityCreated before it resumes.
     */
    private SessionManager store;
    /**
     * Holds at most one observer: registerDataSetObserver overwrites any earlier one, and only
     * this observer is told about invalidations.
     */
    private DataSetObserver observer = null;
    private DataChangeListener changeListener;
    /**
     * The store's sampleVersion captured in onActivityCreated or by DataChangeListener; onResume
     * compares the live version against it to detect changes made while the fragment was away.
     */
    private long lastVersion;
    /**
     * Must be set by the caller before the view is created; it picks the action bar title, the
     * checked navigation item and which fragment a row click opens.
     */
    public boolean graphMode;

    // -1 marks a cached count as stale
    private long workoutCountCache = 0L;
    /**
     * Both caches start at 0, not -1, so before onActivityCreated marks them stale they read as
     * zero and their rows would show the "No …" labels and be disabled.
     */
    private long activityCountCache = 0L;

    public HistoryCategoriesFragment() {
    }

    /**
     * Counts every workout with no date bounds (null, null) on a fresh DaoSession, caches the
     * result, then clears that session's workout cache; later calls return the cached value until
     * a reset to -1.
     */
    private long countWorkouts() {
        if (workoutCountCache == -1L) {
            DaoSession daoSession = SessionManager.getInstance(getActivity().getApplicationContext()).daoMaster.newSession();
            workoutCountCache = SessionManager.countWorkoutsBetween(daoSession, null, null);
            SessionManager.clearWorkoutCache(daoSession);
        }
        return workoutCountCache;
    }

    /**
     * Same lazy pattern as countWorkouts, but counts samples of any category whose activity type
     * is walking or running, again over all time.
     */
    private long countWalkingAndRunning() {
        if (activityCountCache == -1L) {
            SessionManager sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
            DaoSession daoSession = sessionManager.daoMaster.newSession();
            activityCountCache = SessionManager.countSamplesBetween(daoSession, null, null, SessionManager.Category.ANY, ActivityType.walkingAndRunning);
            SessionManager.clearWorkoutCache(daoSession);
        }
        return activityCountCache;
    }

    /**
     * A count of zero or less gives the "No …" label. withCount adds the formatted count only to
     * the workouts label, for example count = 12 gives "Workouts [12]". The activity label depends
     * on the StepTracker settings, not on the size of the count.
     */
    public static String getSectionLabel(Context context, int historyType, boolean withCount, long count) {
        // This default survives only for the activity type with a count of zero or less; every
        // workouts path and every positive activity count overwrite it.
        String label = "No activity recorded";

        if (historyType == HistoryType.WORKOUTS) {
            if (count > 0L) {
                if (withCount) {
                    label = String.format("Workouts [%s]", FormatHelper.getInstance().integerFormat.format(count));
                } else {
                    label = "Workouts";
                }
            } else {
                label = "No workouts";
            }
        } else if (count > 0L) {
            StepTracker tracker = StepTracker.getInstance(context);
            if (tracker.useWorkouts && !tracker.captureOutsideWorkouts) {
                label = "Activity by day";
            } else {
                label = "All activity";
            }
        }
        return label;
    }

    /**
     * Position 0 is the workouts row and every other position, here only 1 since getCount is 2,
     * maps to activity.
     */
    private static int sectionForPosition(int position) {
        int result;

        if (position == 0) {
            result = HistoryType.WORKOUTS;
        } else {
            result = HistoryType.ACTIVITY;
        }
        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both casts are unchecked, so the host activity must be an AppCompatActivity with a
        // support action bar and also a ToolbarActivity.
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (graphMode) {
            actionBar.setTitle("Graphs");
        } else {
            actionBar.setTitle("History");
        }
        actionBar.setDisplayShowTitleEnabled(true);
        ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
        toolbarActivity.setSubPageMode(false);
        if (graphMode) {
            toolbarActivity.setCheckedNavItem(com.jalsaro.footsteps.free.R.id.nav_graphs);
        } else {
            toolbarActivity.setCheckedNavItem(com.jalsaro.footsteps.free.R.id.nav_history);
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The history type configures either the graph view or the sessions list.
        int historyType = sectionForPosition(position);
        // Graph mode shows a GraphFragment under the tag "Graphs"; otherwise a
        // HistorySessionsFragment under "Totals". Both are configured with the same history type.
        if (graphMode) {
            GraphFragment graphFragment = new GraphFragment();
            graphFragment.setHistoryType(historyType);
            ((ToolbarActivity) getActivity()).showFragment(graphFragment, true, "Graphs");
        } else {
            HistorySessionsFragment sessionsFragment = new HistorySessionsFragment();
            sessionsFragment.setHistoryType(historyType);
            ((ToolbarActivity) getActivity()).showFragment(sessionsFragment, true, "Totals");
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // True only when both counts are positive; when either row is empty the list falls back to
        // asking isEnabled per row. Each call may run a database count if a cache is stale.
        boolean result = countWorkouts() > 0L && countWalkingAndRunning() > 0L;
        return result;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        store = SessionManager.getInstance(getActivity().getApplicationContext());
        // The version and the stale caches must be set before setListAdapter, because once the
        // adapter is attached the list may call getView, which reads the counts.
        lastVersion = store.sampleVersion;
        workoutCountCache = -1L;
        activityCountCache = -1L;
        changeListener = new DataChangeListener(store);
        changeListener.register();
        setListAdapter(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register() call in onActivityCreated(Bundle).
        changeListener.unregister();
    }

    @Override
    public int getCount() {
        // The row count is fixed, so isEmpty stays false even when both counts are zero; the rows
        // then show their "No …" labels and isEnabled turns them off.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; with only two rows that never reorder, this matches hasStableIds
        // returning true.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. Only the workouts
        // label asks for a count, e.g. 3 workouts shows "Workouts [3]", while the activity row
        // shows the label chosen from the StepTracker settings.
        View row = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        int historyType = sectionForPosition(position);
        if (historyType == HistoryType.WORKOUTS) {
            textView.setText(getSectionLabel(getActivity().getApplicationContext(), historyType, true, countWorkouts()));
        } else {
            textView.setText(getSectionLabel(getActivity().getApplicationContext(), historyType, false, countWalkingAndRunning()));
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is clickable only when its own count is positive; for example zero workouts
        // disables row 0 while row 1 stays enabled if walking or running samples exist.
        boolean result = true;
        if (sectionForPosition(position) == HistoryType.WORKOUTS) {
            if (countWorkouts() <= 0L) {
                result = false;
            }
        } else if (countWalkingAndRunning() <= 0L) {
            result = false;
        }
        return result;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If the version moved while paused, e.g. lastVersion 5 and the store now at 7, both
        // counts are reset and the observer is invalidated so the rows re-query. lastVersion is
        // not updated here, so later resumes repeat this until DataChangeListener records a new
        // version.
        if (store.sampleVersion != lastVersion) {
            workoutCountCache = -1L;
            activityCountCache = -1L;
            if (observer != null) {
                observer.onInvalidated();
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataset) {
        observer = dataset;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataset) {
        // Assumes the observer being removed is the one that was registered; the field is cleared
        // in any case.
        assert dataset.equals(observer);
        observer = null;
    }



    /**
     * A new workout marks both counts stale. Recording sampleVersion here stops onResume() from
     * invalidating again for the same change.
     */
    private final class DataChangeListener extends SessionReceiver {
        @Override
        public final void onWorkoutAdded(long workoutId) {
            super.onWorkoutAdded(workoutId);
            workoutCountCache = -1L;
            activityCountCache = -1L;
            lastVersion = store.sampleVersion;
            if (observer != null) {
                observer.onInvalidated();
            }
        }

        public DataChangeListener(SessionManager sessionManager) {
            super(sessionManager);
        }
    }
}
