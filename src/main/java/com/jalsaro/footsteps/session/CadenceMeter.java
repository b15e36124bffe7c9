package com.jalsaro.footsteps.session;

/** Return a step cadence, in an appropriate unit */
public class CadenceMeter extends MovingAverage {
    
    /**
     * Return the averaged cadence in the given unit.
     *
     * @param unit unit the cadence should be converted to
     * @return cadence in a given PaceUnit
     */
    public final double getCadence(UnitConverter.PaceUnit unit) {
        
        // This check runs only when assertions are enabled. Only the steps units convert from
        // steps per second; any pace unit would get factor 0.
        assert(unit == UnitConverter.PaceUnit.stepsPerSecond || unit == UnitConverter.PaceUnit.stepsPerMinute);
        
        // Return value
        double retVal = 0;
        
        // Cadence is normally delivered in steps per second
        retVal = UnitConverter.convertPace(getAverage(), UnitConverter.PaceUnit.stepsPerSecond,
                                           unit);
        
        // Small values are essentially zero.
        if (retVal < 1e-5) {
            // Removes the 1e-9 that convertPace adds to every result, so a zero cadence returns
            // exactly 0. Negative values also become 0.
            retVal = 0;
        }
        
        return retVal;
    }
}
