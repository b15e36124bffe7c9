/*
 * Keeps one process-wide handle on the step database and offers queries, summaries and saves for
 * samples, workouts, bios and combometer states. getInstance builds it once from the application
 * context, opening a writable database and a DaoMaster, while the static helpers work on a
 * DaoSession the caller passes in. Step summaries come from the raw SQL in
 * pedometerSessionWithSamples, which groups samples by activity type; summarizeWorkout,
 * summarizeDaysInZone and buildSessionTimeline each call it for their own date ranges. The save
 * and delete methods call broadcast, which replaces version numbers with fresh random values and
 * sends a local intent naming the entity class and id.
 */
package com.jalsaro.footsteps.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.jalsaro.footsteps.greendao.Bio;
import com.jalsaro.footsteps.greendao.CombometerState;
import com.jalsaro.footsteps.greendao.CombometerStateDao;
import com.jalsaro.footsteps.greendao.DaoMaster;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.FootstepsOpenHelper;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.SampleDao;
import com.jalsaro.footsteps.greendao.Workout;
import com.jalsaro.footsteps.greendao.WorkoutDao;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.util.Holder;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class SessionManager {

    /**
     * Selector values for the workout condition in countSamplesBetween and listSamples: samples
     * with no workout, samples with one, or ANY, which adds no workout condition.
     */
    public static final class Category {

        public static final int OUTSIDE_WORKOUTS;
        public static final int IN_WORKOUTS;
        public static final int ANY;
        private static final int[] values;

        static {
            OUTSIDE_WORKOUTS = 1;
            IN_WORKOUTS = 2;
            ANY = 3;

            values = new int[]{OUTSIDE_WORKOUTS, IN_WORKOUTS, ANY };
        }

        protected Category(){ }
    }

    /**
     * Callback for buildSessionTimeline: it is called on each entry right after that entry is
     * added, and returning false stops the timeline there, so the rejected entry is still the last
     * one in the list.
     */
    public interface EntryFilter {
        boolean accept(StepSummary entry);
    }

    /**
     * Created lazily by getInstance under lock and never reset, so every caller shares one
     * database connection.
     */
    private static SessionManager instance;
    /**
     * A fresh String object, so the monitor is not an interned literal that other code could also
     * synchronize on.
     */
    private static String lock = new String("sLock");

    /**
     * Always the application context, because getInstance unwraps it; SessionReceiver reads it to
     * reach LocalBroadcastManager.
     */
    Context context;
    DaoMaster.OpenHelper helper;

    public DaoMaster daoMaster;

    public Query<Bio> bioQueryInRange;
    public Query<Bio> bioQueryOpenEnd;
    public Query<Bio> bioQueryOpenStart;
    public Query<Bio> bioQueryUnbounded;

    /**
     * Each version starts random and broadcast replaces it with a new random value when an entity
     * of its class changes, so a value differing from one read earlier means a change happened
     * since then.
     */
    private Random random = new Random();
    private long globalVersion = random.nextLong();
    public long sampleVersion = random.nextLong();
    private long workoutVersion = random.nextLong();
    private long bioVersion = random.nextLong();
    private long combometerVersion = random.nextLong();

    /**
     * Opened once in the constructor; the raw SQL in findMonthCountAndMinStartTime and
     * pedometerSessionWithSamples runs directly on it.
     */
    public SQLiteDatabase database;


    /**
     * True when assertions are disabled for this class; each guard written as !$assertionsOff &&
     * condition throws AssertionError only when assertions are enabled.
     */
    public static final boolean $assertionsOff =
            !SessionManager.class.desiredAssertionStatus();


    /**
     * Clears every identity scope of the session, so later loads read rows from the database
     * instead of returning cached entity objects.
     */
    public static void clearSessionCache(DaoSession dbSession) {
        dbSession.clearIdentityScopes();
    }

    /**
     * Has the same effect as clearSessionCache: every identity scope is cleared, not just the
     * workout one.
     */
    public static void clearWorkoutCache(DaoSession dbSession) {
        dbSession.clearIdentityScopes();
    }

    /**
     * The file name handed to FootstepsOpenHelper in the constructor.
     */
    public static String getDatabaseName(){
        return "footsteps-db";
    }

    public static Sample loadSample(DaoSession dbSession, Long sampleId){
        return dbSession.sampleDao.load(sampleId);
    }

    /**
     * action is one of the EntityAdded, EntityUpdated or EntityDeleted strings. Versions are
     * replaced before the intent goes out, so a receiver reading them sees the new values; classes
     * other than the four listed change only globalVersion.
     */
    public final void broadcast(Class entityClass,
                          long entityId,
                          String action) {
        // The EntityId and EntityName extras are the keys SessionReceiver.onReceive reads, and it
        // compares EntityName against Class.getName of each entity.
        Intent intent = new Intent(action);
        intent.putExtra("EntityId", entityId);
        intent.putExtra("EntityName", entityClass.getName());
        if (entityClass.equals(Sample.class)) {
            sampleVersion = random.nextLong();
        } else if (entityClass.equals(Workout.class)) {
            workoutVersion = random.nextLong();
        } else if (entityClass.equals(Bio.class)) {
            bioVersion = random.nextLong();
        } else if (entityClass.equals(CombometerState.class)) {
            combometerVersion = random.nextLong();
        }
        // Changes on every broadcast, whatever the entity class.
        globalVersion = random.nextLong();

        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(context);
        broadcastMgr.sendBroadcast(intent);
    }


    /**
     * Gives a half-open range on StartTime, [startDate, endDate): a sample starting exactly at
     * endDate is left for the next range. A null bound is open, and two nulls add no date
     * condition.
     */
    private static void filterSamplesByDate(
            QueryBuilder<Sample> query,
            Date startDate,
            Date endDate) {
        if (startDate != null && endDate != null) {
            query.where(
                    SampleDao.Properties.StartTime.ge(startDate),
                    SampleDao.Properties.StartTime.lt(endDate));

        } else if (startDate != null) {
            query.where(SampleDao.Properties.StartTime.ge(startDate));

        } else if (endDate != null) {
            query.where(SampleDao.Properties.StartTime.lt(endDate));
        }
    }

    /**
     * With both dates this is an overlap test, so a workout from 23:00 to 01:00 appears in a day
     * starting at 00:00. With only one date it compares StartTime alone. It returns the same
     * builder it was given.
     */
    public static QueryBuilder<Workout> filterWorkoutsByDate(
            QueryBuilder<Workout> query,
            Date startDate,
            Date endDate) {
        if (startDate != null && endDate != null) {
            query.where(
                    WorkoutDao.Properties.EndTime.gt(startDate),
                    WorkoutDao.Properties.StartTime.lt(endDate));

        } else if (startDate != null) {
            query.where(WorkoutDao.Properties.StartTime.ge(startDate));

        } else if (endDate != null) {
            query.where(WorkoutDao.Properties.StartTime.lt(endDate));
        }
        return query;
    }

    /**
     * Counts workouts matched by filterWorkoutsByDate, so with both dates given, workouts that
     * only partly overlap the range are counted too.
     */
    public static long countWorkoutsBetween(
            DaoSession dbSession,
            Date startDate,
            Date endDate) {
        QueryBuilder<Workout> query = QueryBuilder.internalCreate(dbSession.workoutDao);
        filterWorkoutsByDate(query, startDate, endDate);
        return query.count();
    }

    public static Bio newBio() {
        return new Bio();
    }

    public static Sample newSample() {
        return new Sample();
    }

    public static Workout newWorkout() {
        return new Workout();
    }

    public static CombometerState newCombometerState() {
        return new CombometerState();
    }

    /**
     * Orders by CreateTime descending and keeps one row, giving the newest state, or null when the
     * table has no rows.
     */
    public static CombometerState findLatestCombometerState(DaoSession dbSession) {
        QueryBuilder<CombometerState> query =
                QueryBuilder.internalCreate(dbSession.combometerStateDao);
        query.orderDesc(CombometerStateDao.Properties.CreateTime);
        query.limit(1);
        List<CombometerState> combometerStates = query.build().list();
        if (combometerStates != null && combometerStates.size() > 0) {
            return combometerStates.get(0);
        } else {
            return null;
        }
    }

    /**
     * Counts samples in [startDate, endDate) by StartTime, narrowed by the category selector and
     * by activity type.
     */
    public static long countSamplesBetween(
            DaoSession dbSession,
            Date startDate,
            Date endDate,
            int category,
            ActivityType activityType) {
        QueryBuilder<Sample> query = QueryBuilder.internalCreate(dbSession.sampleDao);
        filterSamplesByDate(query, startDate, endDate);
        // Only OUTSIDE_WORKOUTS and IN_WORKOUTS add a workoutId condition; other categories count
        // samples with and without a workout alike.
        if (category == Category.OUTSIDE_WORKOUTS) {
            // A workoutId of either null or 0 counts as belonging to no workout.
            query.whereOr(SampleDao.Properties.WorkoutId.isNull(), SampleDao.Properties.WorkoutId.eq(0));
        } else if (category == Category.IN_WORKOUTS) {
            // Both conditions must hold: the workoutId is set and greater than 0.
            query.where(SampleDao.Properties.WorkoutId.isNotNull(), SampleDao.Properties.WorkoutId.gt(0));
        }

        // walkingAndRunning stands for both types and adds no condition; any other type matches
        // samples whose stored value equals its value.
        if (activityType != ActivityType.walkingAndRunning) {
            query.where(SampleDao.Properties.ActivityType.eq(activityType.value));
        }
        return query.count();
    }


    /**
     * Applies the same filters as countSamplesBetween and then pages by StartTime.
     * Integer.MAX_VALUE for offset or limit means that setting is not applied; for example offset
     * 20, limit 10 with ascending false yields the 21st to 30th newest samples.
     */
    public static List<Sample> listSamples(
            DaoSession dbSession,
            Date from,
            Date to,
            int category,
            ActivityType activityType,
            boolean ascending,
            int offset,
            int limit) {
        QueryBuilder<Sample> query = QueryBuilder.internalCreate(dbSession.sampleDao);
        filterSamplesByDate(query, from, to);
        if (category == Category.OUTSIDE_WORKOUTS) {
            query.whereOr(SampleDao.Properties.WorkoutId.isNull(), SampleDao.Properties.WorkoutId.eq(0));
        } else if (category == Category.IN_WORKOUTS) {
            query.where(SampleDao.Properties.WorkoutId.isNotNull(), SampleDao.Properties.WorkoutId.gt(0));
        }

        if (activityType != ActivityType.walkingAndRunning) {
            query.where(SampleDao.Properties.ActivityType.eq(activityType.value));
        }

        if (offset < Integer.MAX_VALUE) {
            query.offset(offset);
        }
        if (limit < Integer.MAX_VALUE) {
            query.limit(limit);
        }
        if (ascending) {
            query.orderAsc(SampleDao.Properties.StartTime);
        } else {
            query.orderDesc(SampleDao.Properties.StartTime);
        }

        return query.build().list();

    }

    /**
     * Creation is synchronized so concurrent first calls build one instance; after that the
     * context argument is ignored.
     */
    public static SessionManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SessionManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Opens the writable database right away on the calling thread and turns off greenDAO's SQL
     * and value logging for every QueryBuilder.
     */
    private SessionManager(Context context) {
        this.context = context;
        this.helper = new FootstepsOpenHelper(this.context,
                getDatabaseName());
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;

        this.database = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(this.database);
    }

    /**
     * Returns the month count from the earliest start time to the latest end time, plus one, and
     * writes those two instants into dMin and dMax. On an empty table both holders get the current
     * time and the result is 1.
     */
    public final long findMonthCountAndMinStartTime(
            final Holder<Date> dMin,
            final Holder<Date> dMax,
            boolean isWorkout) {
        if (!$assertionsOff && isWorkout && !isWorkout) {
            throw new AssertionError();
        }

        String colTime;
        String colMax;
        String tableName;
        List<String> params;

        params = new ArrayList();

        // isWorkout picks the WORKOUT table with its start and end columns, otherwise the SAMPLE
        // table; column names come from the DAO properties.
        if (isWorkout) {
            colTime = WorkoutDao.Properties.StartTime.columnName;
            colMax = WorkoutDao.Properties.EndTime.columnName;
            tableName = "WORKOUT";

        } else {
            colTime = SampleDao.Properties.StartTime.columnName;
            colMax = SampleDao.Properties.EndTime.columnName;
            tableName = "SAMPLE";
        }
        StringBuilder minSql = new StringBuilder();

        minSql.append("SELECT MIN(");
        minSql.append(colTime);
        minSql.append("), MAX(");
        minSql.append(colMax);
        minSql.append(")");

        minSql.append(" FROM ");
        minSql.append(tableName);

        new StringBuilder().append("findMonthCountAndMinStartTime():").append(minSql.toString());
        Cursor minCursor =
                database.rawQuery(
                        minSql.toString(),
                        params.toArray(new String[0]));

        minCursor.moveToFirst();
        int months = 0;
        // MIN and MAX of an empty table give one row of NULLs, which counts as no data.
        if (!minCursor.isAfterLast() && !minCursor.isNull(0)) {
            // Times are read as epoch milliseconds and wrapped straight into Date.
            long minTime = minCursor.getLong(0);
            long maxTime = minCursor.getLong(1);

            dMin.value = new Date(minTime);
            dMax.value = new Date(maxTime);
            // The count depends only on FormatHelper.monthsBetween; for example, if it returns 2,
            // the method returns 3 after the increment below.
            months = FormatHelper.getInstance().monthsBetween(dMin.value, dMax.value);


        } else {
            dMin.value = new Date(System.currentTimeMillis());
            dMax.value = new Date(System.currentTimeMillis());
        }
        minCursor.close();
        // The increment makes data inside a single month count as 1 and makes an empty table count
        // as 1 as well.
        months += 1;

        new StringBuilder().append("findMonthCountAndMinStartTime(): ").append(
                String.format("min:%s max:%s months:%d", dMin.value, dMax.value, months));

        return months;

    }

    /**
     * Requires a non-null workout. With a start time it sums the samples carrying this workout's
     * id between its start and end, and a null end leaves the range open; without a start time it
     * returns an empty StepSummary. The offsets are set in both cases.
     */
    public final StepSummary summarizeWorkout(Workout workout) {
        StepSummary session;
        if (!$assertionsOff && workout == null) {
            throw new AssertionError();
        }

        if (workout.startTime != null) {
            session = pedometerSessionWithSamples(
                    workout.startTime,
                    workout.endTime,
                    workout,
                    false);
        } else {
            session = new StepSummary();
        }
        session.workout = workout;

        // the time zones are resolved from their ids on first use and cached on the workout
        long startOffset;
        // A workout without a start time gets offset 0 instead of a calendar lookup.
        if (workout.startTime == null) {
            startOffset = 0;
        } else {
            if (workout.startTimeZone == null) {
                // TimeZone.getTimeZone falls back to GMT for an id it does not recognise. The
                // result is stored on the workout, so the caller's object is changed.
                workout.startTimeZone = TimeZone.getTimeZone(workout.startTimezoneName);
            }
            Calendar calendarStart = Calendar.getInstance(workout.startTimeZone);
            calendarStart.setTime(workout.startTime);
            // The zone offset plus the daylight saving offset at that instant, in milliseconds; a
            // summer instant in Europe/Berlin gives 3600000 + 3600000 = 7200000.
            startOffset =
                    calendarStart.get(Calendar.ZONE_OFFSET) +
                            calendarStart.get(Calendar.DST_OFFSET);
        }
        session.startOffset = startOffset;

        long endOffset = 0;
        if (workout.endTime != null) {
            if (workout.endTimeZone == null) {
                workout.endTimeZone = TimeZone.getTimeZone(workout.endTimezoneName);
            }
            Calendar calendarEnd = Calendar.getInstance(workout.endTimeZone);
            calendarEnd.setTime(workout.endTime);
            endOffset =
                    calendarEnd.get(Calendar.ZONE_OFFSET) +
                            calendarEnd.get(Calendar.DST_OFFSET);
        }
        session.endOffset = endOffset;
        session.labelMode = StepSummary.LabelMode.withCount;

        return session;
    }

    /**
     * Sums samples per activity type from fromDate (inclusive) to toDate (exclusive, or open-ended
     * when null). A given workout limits samples to its id and must have one. Without a workout,
     * workoutsOnly limits them to samples with any workoutId.
     */
    public final StepSummary pedometerSessionWithSamples(
            Date fromDate,
            Date toDate,
            Workout workout,
            boolean workoutsOnly) {
        if (!$assertionsOff && workoutsOnly && !workoutsOnly) {
            throw new AssertionError();
        }

        if (!$assertionsOff && fromDate == null) {
            throw new AssertionError();
        }

        StepSummary session = new StepSummary();

        session.startDate = fromDate;
        session.endDate = toDate;
        session.workout = workout;

        List<String> params = new ArrayList();

        StringBuilder avgSql = new StringBuilder();

        avgSql.append("SELECT ");
        avgSql.append(SampleDao.Properties.ActivityType.columnName);
        avgSql.append(", sum(").append(SampleDao.Properties.StepCount.columnName).append(")");
        avgSql.append(", sum(").append(SampleDao.Properties.Distance.columnName).append(")");
        avgSql.append(", sum(").append(SampleDao.Properties.Duration.columnName).append(")");
        avgSql.append(", sum(").append(SampleDao.Properties.CaloriesBurned.columnName).append(")");


        // Each sample's speed is weighted by its step count; dividing by the step total later
        // gives a step-weighted mean. For example, 100 steps at 1.0 plus 300 steps at 2.0 give
        // 700, and 700 / 400 = 1.75.
        avgSql.append(", sum(");
        avgSql.append(SampleDao.Properties.Distance.columnName).append("/");
        avgSql.append(SampleDao.Properties.Duration.columnName).append("*");
        avgSql.append(SampleDao.Properties.StepCount.columnName);
        avgSql.append(")");


        // Steps per duration, weighted by steps in the same way, gives the step-weighted cadence.
        avgSql.append(", sum(");
        avgSql.append(SampleDao.Properties.StepCount.columnName).append("/");
        avgSql.append(SampleDao.Properties.Duration.columnName).append("*");
        avgSql.append(SampleDao.Properties.StepCount.columnName);
        avgSql.append(")");

        // Duration per distance gives pace, again weighted by steps.
        avgSql.append(", sum(");
        avgSql.append(SampleDao.Properties.Duration.columnName).append("/");
        avgSql.append(SampleDao.Properties.Distance.columnName).append("*");
        avgSql.append(SampleDao.Properties.StepCount.columnName);
        avgSql.append(")");


        avgSql.append(" FROM ");
        avgSql.append("SAMPLE");

        avgSql.append(" WHERE ");
        avgSql.append(SampleDao.Properties.StartTime.columnName);
        avgSql.append(" >= ?");
        // rawQuery takes only string arguments, so each time is bound as its decimal millisecond
        // value.
        params.add(fromDate.getTime() + "");

        if (toDate != null) {
            avgSql.append(" and ");
            avgSql.append(SampleDao.Properties.StartTime.columnName);
            avgSql.append(" < ?");
            params.add(toDate.getTime() + "");
        }


        // A given workout takes precedence, so workoutsOnly has no effect when a workout is
        // passed.
        if (workout != null) {
            avgSql.append(" and ");
            avgSql.append(SampleDao.Properties.WorkoutId.columnName);
            avgSql.append(" = ?");
            if (!$assertionsOff && workout.workoutId == null) {
                throw new AssertionError();
            }
            params.add(workout.workoutId.toString());
        } else if (workoutsOnly) {
            avgSql.append(" and ");
            avgSql.append(SampleDao.Properties.WorkoutId.columnName);
            // Only null is excluded here, so a sample with workoutId 0 still counts, unlike the
            // IN_WORKOUTS selector in countSamplesBetween.
            avgSql.append(" is not null");
        }

        // Yields one result row per activity type found in the range.
        avgSql.append(" GROUP BY ");
        avgSql.append(SampleDao.Properties.ActivityType.columnName);


        long fromTime = System.currentTimeMillis();

        new StringBuilder().append("pedometerSessionWithSamples():").append(avgSql.toString());
        Cursor cursor =
                database.rawQuery(
                        avgSql.toString(),
                        params.toArray(new String[0]));

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the summary keeps its default values.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            {
                int activityType = cursor.getInt(0);
                // A walking row fills the walking fields; a row with any other activity type value
                // fills the running fields.
                if (activityType == ActivityType.walking.value) {
                    session.walkingSteps = cursor.getInt(1);
                    session.walkingDistance = cursor.getDouble(2);
                    session.walkingDuration = cursor.getDouble(3);
                    session.walkingCalories = cursor.getDouble(4);
                    // Dividing the weighted sum by the step total gives the average; with zero
                    // steps the double division gives NaN or infinity rather than throwing.
                    session.walkingSpeed =
                            cursor.getDouble(5) / session.walkingSteps;
                    session.walkingCadence =
                            cursor.getDouble(6) / session.walkingSteps;
                    session.walkingPace =
                            cursor.getDouble(7) / session.walkingSteps;
                } else
                {
                    session.runningSteps = cursor.getInt(1);
                    session.runningDistance = cursor.getDouble(2);
                    session.runningDuration = cursor.getDouble(3);
                    session.runningCalories = cursor.getDouble(4);
                    session.runningSpeed =
                            cursor.getDouble(5) / session.runningSteps;
                    session.runningCadence =
                            cursor.getDouble(6) / session.runningSteps;
                    session.runningPace =
                            cursor.getDouble(7) / session.runningSteps;
                }
                // Stopping at the last row ends the loop before the cursor moves past the end.
                if (cursor.isLast()) {
                    break;
                } else {
                    cursor.moveToNext();
                }
            }
        }

        cursor.close();

        long toTime = System.currentTimeMillis();

        new StringBuilder().append("pedometerSessionWithSamples:").append(
                (toTime - fromTime)).append(" millisec");
        return session;
    }

    /**
     * Both dates must be non-null because each one's offset is looked up. tz.getOffset includes
     * daylight saving at that instant, so the start and end offsets can differ across a clock
     * change.
     */
    public final StepSummary summarizeDaysInZone (Date from, Date to, TimeZone tz) {
        StepSummary session = pedometerSessionWithSamples(from, to, 
                null, false);
        session.labelMode = StepSummary.LabelMode.plain;
        session.startOffset = tz.getOffset(from.getTime());
        session.endOffset = tz.getOffset(to.getTime());
        return session;
    }
    
    /**
     * Builds entries in this order: today, this week, months from the month of the latest sample
     * end going back, then all time. It stops early when the filter rejects an entry.
     */
    public final ArrayList<StepSummary> buildSessionTimeline(EntryFilter filter) {

        FormatHelper fmt = FormatHelper.getInstance();
        Date today = new Date();
        ArrayList<StepSummary> timeline = new ArrayList();

        Date startOfToday = fmt.beginningOfDayOffset(today, 0);
        Date startOfTomorrow = fmt.beginningOfDayOffset(today, 1);
        Date startOfThisWeek = fmt.beginningOfWeek(today, 0);
        Date startOfNextWeek = fmt.beginningOfWeek(today, 1);

        Holder<Date> dMin = new Holder<Date>();
        Holder<Date> dMax = new Holder<Date>();


        Date startOfThisMonth = fmt.beginningOfMonth(today, 0);
        // false selects the SAMPLE table, so the month range covers sample times only.
        long monthCount =
                findMonthCountAndMinStartTime(dMin, dMax, false);

        Date startSample = dMin.value;
        Date endSample = dMax.value;
        StepSummary session;

        session =
                pedometerSessionWithSamples(
                        startOfToday,
                        startOfTomorrow,
                        null,
                        false);
        session.rangeIndex = StepSummary.unsetValue;

        session.periodType = StepSummary.PeriodType.today;
        session.labelMode = StepSummary.LabelMode.plain;
        timeline.add(session);
        if (!filter.accept(session)) {
            return timeline;
        }

        session =
                pedometerSessionWithSamples(
                        startOfThisWeek,
                        startOfNextWeek,
                        null,
                        false);
        session.rangeIndex = StepSummary.unsetValue;

        session.periodType = StepSummary.PeriodType.thisWeek;
        session.labelMode = StepSummary.LabelMode.plain;
        timeline.add(session);
        if (!filter.accept(session)) {
            return timeline;
        }

        // Runs monthCount + 1 times; offset 0 is the month of dMax, and each step goes one month
        // earlier.
        for (int offset = 0; offset <= monthCount; offset += 1) {
            Date startOfMonth =
                    fmt.beginningOfMonth(
                            dMax.value,
                            -offset);
            Date nextMonth =
                    fmt.beginningOfMonth(
                            dMax.value,
                            -offset + 1);
            session =
                    pedometerSessionWithSamples(
                            startOfMonth,
                            nextMonth,
                            null,
                            false);
            // Months further back get smaller indexes: offset 2 gives defaultRange - 2.
            session.rangeIndex = session.defaultRange - offset;
            session.labelMode = StepSummary.LabelMode.plain;

            // Compares exact instants, so this holds only when both month starts come out
            // identical from FormatHelper.beginningOfMonth.
            boolean thisMonth = startOfThisMonth.equals(session.startDate);
            if (thisMonth) {
                session.periodType =
                        StepSummary.PeriodType.thisMonth;
            } else {
                session.periodType =
                        StepSummary.PeriodType.singleDay;
            }

            // past months without any steps are skipped
            if (!(thisMonth || session.walkingSteps + session.runningSteps > 0)) {
                continue;
            }
            timeline.add(session);
            if (!filter.accept(session)) {
                return timeline;
            }
        }

        // Spans from the earliest sample start to the latest sample end, counting every sample
        // like the rows above. Its filter result is ignored since it is the last entry.
        session =
                pedometerSessionWithSamples(
                        startSample,
                        endSample,
                        null,
                        false);
        session.rangeIndex = StepSummary.unsetValue;
        session.periodType = StepSummary.PeriodType.allTime;
        session.labelMode = StepSummary.LabelMode.plain;
        timeline.add(session);
        filter.accept(session);

        return timeline;

    }

    /**
     * A null bioId means a new row: insert fills bioId from the database, and broadcast then reads
     * it. Otherwise the existing row is updated and EntityUpdated is sent.
     */
    public final void saveBio(DaoSession dbSession, Bio bio) {

        if (bio.bioId == null) {
            dbSession.bioDao.insert(bio);
            this.broadcast(
                    Bio.class,
                    bio.bioId,
                    "com.jalsaro.footsteps.SessionManager.EntityAdded"
                    );
        } else {
            dbSession.bioDao.update(bio);
            this.broadcast(
                    Bio.class,
                    bio.bioId,
                    "com.jalsaro.footsteps.SessionManager.EntityUpdated");
        }
    }

    /**
     * Unlike saveBio, an update goes through the DAO the sample is attached to, not dbSession, and
     * a detached sample raises DaoException before anything is written or sent.
     */
    public final void saveSample(DaoSession dbSession, Sample sample) {

        if (sample.sampleId == null) {
            dbSession.sampleDao.insert(sample);
            this.broadcast(
                    Sample.class,
                    sample.sampleId,
                    "com.jalsaro.footsteps.SessionManager.EntityAdded"
            );
        } else {
            if (sample.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            sample.dao.update(sample);
            this.broadcast(
                    Sample.class,
                    sample.sampleId,
                    "com.jalsaro.footsteps.SessionManager.EntityUpdated");
        }
    }

    /* Saves workout and broadcasts changes */
    public final void saveWorkout(DaoSession dbSession, Workout workout) {
        // Inserts when workoutId is null (the insert fills it) and otherwise updates through
        // dbSession; either path broadcasts with the workout's id.
        if (workout.workoutId == null) {
            dbSession.workoutDao.insert(workout);
            this.broadcast(
                    Workout.class,
                    workout.workoutId,
                    "com.jalsaro.footsteps.SessionManager.EntityAdded"
            );
        } else {
            dbSession.workoutDao.update(workout);
            this.broadcast(
                    Workout.class,
                    workout.workoutId,
                    "com.jalsaro.footsteps.SessionManager.EntityUpdated");
        }
    }

    /**
     * Samples are handled before the workout. With the flag, each one loses its workout and its
     * exclusive mark and is saved, which sends EntityUpdated. Without it, each goes to deleteSample.
     */
    public final void deleteWorkout(DaoSession dbSession, Workout workout,
                                    boolean detachSamplesFromWorkout) {
        for (Sample sample : workout.getSamples()) {
            if (detachSamplesFromWorkout) {
                sample.setWorkout(null);
                sample.exclusive = false;
                saveSample(dbSession, sample);
            } else {
                // Each deleted sample sends its own EntityDeleted broadcast before the workout's
                // broadcast.
                deleteSample(sample);
            }
        }
        if (workout.workoutId != null) {

            // A saved workout must be attached to a DAO for the delete; otherwise DaoException is
            // thrown after the samples have already been handled.
            if (workout.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            workout.dao.delete(workout);
        }
        this.broadcast(
                Workout.class,
                workout.workoutId,
                "com.jalsaro.footsteps.SessionManager.EntityDeleted");
    }

    /**
     * A sample without an id has no row, so nothing is deleted and nothing is broadcast.
     */
    public final void deleteSample(Sample sample) {
        if (sample.sampleId != null)
        {
            if (sample.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            sample.dao.delete(sample);
            this.broadcast(
                    Sample.class,
                    sample.sampleId,
                    "com.jalsaro.footsteps.SessionManager.EntityDeleted");
        }
    }

}
