/*
 * Holds walking and running totals for a period or workout and turns them into display figures.
 * summarize builds one from a list of samples, and reset clears the totals for reuse. The average
 * and percent methods combine the two activity groups by step count. describePeriod picks a label
 * from customLabel, periodType, labelMode, rangeIndex and itemCount, and formats dates through
 * FormatHelper.
 */
package com.jalsaro.footsteps.model;

import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.Workout;
import com.jalsaro.util.FormatHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class StepSummary {
    public static int unsetValue = -1;
    public Date startDate;
    public Date endDate;
    /**
     * Zone offset in milliseconds at startDate, taken from the time zone of the sample that
     * supplied startDate; endOffset works the same way for endDate.
     */
    public long startOffset;
    public long endOffset;
    public Workout workout;
    public String customLabel;
    /**
     * The count shown in labels when labelMode is withCount.
     */
    public int itemCount;
    public int periodType;
    /**
     * Decides the describePeriod branch for periodTypes without a label of their own: zero or more
     * gives a date or date-time range, and a negative value gives a short date with the count.
     */
    public long rangeIndex;
    public int labelMode;
    public double walkingDuration;
    public double runningDuration;
    public double totalDistance;
    public int walkingSteps;
    public int runningSteps;
    public double walkingDistance;
    public double runningDistance;
    public double walkingCalories;
    public double runningCalories;
    /**
     * After summarize, the speed, cadence and pace fields hold step-weighted averages per
     * activity, not sums.
     */
    public double walkingSpeed;
    public double runningSpeed;
    public double walkingCadence;
    public double runningCadence;
    public double walkingPace;
    public double runningPace;
    public static int defaultRange = -5;

    /**
     * Empty input leaves both dates null and every total zero. Any activityType other than walking
     * is added to the running totals. itemCount and totalDistance are not set here.
     */
    public static StepSummary summarize(List<Sample> entries) {
        StepSummary summary = new StepSummary();
        Iterator<Sample> iterator = entries.iterator();
        while(iterator.hasNext()) {
            Sample sample = iterator.next();
            // Keeps the earliest start and the latest end across all samples; on a tie the first
            // sample seen wins.
            if(summary.startDate == null || sample.startTime.before(summary.startDate)) {
                summary.startDate = sample.startTime;
                summary.startOffset = sample.getTimeZone().getOffset(sample.startTime.getTime());
            }
            if(summary.endDate == null || sample.endTime.after(summary.endDate)) {
                summary.endDate = sample.endTime;
                summary.endOffset = sample.getTimeZone().getOffset(sample.endTime.getTime());
            }
            if(sample.activityType == ActivityType.walking) {
                summary.walkingDuration += sample.duration;
                summary.walkingSteps += sample.steps;
                summary.walkingDistance += sample.distance;
                summary.walkingCalories += sample.calories;
                // Speed, cadence and pace are summed weighted by step count, so samples with
                // more steps count more.
                summary.walkingSpeed += sample.getSpeed() * sample.steps;
                summary.walkingCadence += sample.getCadence() * sample.steps;
                summary.walkingPace += sample.getPace() * sample.steps;
            } else {
                summary.runningDuration += sample.duration;
                summary.runningSteps += sample.steps;
                summary.runningDistance += sample.distance;
                summary.runningCalories += sample.calories;
                summary.runningSpeed += sample.getSpeed() * sample.steps;
                summary.runningCadence += sample.getCadence() * sample.steps;
                summary.runningPace += sample.getPace() * sample.steps;
            }
        }
        // Turn the step-weighted sums into step-weighted averages
        if (summary.walkingSteps > 0) {
            // Example: walking samples of 100 steps at speed 1.0 and 300 steps at speed 2.0 sum to
            // 700 over 400 steps, giving 1.75.
            summary.walkingSpeed /= summary.walkingSteps;
            summary.walkingCadence /= summary.walkingSteps;
            summary.walkingPace /= summary.walkingSteps;
        }
        // The step checks avoid dividing by zero when a group has no steps.
        if (summary.runningSteps > 0) {
            summary.runningSpeed /= summary.runningSteps;
            summary.runningCadence /= summary.runningSteps;
            summary.runningPace /= summary.runningSteps;
        }
        return summary;
    }

    private static String formatLabel(String label, int count) {
        // Example: "Today" with 12 gives "Today  [ 12 ]", with two spaces before the bracket.
        return String.format("%s  [ %d ]", label, count);
    }


    public final int totalSteps() {
        return walkingSteps + runningSteps;
    }

    /**
     * Clears totals and averages but leaves workout, customLabel, periodType, rangeIndex and
     * labelMode unchanged. The dates are cloned, so later changes to the caller's Date objects do
     * not reach this summary.
     */
    public final void reset(Date start, Date end, long startOffset, long endOffset) {
        itemCount = 0;
        walkingSpeed = 0.0D;
        runningSpeed = 0.0D;
        walkingCadence = 0.0D;
        runningCadence = 0.0D;
        walkingPace = 0.0D;
        runningPace = 0.0D;
        walkingDuration = 0.0D;
        runningDuration = 0.0D;
        totalDistance = 0.0D;
        walkingSteps = 0;
        runningSteps = 0;
        walkingDistance = 0.0D;
        runningDistance = 0.0D;
        walkingCalories = 0.0D;
        runningCalories = 0.0D;
        if(start != null)
            startDate = (Date)start.clone();
        else
            startDate = null;
        if(end != null)
            endDate = (Date)end.clone();
        else
            endDate = null;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public final double averageSpeed() {
        // Merges the two per-activity averages weighted by steps. For example, 400 walking steps
        // at 1.75 and 100 running steps at 3.0 give (700 + 300) / 500 = 2.0. With no steps it
        // returns 0.
        return walkingSteps + runningSteps != 0 ? (walkingSpeed * walkingSteps + runningSpeed * runningSteps) / (walkingSteps + runningSteps) : 0.0D;
    }

    public final double averageCadence() {
        return walkingSteps + runningSteps != 0 ? (walkingCadence * walkingSteps + runningCadence * runningSteps) / (walkingSteps + runningSteps) : 0.0D;
    }

    public final double averagePace() {
        return walkingSteps + runningSteps != 0 ? (walkingPace * walkingSteps + runningPace * runningSteps) / (walkingSteps + runningSteps) : 0.0D;
    }

    public final String describePeriod() {
        FormatHelper formathelper = FormatHelper.getInstance();
        String desc;
        // When customLabel is set, it wins over every periodType.
        if(customLabel != null)
            desc = customLabel;
        else if(periodType == PeriodType.currentWorkout)
            desc = "Current Workout";
        else if(periodType == PeriodType.allTime)
            if(labelMode == LabelMode.withCount)
                desc = formatLabel("All", itemCount);
            else
                desc = "All";
        else if(periodType == PeriodType.today)
            if(labelMode == LabelMode.withCount)
                desc = formatLabel("Today", itemCount);
            else
                desc = "Today";
        else if(periodType == PeriodType.thisWeek)
            if(labelMode == LabelMode.withCount)
                desc = formatLabel("This Week", itemCount);
            else
                desc = "This Week";
        else if(periodType == PeriodType.thisMonth)
            if(labelMode == LabelMode.withCount)
                desc = formatLabel("This Month", itemCount);
            else
                desc = "This Month";
        else if(periodType == PeriodType.singleDay) {
            // singleDay shows the date of startDate, plus the count in withCount mode.
            desc = formathelper.formatDate(startDate);
            if(labelMode == LabelMode.withCount)
                desc = formatLabel(desc, itemCount);
        } else if(rangeIndex >= 0L)
            if(startDate == null)
                desc = "";
            else if(labelMode == LabelMode.withCount) {
                desc = formathelper.formatDateTime(startDate);
                if(endDate != null) {
                    String end;
                    // Same day: show only the end time
                    if(FormatHelper.beginningOfDayOffset(startDate, 0).equals(FormatHelper.beginningOfDayOffset(endDate, 0)))
                        end = formathelper.timeFormat.format(endDate);
                    else
                        end = formathelper.formatDateTime(endDate);
                    desc = String.format("%s - %s", desc, end);
                }
            } else {
                desc = formathelper.formatShortDate(startDate);
            }
        else
            desc = String.format("%s [%d]", formathelper.formatShortDate(startDate), itemCount);
        return desc;
    }

    /**
     * Truncates the larger share and gives the other share the rest, so the two percents add to
     * 100. For example, 2 walking steps and 1 running step give 66 here and 34 from
     * runningPercent, while 30 walking and 70 running give 100 - 70 = 30.
     */
    public final int walkingPercent() {
        double total = walkingSteps + runningSteps;
        int pct;
        // No walking steps yields 0; only walking steps reaches the final else and yields 100.
        if(total == 0 || walkingSteps == 0)
            pct = 0;
        else if(walkingSteps > 0 && runningSteps > 0) {
            if(walkingSteps > runningSteps)
                pct = (int)(walkingSteps / total * 100D);
            else
                pct = 100 - (int)(runningSteps / total * 100D);
        } else
            pct = 100;
        return pct;
    }
    public final int runningPercent() {
        int pct = 0;
        // Only running steps gives 100 - 0 = 100; no running steps gives 0.
        if(walkingSteps + runningSteps != 0 && runningSteps != 0)
            pct = 100 - walkingPercent();
        return pct;
    }
    /**
     * Int codes compared in describePeriod; none and dateRange have no branch of their own there.
     */
    public static final class PeriodType{
        public static final int none = 1;
        public static final int currentWorkout = 2;
        public static final int allTime = 3;
        public static final int today = 4;
        public static final int thisWeek = 5;
        public static final int thisMonth = 6;
        public static final int singleDay = 7;
        public static final int dateRange = 8;
        private static final int[] allValues = {none, currentWorkout, allTime, today, thisWeek, thisMonth, singleDay, dateRange};
    }

    /**
     * withCount adds itemCount to the label, or shows a full date-time range when rangeIndex
     * decides; plain or any other value gives the bare label.
     */
    public static final class LabelMode{
        public static final int withCount = 1;
        public static final int plain = 2;
        private static final int[] allValues = {withCount, plain};
    }
}
