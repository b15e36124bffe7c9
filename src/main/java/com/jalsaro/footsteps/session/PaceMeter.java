package com.jalsaro.footsteps.session;

/** Return a pace, in an appropriate unit */
public class PaceMeter extends MovingAverage {
    
    /**
     * Return the averaged pace in the given unit.
     *
     * @param unit unit the pace should be converted to
     * @return pace in the given PaceUnit
     */
    public final double getPace(UnitConverter.PaceUnit unit) {
        
        // This check runs only when assertions are enabled. The three allowed units are the ones
        // the seconds-per-meter row converts to. A steps unit would get factor 0.
        assert(unit == UnitConverter.PaceUnit.minutesPerKilometer ||
               unit == UnitConverter.PaceUnit.minutesPerMile ||
               unit == UnitConverter.PaceUnit.secondsPerMeter);
        
        // Return value
        double retVal = 0;
        
        // Pace is normally delivered in seconds per meter
        retVal = UnitConverter.convertPace(getAverage(), UnitConverter.PaceUnit.secondsPerMeter,
                                           unit);
        
        // Small values are essentially zero.
        if (retVal < 1e-5) {
            // convertPace adds 1e-9, so an average of zero would otherwise come back slightly
            // positive. This also clamps negative results to 0.
            retVal = 0;
        }
        
        return retVal;
    }
}
