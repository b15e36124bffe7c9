/*
 * Checks the calculation rules that run without the app: calorie estimates by activity and speed
 * band, unit conversions and default display units, the folding of samples into a StepSummary, and
 * the mapping of stored integer activity codes back to ActivityType. The helpers build inputs in
 * the units the code under test takes: mph gives metres per second, and sample derives a Sample's
 * end time from its start and duration.
 */
package com.jalsaro.footsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.converters.ActivityTypeConverter;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.CalorieCalculator;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.footsteps.session.UnitConverter.DistanceUnit;
import com.jalsaro.footsteps.session.UnitConverter.MassUnit;
import com.jalsaro.footsteps.session.UnitConverter.PaceUnit;
import com.jalsaro.footsteps.session.UnitConverter.SpeedUnit;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The rules under the counter and the history: calories, units, summaries, stored codes. */
public class RulesTest {
    /**
     * caloriesBurned takes metres per second, so speeds written in mph go through the converter;
     * mph(3.25) is about 1.453 m/s.
     */
    private static double mph(double milesPerHour) {
        return UnitConverter.convertSpeed(milesPerHour, SpeedUnit.milesPerHour, SpeedUnit.metersPerSecond);
    }

    @Test
    public void caloriesFollowTheWalkingAndRunningBands() {
        CalorieCalculator calculator = new CalorieCalculator();
        // The calculator reads the weight from this field when it is called. Expected values use
        // MET × 3.5 × kg / 200 per minute, scaled by seconds / 60: 3.395 × 3.5 × 68 / 200 ≈ 4.040
        // for the 60 s walk.
        calculator.bodyWeightKg = 68;
        // Walking at 3.25 mph lies half way up the 3-3.5 mph band: MET 3.395 for one minute.
        assertEquals(3.395 * 3.5 * 68 / 200, calculator.caloriesBurned(ActivityType.walking, mph(3.25), 60), 1e-3);
        // Running at the same speed uses the running bands: MET 7.63 * 3.25 / 5.
        assertEquals(7.63 * 3.25 / 5 * 3.5 * 68 / 200, calculator.caloriesBurned(ActivityType.running, mph(3.25), 60), 1e-3);
        // Above the top walking band the top MET applies; the time is in seconds.
        assertEquals(7.63 * 3.5 * 68 / 200 / 2, calculator.caloriesBurned(ActivityType.walking, mph(6), 30), 1e-3);
    }

    @Test
    public void unitsConvertAndChimeInTheDefaultUnit() {
        assertEquals(1.0, UnitConverter.convertDistance(1609.344, DistanceUnit.meters, DistanceUnit.miles), 1e-6);
        assertEquals(0.8, UnitConverter.convertDistance(80, DistanceUnit.centimeters, DistanceUnit.meters), 1e-6);
        // 0.3 s per metre is 300 s per kilometre, which is 5 minutes per kilometre.
        assertEquals(5.0, UnitConverter.convertPace(0.3, PaceUnit.secondsPerMeter, PaceUnit.minutesPerKilometer), 1e-3);
        assertEquals(120.0, UnitConverter.convertPace(2, PaceUnit.stepsPerSecond, PaceUnit.stepsPerMinute), 1e-6);
        assertEquals(149.914, UnitConverter.convertWeight(68, MassUnit.kilograms, MassUnit.pounds), 1e-3);
        // The default unit keeps the measuring system of the unit given: meters give kilometers,
        // feet give miles, and nautical miles stay as they are.
        assertSame(DistanceUnit.kilometers, UnitConverter.defaultDistanceUnit(DistanceUnit.meters));
        assertSame(DistanceUnit.miles, UnitConverter.defaultDistanceUnit(DistanceUnit.feet));
        assertSame(DistanceUnit.nauticalMiles, UnitConverter.defaultDistanceUnit(DistanceUnit.nauticalMiles));
    }

    /**
     * The end is start plus seconds × 1000 ms, cast to long so any fraction of a millisecond is
     * dropped; the time zone is always UTC.
     */
    private static Sample sample(ActivityType type, long start, int steps, double seconds, double metres, double calories) {
        return new Sample(null, null, type, new Date(start), new Date(start + (long) (seconds * 1000)), false, steps,
                seconds, metres, calories, "UTC", null);
    }

    @Test
    public void summaryAddsByActivityAndWeighsSpeedBySteps() {
        // The samples are out of time order, so start and end must come from the earliest start
        // and the latest end, not from list position. Walking speed is weighted by steps: 15 m /
        // 10 s = 1.5 and 20 m / 20 s = 1.0, with 20 steps each, give 1.25. The running sample
        // gives 10 m / 5 s = 2.0 and ends at 40 s + 5 s = 45 000 ms.
        StepSummary summary = StepSummary.summarize(Arrays.asList(
                sample(ActivityType.walking, 20_000, 20, 10, 15, 1.0),
                sample(ActivityType.walking, 0, 20, 20, 20, 1.5),
                sample(ActivityType.running, 40_000, 10, 5, 10, 2.0)));
        assertEquals(40, summary.walkingSteps);
        assertEquals(10, summary.runningSteps);
        assertEquals(30, summary.walkingDuration, 1e-9);
        assertEquals(35, summary.walkingDistance, 1e-9);
        assertEquals(2.5, summary.walkingCalories, 1e-9);
        assertEquals((1.5 * 20 + 1.0 * 20) / 40, summary.walkingSpeed, 1e-9);
        assertEquals(2.0, summary.runningSpeed, 1e-9);
        assertEquals(new Date(0), summary.startDate);
        assertEquals(new Date(45_000), summary.endDate);
    }

    @Test
    public void storedActivityCodesMapBackOrFail() {
        // A stored null maps to null rather than failing; an unknown code such as 7 must throw,
        // and any RuntimeException passes.
        assertNull(ActivityTypeConverter.convertToActivityType(null));
        assertSame(ActivityType.running, ActivityTypeConverter.convertToActivityType(1));
        assertSame(ActivityType.noActivity, ActivityTypeConverter.convertToActivityType(-2));
        try {
            ActivityTypeConverter.convertToActivityType(7);
            fail("an unknown code must not map");
        } catch (RuntimeException expected) {
        }
    }
}
