/*
 * Fills one history detail card from a StepSummary, with a walking column, a running column and a
 * total column for steps, duration, distance, calories, speed and pace. The constructor looks up
 * every TextView once, and bind is then called with the summary and the user's chosen units. Each
 * activity column is shown only when that activity has steps. The totals for duration, distance
 * and calories are sums of the already rounded per-activity values, so a total always equals the
 * sum of the figures shown beside it. Speed and pace totals come from the summary's own averages
 * instead.
 */
package com.jalsaro.footsteps.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.footsteps.session.UnitConverter.DisplayFormat;
import com.jalsaro.footsteps.session.UnitConverter.DistanceUnit;
import com.jalsaro.footsteps.session.UnitConverter.PaceUnit;
import com.jalsaro.footsteps.session.UnitConverter.SpeedUnit;
import com.jalsaro.util.FormatHelper;

public final class DetailViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public so callers can reach the row view; bind also uses it to get a Context for the unit
     * label lookups.
     */
    public View view;
    private TextView header;
    private TextView totalLabel;
    private TextView walkLabel;
    private TextView runLabel;
    private TextView stepsLabel;
    private TextView totalSteps;
    private TextView walkSteps;
    private TextView runSteps;
    private TextView durationLabel;
    private TextView totalDuration;
    private TextView walkDuration;
    private TextView runDuration;
    private TextView distanceLabel;
    private TextView totalDistance;
    private TextView walkDistance;
    private TextView runDistance;
    private TextView caloriesLabel;
    private TextView totalCalories;
    private TextView walkCalories;
    private TextView runCalories;
    private TextView speedLabel;
    private TextView totalSpeed;
    private TextView walkSpeed;
    private TextView runSpeed;
    private TextView paceLabel;
    private TextView totalPace;
    private TextView walkPace;
    private TextView runPace;

    /**
     * Resolves every cell once so bind does no view lookups. findViewById returns null for an id
     * missing from the inflated layout, and bind would then fail on that cell.
     */
    public DetailViewHolder(View view) {
        super(view);
        this.view = view;
        this.header = (TextView) view.findViewById(R.id.header);
        this.totalLabel = (TextView) view.findViewById(R.id.total_label);
        this.walkLabel = (TextView) view.findViewById(R.id.walk_label);
        this.runLabel = (TextView) view.findViewById(R.id.run_label);
        this.stepsLabel = (TextView) view.findViewById(R.id.steps_label);
        this.totalSteps = (TextView) view.findViewById(R.id.total_steps);
        this.walkSteps = (TextView) view.findViewById(R.id.walk_steps);
        this.runSteps = (TextView) view.findViewById(R.id.run_steps);
        this.durationLabel = (TextView) view.findViewById(R.id.duration_label);
        this.totalDuration = (TextView) view.findViewById(R.id.total_duration);
        this.walkDuration = (TextView) view.findViewById(R.id.walk_duration);
        this.runDuration = (TextView) view.findViewById(R.id.run_duration);
        this.distanceLabel = (TextView) view.findViewById(R.id.distance_label);
        this.totalDistance = (TextView) view.findViewById(R.id.total_distance);
        this.walkDistance = (TextView) view.findViewById(R.id.walk_distance);
        this.runDistance = (TextView) view.findViewById(R.id.run_distance);
        this.caloriesLabel = (TextView) view.findViewById(R.id.calories_label);
        this.totalCalories = (TextView) view.findViewById(R.id.total_calories);
        this.walkCalories = (TextView) view.findViewById(R.id.walk_calories);
        this.runCalories = (TextView) view.findViewById(R.id.run_calories);
        this.speedLabel = (TextView) view.findViewById(R.id.speed_label);
        this.totalSpeed = (TextView) view.findViewById(R.id.total_speed);
        this.walkSpeed = (TextView) view.findViewById(R.id.walk_speed);
        this.runSpeed = (TextView) view.findViewById(R.id.run_speed);
        this.paceLabel = (TextView) view.findViewById(R.id.pace_label);
        this.totalPace = (TextView) view.findViewById(R.id.total_pace);
        this.walkPace = (TextView) view.findViewById(R.id.walk_pace);
        this.runPace = (TextView) view.findViewById(R.id.run_pace);

    }

    /**
     * Writes every cell of the card on each call and recomputes all totals from zero, so a
     * recycled holder keeps nothing from a previous summary. Distances are converted from meters,
     * speeds from meters per second, and pace from seconds per meter or from cadence in steps per
     * second.
     */
    public final void bind(StepSummary summary, DistanceUnit distanceUnit, SpeedUnit speedUnit, PaceUnit paceUnit) {

        FormatHelper formatHelper = FormatHelper.getInstance();
        header.setText(summary.describePeriod());

        // The column headings take the unit abbreviation from UnitConverter, for example "Distance
        // [km]" when kilometers are chosen.
        distanceLabel.setText(String.format("Distance [%s]", UnitConverter.getDistanceLabel(view.getContext(), distanceUnit, DisplayFormat.ABBREVIATION)));
        speedLabel.setText(String.format("Speed [%s]", UnitConverter.getSpeedLabel(view.getContext(), speedUnit, DisplayFormat.ABBREVIATION)));
        paceLabel.setText(String.format("Pace [%s]", UnitConverter.getPaceLabel(view.getContext(), paceUnit, DisplayFormat.ABBREVIATION)));
        // True only for miles and kilometers. It is passed to FormatHelper for both flooring and
        // formatting, so distances in these units can keep decimals that smaller units drop.
        boolean largeUnit = (distanceUnit == DistanceUnit.miles) || (distanceUnit == DistanceUnit.kilometers);
        // Running totals start at zero. If neither activity has steps, the duration, distance and
        // calories totals show zero.
        double totalDurationValue = 0;
        double totalDistanceValue = 0;
        int intTotalSteps = 0;
        int intTotalCalories = 0;
        int intTotalPace = 0;
        double d;
        int i;

        // A column with no steps is set INVISIBLE rather than GONE, so it still takes its space
        // and the other columns keep their place in the grid.
        if (summary.walkingSteps > 0) {

            walkLabel.setVisibility(View.VISIBLE);
            walkSteps.setVisibility(View.VISIBLE);
            walkDuration.setVisibility(View.VISIBLE);
            walkDistance.setVisibility(View.VISIBLE);
            walkCalories.setVisibility(View.VISIBLE);
            walkSpeed.setVisibility(View.VISIBLE);
            walkPace.setVisibility(View.VISIBLE);

            // %% prints a literal percent sign, so a walkingPercent of 60 reads "Walk 60%".
            String s = String.format("Walk %d%%", summary.walkingPercent());
            walkLabel.setText(s);
            s = formatHelper.formatInteger(summary.walkingSteps);
            walkSteps.setText(s);

            // Durations are floored before display and before adding to the total. For example,
            // 90.7 and 30.6 are shown as 90 and 30, and the total is 120 rather than 121.3, which
            // matches what the user sees.
            d = Math.floor(summary.walkingDuration);
            s = FormatHelper.formatHoursMinutesSeconds(d);
            walkDuration.setText(s);
            totalDurationValue += d;


            // The floored, converted distance goes into the total, not the raw meters. This keeps
            // the total distance equal to the sum of the two displayed distances.
            d = UnitConverter.convertDistance(summary.walkingDistance, DistanceUnit.meters, distanceUnit);
            d = FormatHelper.floorDecimals(d, largeUnit);
            s = formatHelper.formatNumber(d, largeUnit);
            walkDistance.setText(s);
            totalDistanceValue += d;

            // The cast truncates, so 45.9 calories is shown and summed as 45.
            i = (int) summary.walkingCalories;
            s = formatHelper.formatInteger(i);
            walkCalories.setText(s);
            intTotalCalories += i;

            // Per-activity speed is display only. It is never added up, because the total speed
            // comes from averageSpeed below.
            d = UnitConverter.convertSpeed(summary.walkingSpeed, SpeedUnit.metersPerSecond, speedUnit);
            s = formatHelper.formatOneDecimal(d);
            walkSpeed.setText(s);

            // In steps per minute the value comes from cadence and is rounded half up by adding
            // 0.5 before the cast. For example, 1.91 steps/s becomes 114.6/min, then 115.1, then
            // 115. Every other pace unit starts from seconds per meter and is shown in a minutes
            // format.
            if (paceUnit == PaceUnit.stepsPerMinute) {
                d = UnitConverter.convertPace(summary.walkingCadence, PaceUnit.stepsPerSecond, paceUnit);
                d += 0.5;
                i = (int) d;
                s = formatHelper.formatInteger(i);
            } else {
                d = UnitConverter.convertPace(summary.walkingPace, PaceUnit.secondsPerMeter, paceUnit);
                s = formatHelper.formatMinutesAsDate(d);
            }
            walkPace.setText(s);

        } else {
            // Hides the whole walking column, heading included. The values from an earlier bind
            // stay in the hidden views but are not shown.
            walkLabel.setVisibility(View.INVISIBLE);
            walkSteps.setVisibility(View.INVISIBLE);
            walkDuration.setVisibility(View.INVISIBLE);
            walkDistance.setVisibility(View.INVISIBLE);
            walkCalories.setVisibility(View.INVISIBLE);
            walkSpeed.setVisibility(View.INVISIBLE);
            walkPace.setVisibility(View.INVISIBLE);

        }


        // Same steps as the walking column, using the running fields. The running values are added
        // into the same totals.
        if (summary.runningSteps > 0) {

            runLabel.setVisibility(View.VISIBLE);
            runSteps.setVisibility(View.VISIBLE);
            runDuration.setVisibility(View.VISIBLE);
            runDistance.setVisibility(View.VISIBLE);
            runCalories.setVisibility(View.VISIBLE);
            runSpeed.setVisibility(View.VISIBLE);
            runPace.setVisibility(View.VISIBLE);

            String s = String.format("Run %d%%", summary.runningPercent());
            runLabel.setText(s);

            s = formatHelper.formatInteger(summary.runningSteps);
            runSteps.setText(s);

            d = Math.floor(summary.runningDuration);
            s = FormatHelper.formatHoursMinutesSeconds(d);
            runDuration.setText(s);
            totalDurationValue += d;

            d = UnitConverter.convertDistance(summary.runningDistance, DistanceUnit.meters, distanceUnit);
            d = FormatHelper.floorDecimals(d, largeUnit);
            s = formatHelper.formatNumber(d, largeUnit);
            runDistance.setText(s);
            totalDistanceValue += d;

            i = (int) summary.runningCalories;
            s = formatHelper.formatInteger(i);
            runCalories.setText(s);
            intTotalCalories += i;

            d = UnitConverter.convertSpeed(summary.runningSpeed, SpeedUnit.metersPerSecond, speedUnit);
            s = formatHelper.formatOneDecimal(d);
            runSpeed.setText(s);

            if (paceUnit == PaceUnit.stepsPerMinute) {
                d = UnitConverter.convertPace(summary.runningCadence, PaceUnit.stepsPerSecond, paceUnit);
                d += 0.5;
                i = (int) d;
                s = formatHelper.formatInteger(i);
            } else {
                d = UnitConverter.convertPace(summary.runningPace, PaceUnit.secondsPerMeter, paceUnit);
                s = formatHelper.formatMinutesAsDate(d);
            }
            runPace.setText(s);

        } else {

            runLabel.setVisibility(View.INVISIBLE);
            runSteps.setVisibility(View.INVISIBLE);
            runDuration.setVisibility(View.INVISIBLE);
            runDistance.setVisibility(View.INVISIBLE);
            runCalories.setVisibility(View.INVISIBLE);
            runSpeed.setVisibility(View.INVISIBLE);
            runPace.setVisibility(View.INVISIBLE);

        }

        // totals
        intTotalSteps = summary.walkingSteps + summary.runningSteps;
        // Total steps add both activities directly, even when one column is hidden, because a
        // hidden column has zero steps.
        String s = formatHelper.formatInteger(intTotalSteps);
        totalSteps.setText(s);

        // The sum of the floored per-activity durations. It needs no further flooring.
        s = FormatHelper.formatHoursMinutesSeconds(totalDurationValue);
        totalDuration.setText(s);

        // Not floored again. It is already the sum of values that were floored one by one.
        s = formatHelper.formatNumber(totalDistanceValue, largeUnit);
        totalDistance.setText(s);

        s = formatHelper.formatInteger(intTotalCalories);
        totalCalories.setText(s);


        // The total speed comes from the summary's average and not from the two displayed column
        // speeds, which would need weighting to combine.
        double average = summary.averageSpeed();
        average = UnitConverter.convertSpeed(average, SpeedUnit.metersPerSecond, speedUnit);
        s = formatHelper.formatOneDecimal(average);
        totalSpeed.setText(s);

        // Uses the same half-up rounding as the per-activity cadence, so the total pace matches
        // the columns' integer style.
        if (paceUnit == PaceUnit.stepsPerMinute) {
            average = summary.averageCadence();
            average = UnitConverter.convertPace(average, PaceUnit.stepsPerSecond, paceUnit);
            average += 0.5;
            intTotalPace = (int) average;
            s = formatHelper.formatInteger(intTotalPace);
        } else {
            average = summary.averagePace();
            average = UnitConverter.convertPace(average, PaceUnit.secondsPerMeter, paceUnit);
            s = formatHelper.formatMinutesAsDate(average);
        }
        totalPace.setText(s);
    }
}
