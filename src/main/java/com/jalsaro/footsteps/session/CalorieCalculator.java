package com.jalsaro.footsteps.session;

import com.jalsaro.footsteps.model.ActivityType;

/**
 * Calculates the energy expended during walking and running, based on the speed
 * at which the user is walking or running. Requires knowledge of the user's weight in
 *  kilograms.
 */
public final class CalorieCalculator {
    
    // Speed band for calculating calories burned
    private final class SpeedBand {
        
        // Upper bound of speed band
        double upperBound;
        
        // Lower bound of speed band
        double lowerBound;
        
        // Metabolic Equivalency of Task (MET) value for speed band
        double met;
        
        // Constructor
        SpeedBand(double met, double lowerBound, double upperBound) {
            // Arguments come in the order MET, lower, upper, which differs from the field
            // declaration order. The tables below rely on this order.
            this.met = met;
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
        }
    }
    
    // 2d array of speed bands, first index is the activity type's index
    private SpeedBand[][] speedBands;
    
    // Number of bands for a walking speed
    private final int walkingBandCount;
    
    // Number of bands for a running speed
    private final int runningBandCount;
    
    // Number of entries in each row of the table
    private final int tableSize;
    
    // Speed buffer, cleared by reset()
    public double[] speedBuffer;
    
    // Most recent weight in kilograms
    public double bodyWeightKg;
    
    // Constructor
    public CalorieCalculator() {
        
        // Number of bands for walking speed
        walkingBandCount = 7;
        
        // Number of bands for running speed
        runningBandCount = 11;
        
        // Number of entries in a table
        tableSize = runningBandCount;
        
        // Initialize speed band 2D array
        speedBands = new SpeedBand[2][tableSize];
        
        // Buffer of two speed values
        speedBuffer = new double[2];
        
        // Default weight in kilograms
        bodyWeightKg = 68;
        
        // Speed bands for walking speeds
        speedBands[ActivityType.walking.value][0] = new SpeedBand(2.37, 0, 2);
        // Walking bounds are in mph and follow on with no gaps: each lowerBound equals the
        // previous upperBound. The row uses 7 entries, matching walkingBandCount. Its unused slots
        // stay null.
        speedBands[ActivityType.walking.value][1] = new SpeedBand(2.87, 2, 2.5);
        speedBands[ActivityType.walking.value][2] = new SpeedBand(3.15, 2.5, 3);
        speedBands[ActivityType.walking.value][3] = new SpeedBand(3.64, 3, 3.5);
        speedBands[ActivityType.walking.value][4] = new SpeedBand(4.76, 3.5, 4);
        speedBands[ActivityType.walking.value][5] = new SpeedBand(6.0, 4, 4.5);
        speedBands[ActivityType.walking.value][6] = new SpeedBand(7.63, 4.5, 5);
        
        // Speed bands for running speeds
        speedBands[ActivityType.running.value][0] = new SpeedBand(7.63, 0, 5);
        // The running row fills all 11 slots, which equals tableSize. Band 0 covers 0–5 mph, and
        // its MET of 7.63 equals the MET of the top walking band.
        speedBands[ActivityType.running.value][1] = new SpeedBand(8.54, 5, 5.2);
        speedBands[ActivityType.running.value][2] = new SpeedBand(9.52, 5.2, 6.0);
        speedBands[ActivityType.running.value][3] = new SpeedBand(10.5, 6, 6.7);
        speedBands[ActivityType.running.value][4] = new SpeedBand(10.92, 6.7, 7.0);
        speedBands[ActivityType.running.value][5] = new SpeedBand(11.93, 7.0, 7.5);
        speedBands[ActivityType.running.value][6] = new SpeedBand(12.88, 7.5, 8.0);
        speedBands[ActivityType.running.value][7] = new SpeedBand(13.40, 8.0, 8.6);
        speedBands[ActivityType.running.value][8] = new SpeedBand(14.28, 8.6, 9);
        speedBands[ActivityType.running.value][9] = new SpeedBand(15.30, 9.0, 10);
        speedBands[ActivityType.running.value][10] = new SpeedBand(17.15, 10, 10.9);
        
        // Zeroes speedBuffer, so a new calculator starts with the same state as one that has just
        // been reset.
        reset();
    }
    
    /**
     * Return the active calories burned during a walking or running session
     *
     * @param type activity type, used to distinguish between walking and running
     * @param speed current speed in meters per second
     * @param duration time duration of the interval
     * @return a double representing the active energy burned over the duration in kilocalories
     */
    public final double caloriesBurned(ActivityType type, double speed, double duration) {
        
        // Return value
        double rate = 0.0f;
        
        // Calculate calories burned from rate per min and duration in minutes
        double time = duration / 60.0f;
        
        // Calculate number of bands based on ActivityType
        int bandCount = (type == ActivityType.walking) ? walkingBandCount : runningBandCount;
        
        // Convert speed from m/s to mph
        speed = UnitConverter.convertSpeed(speed, UnitConverter.SpeedUnit.metersPerSecond,
                                           UnitConverter.SpeedUnit.milesPerHour);
        
        // Speed is in mph here. convertSpeed adds 1e-9, so a speed of 0 m/s becomes 1e-9 mph and
        // lands in band 0 instead of this branch. Since band 0 starts at 0, this branch only
        // catches negative speeds.
        if (speed < speedBands[type.value][0].lowerBound ) {
            
            // Speed is below lowest speed band, use lowest MET value
            rate = speedBands[type.value][0].met;
        }
        else if (speed > speedBands[type.value][bandCount - 1].upperBound) {
            
            // Speed is above highest speed band, use highest MET value
            rate = speedBands[type.value][bandCount - 1].met;
        }
        else {
            // Interpolate a MET value from the correct speed band
            // Linearly map speed from one speed band to corresponding MET band
            for (int i = 0; i < bandCount; ++i) {
                // Bands are half-open [lower, upper). A speed exactly equal to the top upperBound
                // matches no band and falls through to rate 1.0. MET rises linearly from the
                // previous band's MET toward this band's MET. Example: walking at 3.25 mph falls
                // in band 3 (3–3.5, MET 3.64). metLow is 3.15, so rate = 3.15 + 0.49 × 0.5 =
                // 3.395. Then 3.395 × 3.5 × 68 / 200 ≈ 4.04 kcal per minute. time is duration /
                // 60, so duration is in seconds.
                if (speed >= speedBands[type.value][i].lowerBound &&
                    speed < speedBands[type.value][i].upperBound)
                {
                    // Use the MET value of the previous speed band as the low end
                    double metLow = (i > 0) ? speedBands[type.value][i - 1].met : 0.0;
                    
                    // Interpolate a MET value from the lowest & highest MET for the speed band
                    rate = metLow + (speedBands[type.value][i].met - metLow) *
                    (speed - speedBands[type.value][i].lowerBound) /
                    (speedBands[type.value][i].upperBound - speedBands[type.value][i].lowerBound);
                    
                    // Return value
                    return rate * 3.5 * bodyWeightKg / 200.0 * time;
                }
            }
            
            // No matching band: use rate of 1
            rate = 1.0;
        }
        
        // Return value
        return rate * 3.5 * bodyWeightKg / 200.0 * time;
    }
    
    // Reset speed buffer
    public final void reset() {
        
        // The bound of 2 must match the length of speedBuffer set in the constructor.
        for (int i = 0; i < 2; ++i) {
            speedBuffer[i] = 0;
        }
    }
}
