/*
 * Shows step history as a horizontally scrolling bar graph with one item per day, scaled to the
 * largest daily value of the chosen measure. Two toolbar spinners pick the activity type and the
 * value type, store them in shared preferences, rescale through updateGraph and rebind every day.
 * getDayCount loads the date range and per-day maxima lazily whenever dayCount is -1; loadData and
 * the sample observer reset it so the next adapter query reloads. onCreateView must run before the
 * first load because updateGraph draws into the background and foreground views it finds.
 * onBindViewHolder then queries each day's summary separately.
 */
package com.jalsaro.footsteps.history.graph;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalsaro.footsteps.ChartColors.ActivityType;
import com.jalsaro.footsteps.ChartColors.ColorScheme;
import com.jalsaro.footsteps.ChartColors.ValueType;
import com.jalsaro.footsteps.ToolbarActivity;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.SampleDao;
import com.jalsaro.footsteps.history.HistoryType;
import com.jalsaro.footsteps.history.SelectableHistoryFragment;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.model.DetailedSummary;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.footsteps.session.UnitConverter.DisplayFormat;
import com.jalsaro.footsteps.session.UnitConverter.DistanceUnit;
import com.jalsaro.footsteps.session.UnitConverter.PaceUnit;
import com.jalsaro.footsteps.session.UnitConverter.SpeedUnit;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.util.Holder;

import java.util.ArrayList;
import java.util.Date;

import lombok.val;

public final class GraphFragment extends SelectableHistoryFragment {
    /**
     * Opened in onActivityCreated before the adapter is attached, because binding clears its
     * identity scopes after each day query.
     */
    private DaoSession daoSession;

    private RecyclerView recyclerView;
    private GraphBackgroundView backgroundView;
    private GraphForegroundView foregroundView;
    private Spinner activitySpinner;
    private Spinner valueSpinner;
    /**
     * 0 means the preference has not been read yet; the getters load it on first use and the
     * spinner listeners overwrite it.
     */
    int activityType;
    int valueType;

    private int gridColor;
    private int labelColor;
    /**
     * Top of the y scale chosen by updateGraph; it is handed to every day view so all bars share
     * one scale.
     */
    private double maxValue;
    private double graphTick;
    /**
     * Always set to 10 by updateGraph, so each tick is one tenth of maxValue.
     */
    private double graphTickCount;
    private String unitLabel;
    private DetailedSummary summary;
    private Date startDate;
    private Date endDate;
    /**
     * -1 is the reset marker; any other value means startDate, endDate and summary match the
     * loaded range.
     */
    private int dayCount;

    @Override
    public final ActionModeCallback createActionModeCallback() {
        // Returning null gives this history view no action mode callback.
        return null;
    }

    @Override
    public final SessionReceiver createSessionReceiver(SessionManager sessionManager) {
        return new TrackerObserver(sessionManager);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Uses the session opened in onActivityCreated.
        SessionManager.clearWorkoutCache(daoSession);
    }


