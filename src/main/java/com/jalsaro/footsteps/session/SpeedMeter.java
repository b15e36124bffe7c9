package com.jalsaro.footsteps.session;

/** Class representing a speed meter */
public final class SpeedMeter extends MovingAverage {
    
    /**
     * Return a speed in an appropriate unit.
     *
     * @param unit unit the speed should be converted to
     * @return the speed in the given unit
     */
    public final double getSpeed(UnitConverter.SpeedUnit unit) {
        
        // Return value
        double retVal = 0;
        
        // Speed is normally delivered in meters per second
        retVal = UnitConverter.convertSpeed(getAverage(), UnitConverter.SpeedUnit.metersPerSecond, unit);
        
        // Small values are essentially zero.
        if (retVal < 1e-5) {
            // Removes the 1e-9 that convertSpeed adds to every result, so a zero speed returns
            // exactly 0. Negative speeds also become 0.
            retVal = 0;
        }
        
        return retVal;
    }
}
