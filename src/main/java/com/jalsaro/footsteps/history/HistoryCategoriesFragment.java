package com.jalsaro.footsteps.history;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.b.v;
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

/**
 * Acts as its own ListAdapter with two fixed rows: position 0 for workouts and position 1 for
 * activity. Counts are cached and queried lazily once marked stale. Only the last registered
 * DataSetObserver is kept.
 */
public class HistoryCategoriesFragment extends v
        implements ListAdapter {

    private SessionManager store;
    private DataSetObserver observer = null;
    private DataChangeListener changeListener;
    private long lastVersion;
    public boolean graphMode;

    // -1 marks a cached count as stale
    private long workoutCountCache = 0L;
    private long activityCountCache = 0L;

    public HistoryCategoriesFragment() {
    }

    /**
     * Returns the cached workout count. It queries with null bounds only when the cache is marked
     * -1, using a fresh session that is then passed to clearWorkoutCache.
     */
    private long countWorkouts() {
        if (workoutCountCache == -1L) {
            DaoSession daosession = SessionManager.getInstance(getActivity().getApplicationContext()).daoMaster.newSession();
            workoutCountCache = SessionManager.countWorkoutsBetween(daosession, null, null);
            SessionManager.clearWorkoutCache(daosession);
        }
        return workoutCountCache;
    }

    /**
     * Returns the cached walking-and-running count, queried the same lazy way with null date
     * bounds.
     */
    private long countWalkingAndRunning() {
        if (activityCountCache == -1L) {
            SessionManager sessionmanager = SessionManager.getInstance(getActivity().getApplicationContext());
            DaoSession daosession = sessionmanager.daoMaster.newSession();
            ActivityType activitytype = ActivityType.walkingAndRunning;
            activityCountCache = SessionManager.countSamplesBetween(daosession, null, null, SessionManager.Category.ANY, activitytype);
            SessionManager.clearWorkoutCache(daosession);
        }
        return activityCountCache;
    }

    /**
     * A count of zero or less gives the "No …" label. withCount adds the formatted count only to
     * the workouts label, for example count = 12 gives "Workouts [12]". The activity label depends
     * on the StepTracker settings, not on the size of the count.
     */
    public static String getSectionLabel(Context context, int historyType, boolean withCount, long count) {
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
            StepTracker steptracker = StepTracker.getInstance(context);
            if (steptracker.useWorkouts && !steptracker.captureOutsideWorkouts) {
                label = "Activity by day";
            } else {
                label = "All activity";
            }
        }
        return label;
    }

    /**
     * Position 0 maps to WORKOUTS and any other position to ACTIVITY.
     */
    private static int sectionForPosition(int i) {
        int result;

        if (i == 0) {
            result = HistoryType.WORKOUTS;
        } else {
            result = HistoryType.ACTIVITY;
        }
        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        android.view.View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        android.support.v7.app.ActionBar actionbar = ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (graphMode) {
            actionbar.setTitle("Graphs");
        } else {
            actionbar.setTitle("History");
        }
        actionbar.setDisplayShowTitleEnabled(true);
        ToolbarActivity toolbaractivity = (ToolbarActivity) getActivity();
        toolbaractivity.setDrawerIndicatorEnabled(false);
        if (graphMode) {
            toolbaractivity.setCheckedNavItem(com.jalsaro.footsteps.free.R.id.nav_graphs);
        } else {
            toolbaractivity.setCheckedNavItem(com.jalsaro.footsteps.free.R.id.nav_history);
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
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void a(ListView listview, View view, int i, long l) {
        super.a(listview, view, i, l);
        // The history type configures either the graph view or the sessions list.
        int historyType = sectionForPosition(i);
        if (graphMode) {
            GraphFragment graphfragment = new GraphFragment();
            graphfragment.setHistoryType(historyType);
            ((ToolbarActivity) getActivity()).showFragment(graphfragment, true, "Graphs");
        } else {
            HistorySessionsFragment historysessionsfragment = new HistorySessionsFragment();
            historysessionsfragment.setHistoryType(historyType);
            ((ToolbarActivity) getActivity()).showFragment(historysessionsfragment, true, "Totals");
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Kept consistent with isEnabled(): every row is enabled only when both counts are
        // positive. Calling this may run both queries.
        boolean result = countWorkouts() > 0L && countWalkingAndRunning() > 0L;
        return result;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        store = SessionManager.getInstance(getActivity().getApplicationContext());
        // The version is recorded and both caches marked stale before the adapter is attached, so
        // the first getView queries fresh counts.
        lastVersion = store.sampleVersion;
        workoutCountCache = -1L;
        activityCountCache = -1L;
        changeListener = new DataChangeListener(store);
        changeListener.register();
        a((ListAdapter) this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register() call in onActivityCreated(Bundle).
        changeListener.unregister();
    }

    @Override
    public int getCount() {
        // Always two rows, which is why isEmpty() returns false.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions. They are stable because the row set never changes.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // A new row view is inflated on every call; convertView is not reused.
        View view1 = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, viewgroup, false);
        TextView textview = (TextView) view1.findViewById(android.R.id.text1);
        int historyType = sectionForPosition(i);
        if (historyType == HistoryType.WORKOUTS) {
            textview.setText(getSectionLabel(getActivity().getApplicationContext(), historyType, true, countWorkouts()));
        } else {
            textview.setText(getSectionLabel(getActivity().getApplicationContext(), historyType, false, countWalkingAndRunning()));
        }
        return view1;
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
    public boolean isEnabled(int i) {
        boolean result = true;
        if (sectionForPosition(i) == HistoryType.WORKOUTS) {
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
        // When samples changed since the recorded version, both caches are dropped and the list is
        // told to refresh.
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
        assert dataset.equals(observer);
        observer = null;
    }



    /**
     * A new workout marks both counts stale. Recording sampleVersion here stops onResume() from
     * invalidating again for the same change.
     */
    private final class DataChangeListener extends SessionReceiver {
        @Override
        public final void onWorkoutAdded(long l) {
            super.onWorkoutAdded(l);
            workoutCountCache = -1L;
            activityCountCache = -1L;
            lastVersion = store.sampleVersion;
            if (observer != null) {
                observer.onInvalidated();
            }
        }

        public DataChangeListener(SessionManager sessionmanager) {
            super(sessionmanager);
        }
    }
}