    /**
     * 0 means "not loaded yet", so the preference is read once. The stored int is the code minus 1
     * and is used as an index into getValues(). The default stores WALKING - 1 and so decodes to
     * WALKING, the first spinner entry (total).
     */
    public final int getActivityType() {
        if (activityType == 0) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            int index = prefs.getInt("pref_activity_type", ActivityType.TOTAL - 1);
            activityType = ActivityType.getValues()[index];
        }
        return activityType;
    }

    /**
     * Same lazy, cached read as getActivityType: the preference stores code minus 1 and indexes
     * ValueType.getValues(), and the default decodes to STEP_COUNT.
     */
    public final int getValueType() {
        if (valueType == 0) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            int index = prefs.getInt("pref_value_type", ValueType.STEP_COUNT - 1);
            valueType = ValueType.getValues()[index];
        }
        return valueType;
    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the two spinners are built.
        setHasOptionsMenu(true);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String schemeName = prefs.getString("pref_color_scheme", ColorScheme.colorSchemeDefault.name());

        // Enum.valueOf throws IllegalArgumentException if the stored name matches no ColorScheme
        // constant.
        val colorScheme = ColorScheme.valueOf(schemeName);

        gridColor = colorScheme.accentColor;

        // Labels are white only on the black scheme, so they stay readable against a dark
        // background.
        labelColor = colorScheme != ColorScheme.colorSchemeBlack ? Color.BLACK : Color.WHITE;

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_graph, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);

        backgroundView = (GraphBackgroundView) rootView.findViewById(R.id.background_view);
        backgroundView.setGridColor(gridColor);

        foregroundView = (GraphForegroundView) rootView.findViewById(R.id.foreground_view);
        foregroundView.setLabelColor(labelColor);

        return rootView;
    }


    @Override
    public final int getNavigationItemId() {
        return R.id.nav_graphs;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.graph_menu, menu);

        // The spinner is the action view declared for this menu item, so the menu resource must
        // define it as a Spinner.
        activitySpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_activity_type));

        val activityTypeNames = new String[]{getString(R.string.total), getString(R.string.walk), getString(R.string.run), getString(R.string.all)};

        // The action bar's themed context makes the spinner text match the toolbar theme rather
        // than the page theme.
        val activityTypeAdapter = new ArrayAdapter<>(((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().getThemedContext(), R.layout.app_bar_spinner_item, activityTypeNames);
        activityTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        activitySpinner.setAdapter(activityTypeAdapter);
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes getValues(), and setSelection below uses code - 1 as
                // the position. So getValues() must list types in spinner order, with code i + 1 at
                // index i.
                val selected = ActivityType.getValues()[position];

                activityType = selected;

                val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                val editor = prefs.edit();
                editor.putInt("pref_activity_type", selected - 1);
                // commit writes synchronously, so getActivityType reads the new value even after
                // this fragment is recreated.
                editor.commit();

                updateGraph();

                // Rebinding is required because each day view reads the activity type and maxValue
                // only in onBindViewHolder.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Positions are codes minus 1, so this selects the stored type, and the listener then
        // persists and redraws.
        activitySpinner.setSelection(getActivityType() - 1);

        valueSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_value_type));

        val valueTypeNames = new String[]{"Steps", "Duration", "Distance", "Calories", "Speed", "Pace"};

        val valueTypeAdapter = new ArrayAdapter<>(((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().getThemedContext(), R.layout.app_bar_spinner_item, valueTypeNames);
        valueTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        valueSpinner.setAdapter(valueTypeAdapter);
        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-to-code rule as the activity spinner. The names array must follow
                // getValues() order.
                val selected = ValueType.getValues()[position];

                valueType = selected;

                val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                val editor = prefs.edit();
                editor.putInt("pref_value_type", selected - 1);
                editor.commit();

                updateGraph();

                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the stored value type with the same code-minus-1 rule.
        valueSpinner.setSelection(getValueType() - 1);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the adapter is set, since the first bind uses this session.
        daoSession = dataStore.daoMaster.newSession();


        // Forces getDayCount to reload the range and maxima for this view.
        dayCount = -1;

        GraphAdapter adapter = new GraphAdapter();
        recyclerView.setAdapter(adapter);

        // getDayCount loads the data here, and the last position is the newest day, so the graph
        // opens on the most recent day.
        recyclerView.scrollToPosition(getDayCount() - 1);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ToolbarActivity activity = ((ToolbarActivity) getActivity());
        // Sub-page mode is switched on each time this view resumes.
        activity.setSubPageMode(true);

        val actionBar = activity.getDelegate().getSupportActionBar();
        // The title is hidden while this view is shown.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void loadData() {
        // Resetting the marker makes the next getItemCount call reload the range and call
        // updateGraph before rows rebind.
        dayCount = -1;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    // On first use after a reset, loads the shown day range (at least 20 days)
    // and the per-day maxima that scale the graph.
    private int getDayCount() {
        if (dayCount == -1) {

            Holder<Date> activeFirstDate = new Holder<>();
            Holder<Date> activeLastDate = new Holder<>();

            dataStore.findMonthCountAndMinStartTime(activeFirstDate, activeLastDate, historyType == HistoryType.WORKOUTS);

            startDate = activeFirstDate.value;
            endDate = activeLastDate.value;

            // A zero end time means no active range was found, so the range collapses to today and
            // is then padded to 20 days.
            if (endDate.getTime() == 0) {
                endDate = new Date();
                startDate = endDate;
            }

            // The count includes both ends: for example, the same start and end day gives 1.
            dayCount = FormatHelper.daysBetween(startDate, endDate) + 1;
            if (dayCount < 20) {
                int extra = 20 - dayCount;
                // Moves the start back so the range fills 20 items: a 5-day range gets 15 empty
                // days before it and ends with dayCount 20.
                startDate = FormatHelper.beginningOfDayOffset(startDate, -extra);
                dayCount = 20;
                StringBuilder builder = new StringBuilder();
                builder.append("new day count:").append(dayCount)
                        .append(" empty days:").append(extra)
                        .append(" adjusted from date:").append(startDate.toString());
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("new day count:").append(dayCount);
            }

            boolean workoutsOnly = historyType == HistoryType.WORKOUTS;
            assert startDate != null;
            assert endDate != null;

            DetailedSummary detailedSummary = new DetailedSummary();
            detailedSummary.startDate = startDate;
            detailedSummary.endDate = endDate;

            ArrayList<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder("SELECT ");
            // Columns 0 to 6 of this outer select are read by index below, so their order must
            // match the cursor reads.
            query.append("max(STEP_COUNT),max(DISTANCE),max(DURATION),max(CALORIES_BURNED),max(SPEED/STEP_COUNT),max(STEP_SEC/STEP_COUNT),max(SEC_METER/STEP_COUNT) FROM (SELECT ");
            // The inner select groups by activity type and local day, so each maximum covers one
            // activity type on one day, not walking and running added together.
            query.append("sum(").append(SampleDao.Properties.StepCount.columnName).append(") STEP_COUNT,");
            query.append("sum(").append(SampleDao.Properties.Distance.columnName).append(") DISTANCE,");
            query.append("sum(").append(SampleDao.Properties.Duration.columnName).append(") DURATION,");
            query.append("sum(").append(SampleDao.Properties.CaloriesBurned.columnName).append(") CALORIES_BURNED,");
            // Each per-sample speed is weighted by its step count; dividing the group total by
            // STEP_COUNT in the outer select gives a step-weighted average. The cadence and pace
            // sums below follow the same pattern.
            query.append("sum(").append(SampleDao.Properties.Distance.columnName).append("/").append(SampleDao.Properties.Duration.columnName)
                    .append("*").append(SampleDao.Properties.StepCount.columnName).append(") SPEED,");
            query.append("sum(").append(SampleDao.Properties.StepCount.columnName).append("/").append(SampleDao.Properties.Duration.columnName)
                    .append("*").append(SampleDao.Properties.StepCount.columnName).append(") STEP_SEC,");
            query.append("sum(").append(SampleDao.Properties.Duration.columnName).append("/").append(SampleDao.Properties.Distance.columnName)
                    .append("*").append(SampleDao.Properties.StepCount.columnName).append(") SEC_METER ");
            query.append(" FROM ");
            query.append("SAMPLE");
            query.append(" WHERE ");
            // StartTime is compared as a string-bound millisecond value; the lower bound is
            // inclusive and the upper bound below is exclusive.
            query.append(SampleDao.Properties.StartTime.columnName).append(" >= ?");
            args.add("" + startDate.getTime());
            if (endDate != null) {
                query.append(" and ").append(SampleDao.Properties.StartTime.columnName).append(" < ?");
                args.add("" + endDate.getTime());
            }
            // In the workouts history only samples linked to a workout are counted, matching the
            // range lookup above.
            if (workoutsOnly) {
                query.append(" and ").append(SampleDao.Properties.WorkoutId.columnName).append(" is not null");
            }
            // StartTime is divided by 1000 because SQLite's unixepoch modifier expects seconds,
            // and localtime groups by the device's calendar day.
            query.append(" GROUP BY ").append(SampleDao.Properties.ActivityType.columnName)
                    .append(", DATE(" + SampleDao.Properties.StartTime.columnName + "/1000,'unixepoch','localtime'))");
            new StringBuilder("maximumPedometerSessionGroupedByDayWithSamplesFrom():").append(query.toString());

            // The outer select is an aggregate with no GROUP BY, so it returns exactly one row.
            Cursor cursor = dataStore.database.rawQuery(query.toString(), args.toArray(new String[0]));
            cursor.moveToFirst();
            detailedSummary.maxSteps = cursor.getInt(0);
            detailedSummary.maxDistance = cursor.getDouble(1);
            detailedSummary.maxDuration = cursor.getDouble(2);
            detailedSummary.maxCalories = cursor.getDouble(3);
            detailedSummary.maxSpeed = cursor.getDouble(4);
            detailedSummary.maxCadence = cursor.getDouble(5);
            detailedSummary.maxPace = cursor.getDouble(6);
            cursor.close();

            summary = detailedSummary;
            updateGraph();
        }

        return dayCount;
    }

    /**
     * Picks the top of the scale and the tick spacing from the per-day maximum of the selected
     * value type. The scale is split into graphTickCount steps. The summary field read for each
     * type is the one filled from that value's column in getDayCount. For example, DURATION reads
     * maxDuration, which holds max(DURATION).
     */
    final void updateGraph() {
        // The tracker supplies the user's chosen distance, speed and pace units for converting the
        // stored values.
        StepTracker tracker = StepTracker.getInstance(getActivity().getApplicationContext());


        double sourceValue;
        int selectedType = getValueType();
        if (selectedType == ValueType.DURATION) {
            sourceValue = summary.maxDuration;
            unitLabel = "[h:m]";
        } else if (selectedType == ValueType.DISTANCE) {
            sourceValue = UnitConverter.convertDistance(summary.maxDistance, DistanceUnit.meters, tracker.distanceUnit);
            unitLabel = String.format("[%s]", UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, DisplayFormat.ABBREVIATION));
        } else if (selectedType == ValueType.ACTIVE_ENERGY_BURNED) {
            sourceValue = summary.maxCalories;
            unitLabel = "[Cal]";
        } else if (selectedType == ValueType.AVERAGE_RATE) {
            sourceValue = UnitConverter.convertSpeed(summary.maxSpeed, SpeedUnit.metersPerSecond, tracker.velocityUnit);
            unitLabel = String.format("[%s]", UnitConverter.getSpeedLabel(getActivity(), tracker.velocityUnit, DisplayFormat.ABBREVIATION));
        } else if (selectedType == ValueType.CADENCE) {
            // Steps-per-minute is derived from the cadence maximum, and every other pace unit from
            // the seconds-per-meter maximum; onBindViewHolder uses the same split so bars and
            // scale agree.
            if (tracker.paceUnit == PaceUnit.stepsPerMinute) {
                sourceValue = UnitConverter.convertPace(summary.maxCadence, PaceUnit.stepsPerSecond, tracker.paceUnit);
            } else {
                sourceValue = UnitConverter.convertPace(summary.maxPace, PaceUnit.secondsPerMeter, tracker.paceUnit);
            }
            unitLabel = String.format("[%s]", UnitConverter.getPaceLabel(getActivity(), tracker.paceUnit, DisplayFormat.ABBREVIATION));
        } else {
            sourceValue = summary.maxSteps;
            unitLabel = "[steps]";
        }

        // A fixed count of 10 means graphTick is always maxValue / 10.
        graphTickCount = 10;

        boolean done = false;
        // Requires summary to be loaded by getDayCount, since every branch above reads it.
        double max = sourceValue;
        if (getValueType() == ValueType.DURATION) {
            // Duration candidates; each pass multiplies the candidates it passes over by 10. For
            // example, max 45 stops at 60 with tick 6, and max 500 moves through 300, 600, 900 and
            // stops at 1200.
            double[] ticks = new double[]{30, 60, 90, 120, 150, 180, 220};

            while (!done) {

                // The first candidate at or above max wins, so the scale is the smallest listed
                // value that fits the largest day.
                for (int i = 0; i < ticks.length; i++) {
                    if (max <= ticks[i]) {
                        maxValue = ticks[i];
                        graphTick = (maxValue / graphTickCount);
                        done = true;
                        break;
                    }

                    // Only candidates below max are scaled up, so the next pass tries the same
                    // steps one decade higher.
                    ticks[i] = ticks[i] * 10;
                }
            }
        } else {
            // Step series 1, 2, 5, 10, 15, 20, 30 per decade. For max 73 the first pass grows them
            // to 10 through 300, and the second pass stops at 100 with tick 10; max 0 stops at 1
            // with tick 0.1.
            double[] ticks = new double[]{1, 2, 5, 10, 15, 20, 30};

            while (!done) {

                for (int i = 0; i < ticks.length; i++) {
                    if (max <= ticks[i]) {
                        maxValue = ticks[i];
                        graphTick = (maxValue / graphTickCount);
                        done = true;
                        break;
                    }

                    ticks[i] = ticks[i] * 10;
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("mMaxValue:").append(maxValue)
                .append(", mGraphTick:").append(graphTick)
                .append(", mGraphTickCount:")
                .append(", mGraphTick");

        // Both overlay views get the same tick spacing so the grid lines and their labels line up.
        backgroundView.setTick(graphTick);
        backgroundView.setTickCount(graphTickCount);
        backgroundView.invalidate();

        foregroundView.setTick(graphTick);
        foregroundView.setTickCount(graphTickCount);
        // The foreground label formatting depends on the value type, so it is updated together
        // with the unit label.
        foregroundView.setValueType(getValueType());
        foregroundView.setUnitString(unitLabel);
        foregroundView.invalidate();
    }

    /**
     * Any added or updated sample resets and reloads the whole graph through loadData.
     */
    private final class TrackerObserver extends SessionReceiver {
        public TrackerObserver(SessionManager sessionManager) {
            super(sessionManager);
        }

        @Override
        public final void onSampleAdded(long sampleRowId) {
            super.onSampleAdded(sampleRowId);
            // A new sample can raise a daily maximum or extend the range, so the scale and the day
            // count are both rebuilt.
            loadData();
        }

        @Override
        public final void onSampleUpdated(long sampleRowId) {
            super.onSampleUpdated(sampleRowId);
            loadData();
        }
    }


    /**
     * One item per day from startDate; the item count comes from getDayCount, which also loads the
     * data lazily.
     */
    public final class GraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public final int getItemCount() {
            // The first call after a reset runs the range query and updateGraph before any row is
            // bound.
            return getDayCount();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.graph_view, parent, false);

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough here;
            // the layout must inflate a GraphView for the cast in binding.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Every bind sets activity type, scale and label color again because recycled views
            // may hold settings from an older selection.
            val view = (GraphView) viewHolder.itemView;

            view.setActivityType(getActivityType());
            view.setMaxValue(maxValue);
            view.setLabelColor(labelColor);

            // Each row shows the day that many days after startDate, so row 0 is the first day of the
            // padded range.
            Date date = FormatHelper.beginningOfDayOffset(startDate, position);
            // The end of the same day bounds the query so it covers exactly one calendar day.
            Date endOfDay = FormatHelper.endOfDay(startDate, position);
            // Queries only this day's samples when the view binds, with the same workouts-only
            // filter as the range query.
            StepSummary daySummary = dataStore.pedometerSessionWithSamples(date, endOfDay, null, historyType == HistoryType.WORKOUTS);
            // Clearing the identity scopes after each query keeps the session from holding on to
            // the entities loaded for every day.
            daoSession.clearIdentityScopes();

            // With a null summary the view's values are not set for this position.
            if (daySummary != null) {

                StepTracker tracker = StepTracker.getInstance(getActivity().getApplicationContext());

                view.setDate(daySummary.startDate);

                int selectedType = getValueType();
                if (selectedType == ValueType.DURATION) {
                    // The total bar is walking plus running, while the scale comes from
                    // single-activity daily maxima.
                    view.setTotalValue(daySummary.walkingDuration + daySummary.runningDuration);
                    view.setWalkValue(daySummary.walkingDuration);
                    view.setRunValue(daySummary.runningDuration);
                } else if (selectedType == ValueType.ACTIVE_ENERGY_BURNED) {
                    view.setTotalValue(daySummary.walkingCalories + daySummary.runningCalories);
                    view.setWalkValue(daySummary.walkingCalories);
                    view.setRunValue(daySummary.runningCalories);
                } else if (selectedType == ValueType.DISTANCE) {
                    view.setTotalValue(UnitConverter.convertDistance(daySummary.walkingDistance + daySummary.runningDistance, DistanceUnit.meters, tracker.distanceUnit));
                    view.setWalkValue(UnitConverter.convertDistance(daySummary.walkingDistance, DistanceUnit.meters, tracker.distanceUnit));
                    view.setRunValue(UnitConverter.convertDistance(daySummary.runningDistance, DistanceUnit.meters, tracker.distanceUnit));
                } else if (selectedType == ValueType.AVERAGE_RATE) {
                    view.setTotalValue(UnitConverter.convertSpeed(daySummary.averageSpeed(), SpeedUnit.metersPerSecond, tracker.velocityUnit));
                    view.setWalkValue(UnitConverter.convertSpeed(daySummary.walkingSpeed, SpeedUnit.metersPerSecond, tracker.velocityUnit));
                    view.setRunValue(UnitConverter.convertSpeed(daySummary.runningSpeed, SpeedUnit.metersPerSecond, tracker.velocityUnit));
                } else if (selectedType == ValueType.CADENCE) {
                    // Same unit split as in updateGraph: cadence values for steps per minute, pace
                    // values otherwise.
                    if (tracker.paceUnit == PaceUnit.stepsPerMinute) {
                        view.setTotalValue(UnitConverter.convertPace(daySummary.averageCadence(), PaceUnit.stepsPerSecond, tracker.paceUnit));
                        view.setWalkValue(UnitConverter.convertPace(daySummary.walkingCadence, PaceUnit.stepsPerSecond, tracker.paceUnit));
                        view.setRunValue(UnitConverter.convertPace(daySummary.runningCadence, PaceUnit.stepsPerSecond, tracker.paceUnit));
                    } else {
                        view.setTotalValue(UnitConverter.convertPace(daySummary.averagePace(), PaceUnit.secondsPerMeter, tracker.paceUnit));
                        view.setWalkValue(UnitConverter.convertPace(daySummary.walkingPace, PaceUnit.secondsPerMeter, tracker.paceUnit));
                        view.setRunValue(UnitConverter.convertPace(daySummary.runningPace, PaceUnit.secondsPerMeter, tracker.paceUnit));
                    }
                } else {
                    view.setTotalValue(daySummary.walkingSteps + daySummary.runningSteps);
                    view.setWalkValue(daySummary.walkingSteps);
                    view.setRunValue(daySummary.runningSteps);
                }
            }
        }
    }


}
