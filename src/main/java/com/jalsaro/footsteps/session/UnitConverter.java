package com.jalsaro.footsteps.session;

import android.content.Context;

import com.jalsaro.footsteps.free.R;

/** Utility class to handle unit conversions in a single location */
public final class UnitConverter {
    
    /**
     * Constants representing speed units. velocityUnitSize is the number of
     * speed unit constants.
     */
    public enum SpeedUnit {
        /**
         * Each ordinal indexes both the rows and columns of speedFactors and the columns of
         * speedLabels, so the order must match them. velocityUnitSize has no row or column;
         * passing it throws ArrayIndexOutOfBoundsException.
         */
        metersPerSecond,
        kilometersPerHour,
        milesPerHour,
        knots,
        velocityUnitSize
    }
    
    /**
     * Each ordinal indexes distanceFactors and distanceLabels, so the order must match their 7
     * columns. Passing distanceUnitSize throws ArrayIndexOutOfBoundsException.
     */
    public enum DistanceUnit {
        centimeters,
        meters,
        kilometers,
        inches,
        feet,
        miles,
        nauticalMiles,
        distanceUnitSize
    }
    
    /**
     * Constants representing pace and cadence units. paceUnitSize is the number
     * of pace unit constants.
     */
    public enum PaceUnit {
        /**
         * Each ordinal indexes paceFactors and paceLabels, so the order must match their 5
         * columns. Passing paceUnitSize throws ArrayIndexOutOfBoundsException.
         */
        stepsPerMinute,
        stepsPerSecond,
        secondsPerMeter,
        minutesPerKilometer,
        minutesPerMile,
        paceUnitSize
    }
    
    /**
     * Constants representing weight units. weightUnitSize is the number of
     * weight unit constants.
     */
    public enum MassUnit {
        /**
         * Each ordinal indexes weightFactors and weightLabels. Passing weightUnitSize throws
         * ArrayIndexOutOfBoundsException.
         */
        kilograms,
        pounds,
        weightUnitSize
    }
    
    /** Display format constants */
    public final static class DisplayFormat {
    
        /**
         * Values start at 1; each one is a row of the label tables: "km", "kilometers (km)",
         * "kilometers", and (for distances only) "kilometer". FIVE has no row.
         */
        public final static int ABBREVIATION = 1;
        public final static int NAME_AND_ABBREVIATION = 2;
        public final static int PLURAL = 3;
        public final static int SINGULAR = 4;
        public final static int FIVE = 5;
        
        @SuppressWarnings("unused")
        private final static int[] VALUES =
                {ABBREVIATION, NAME_AND_ABBREVIATION, PLURAL, SINGULAR, FIVE};
    }
    
    /** Speed labels for speed conversions */
    private static int[][] speedLabels =
    {
        {
            R.string.m_s,
            R.string.km_h,
            R.string.mph,
            R.string.knots
        },
        {
            R.string.meters_per_second_m_s,
            R.string.kilometers_per_hour_km_h,
            R.string.miles_per_hour_mph,
            R.string.knots_knots
        },
        {
            R.string.meters_per_second,
            R.string.kilometers_per_hour,
            R.string.miles_per_hour,
            R.string.knots
        }
    };
    
    /** Pace labels for pace conversions */
    private static int[][] paceLabels =
    {
        {
            R.string.steps_min,
            R.string.steps_sec,
            R.string.sec_m,
            R.string.min_km,
            R.string.min_mile
        },
        {
            R.string.steps_per_minute_steps_min,
            R.string.steps_per_second_steps_sec,
            R.string.seconds_per_meter_sec_m,
            R.string.minutes_per_kilometer_min_km,
            R.string.minutes_per_mile_min_mile
        },
        {
            R.string.steps_per_minute,
            R.string.steps_per_second,
            R.string.seconds_per_meter,
            R.string.minutes_per_kilometer,
            R.string.minutes_per_mile
        }
    };
    
    /** Distance labels for distance conversions */
    private static int[][] distanceLabels =
    {
        {
            R.string.cm,
            R.string.m,
            R.string.km,
            R.string.in,
            R.string.ft,
            R.string.mi,
            R.string.nmi
        },
        {
            R.string.centimeters_cm,
            R.string.meters_m,
            R.string.kilometers_km,
            R.string.inches_in,
            R.string.feet_ft,
            R.string.miles_mi,
            R.string.nautical_miles_nmi
        },
        {
            R.string.centimeters,
            R.string.meters,
            R.string.kilometers,
            R.string.inches,
            R.string.feet,
            R.string.miles,
            R.string.nautical_miles
        },
        {
            R.string.centimeter,
            R.string.meter,
            R.string.kilometer,
            R.string.inch,
            R.string.foot,
            R.string.mile,
            R.string.nautical_mile
        }
    };
    
    /** Weight labels for weight conversions */
    private static int[][] weightLabels =
    {
        {
            R.string.kg,
            R.string.lb
        },
        {
            R.string.kilograms_kg,
            R.string.pounds_lb
        },
        {
            R.string.kilograms,
            R.string.pounds
        }
    };
    
    /** Second labels for seconds conversions */
    private static int[][] secondLabels =
    {
        {
            R.string.sec
        },
        {
            R.string.seconds_sec
        },
        {
            R.string.seconds
        }
    };
    
    /**
     * Multiply speed by an array element to convert it to the correct units.
     * <p>
     * Source units appear vertically and destination units appear horizontally in
     * conversion array's	rows.  For example, speedFactors[metersPerSecond][knots] =
     * 1.944 [knots per meters per second].
     */
    private static double[][] speedFactors =
    {   //         m/s          km/h           mph            knots
        /* m/s */ { 1.0,           3.6,          2.23693629,    1.94384449     },
        /* km/h*/ { 0.277777778,   1.0,          0.621371192,   0.539956803    },
        /* mph */ { 0.447040,	   1.609344,	 1.0,			0.868976242	   },
        /* knot*/ { 0.514444444,   1.852,		 1.15077945,	1.0 		   }
    };
    
    /**
     * Stores conversion factors to convert paces between SI units and units of
     * user's choice.
     *
     * Source units appear vertically and destination units appear horizontally in
     * conversion array's	rows.  For example, paceFactors[secondsPerMeter][minutesPerMile] =
     * factor to convert seconds per meter to minutes per mile.
     */
    private static double[][] paceFactors =
    {   //          steps/min   steps/sec	   sec/m        min/km	     min/mile
        /* steps/min	*/   { 1.0,        0.0166667,    0.0,     0.0,       0.0      },
        /* steps/sec	*/   { 60.0,       1.0,          0.0,     0.0,       0.0      },
        /* sec/m		*/   { 0.0,        0.0,          1.0,     16.6667,   26.8224  },
        /* min/km		*/   { 0.0,        0.0,          0.06,    1.0,       1.60934  },
        /* min/mile		*/   { 0.0,        0.0,          0.0372823,    0.621371,  1.0 }
    };
    
    /**
     * Stores conversion factors to convert distances between SI units
     * and units of user's choice.
     * <p>
     * Source units appear vertically and destination units appear horizontally in
     * conversion array's	rows.  For example, distanceFactors[meters][miles] = 0.000621371 [miles per meter]
     */
    private static double[][] distanceFactors =
    {   //  cm           m             km            in            ft            mi            nmi
        {   1.0,        0.01,         0.00001,      0.393700787,  0.032808399,  0.00000621371192,  0.00000539956803  },  /* cm  */
        {   100.0,      1.0,          0.001,        39.3700787,   3.2808399,    0.000621371192,	   0.000539956803    },  /* m   */
        {   100000.0,   1000.0,       1.0,          39370.0787,   3280.8399,    0.621371192,		   0.539956803       },  /* km  */
        {   2.54,       0.0254,       0.0000254,    1.0,          0.0833333333, 0.0000157828283,    0.0000137149028   },  /* in  */
        {   30.48,      0.3048,       0.0003048,    12.0,         1.0,          0.000189393939,     0.000164578834    },  /* ft  */
        {   160934.4,   1609.344,     1.609344,     63360.0,      5280.0,       1.0,			   0.868976242       },  /* mi  */
        {   185200.0,   1852.0,		  1.852,		72913.3858,   6076.11549,   1.15077945,		   1.0				 }   /* nmi */
    };
    
    /**
     * Stores conversion factors to convert weight between SI units and units of
     * user's choice.
     * <p>
     * Source units appear vertically and destination units appear horizontally in
     * conversion array's	rows.  For example, weightFactors[kilograms][pounds] = 2.20462262 [pounds per kilogram]
     */
    private static double[][] weightFactors =
    {   //  kg           lb
        {   1.0,        2.20462262   },  /* kg */
        {   0.45359237, 1.0          },  /* lb */
    };
    
    // Epsilon added to double values after conversion
    private static final double epsilon = 1e-9;
    
    /**
     * Convert from one pace unit to another.  paceFactors array lists
     * is organized as conversion from source to destination.
     *
     * @param source			value to be converted
     * @param sourceUnit		source unit
     * @param destinationUnit	destination unit
     * @return destination value
     */
    public static double convertPace(double source, PaceUnit sourceUnit, PaceUnit destinationUnit) {
        
        // Return value
        double retVal = 0;
        
        // Factors between steps units and pace units are 0, so converting across those groups
        // returns only epsilon. Example: 0.3 sec/m × 16.6667 ≈ 5.0 min/km, and 2 steps/sec × 60 =
        // 120 steps/min. Both results also carry the added 1e-9.
        retVal = source * paceFactors[sourceUnit.ordinal()][destinationUnit.ordinal()];
        
        // Add epsilon value
        retVal += epsilon;
        
        // Return value
        return retVal;
    }
    
    /**
     * Convert from one speed unit to another.  speedFactors array lists
     * is organized as conversion from source to destination.
     *
     * @param source value to be converted
     * @param sourceUnit source unit
     * @param destinationUnit destination unit
     * @return destination value
     */
    public static double convertSpeed(double source, SpeedUnit sourceUnit, SpeedUnit destinationUnit) {
        
        // Return value
        double retVal = 0;
        
        // Example: 1 m/s gives 2.23693629 mph plus 1e-9. Because of the epsilon, a zero input
        // never returns exactly 0, so callers compare against a threshold.
        retVal = source * speedFactors[sourceUnit.ordinal()][destinationUnit.ordinal()];
        
        // Add epsilon value
        retVal += epsilon;
        
        // Return value
        return retVal;
    }
    
    /**
     * Convert from one distance unit to another.  distanceFactors array lists
     * is organized as conversion from source to destination.
     *
     * @param source value to be converted
     * @param sourceUnit source unit
     * @param destinationUnit destination unit
     * @return destination value
     */
    public static double convertDistance(double source, DistanceUnit sourceUnit, DistanceUnit destinationUnit) {
        
        // Return value
        double retVal = 0;
        
        // Example: 1609.344 m × 0.000621371192 ≈ 1.0 mi. Every result, including one for a zero
        // input, includes the extra 1e-9.
        retVal = source * distanceFactors[sourceUnit.ordinal()][destinationUnit.ordinal()];
        
        // Add epsilon value
        retVal += epsilon;
        
        // Return value
        return retVal;
    }
    
    /**
     * Return the default distance unit when converting a distance.
     *
     * @param distanceUnit distance units being converted
     * @return default distance unit
     */
    public static DistanceUnit defaultDistanceUnit(DistanceUnit distanceUnit) {
        
        // Return value for function
        DistanceUnit defaultDistanceUnit = DistanceUnit.miles;
        
        // Metric units map to kilometers and nautical miles stay nautical miles. Inches, feet,
        // miles and distanceUnitSize all fall to miles. Switching on a null enum throws
        // NullPointerException.
        switch (distanceUnit) {
            case kilometers:
            case meters:
            case centimeters:
                defaultDistanceUnit = DistanceUnit.kilometers;
                break;
            case nauticalMiles:
                defaultDistanceUnit = DistanceUnit.nauticalMiles;
                break;
            default:
                defaultDistanceUnit = DistanceUnit.miles;
        }
        
        return defaultDistanceUnit;
    }
    
    /**
     * Convert from one mass unit to another.  weightFactors array lists
     * is organized as conversion from source to destination.
     *
     * @param source value to be converted
     * @param sourceUnit source unit
     * @param destinationUnit destination unit
     * @return destination value
     */
    public static double convertWeight(double source, MassUnit sourceUnit, MassUnit destinationUnit) {
        
        // Return value
        double retVal = 0;
        
        // Example: 68 kg × 2.20462262 ≈ 149.91 lb, plus 1e-9.
        retVal = source * weightFactors[sourceUnit.ordinal()][destinationUnit.ordinal()];
        
        // Add epsilon value
        retVal += epsilon;
        
        // Return value
        return retVal;
    }
    
    /**
     * Return a string representing the units of measurement for a speed/velocity.
     *
     * @param context context used to load the string
     * @param unit speed unit
     * @param format 1-based label format, selecting a row of the label table
     * @return string representing speed units
     */
    public static String getSpeedLabel(Context context, SpeedUnit unit, int format) {
        // format is 1-based: 1 to 3 are valid, and 0 or 4 throws ArrayIndexOutOfBoundsException.
        return context.getString(speedLabels[format - 1][unit.ordinal()]);
    }
    
    /**
     * Return a string representing the units of measurement for a pace.
     *
     * @param context context used to load the string
     * @param unit pace unit
     * @param format 1-based label format, selecting a row of the label table
     * @return string representing pace units
     */
    public static String getPaceLabel(Context context, PaceUnit unit, int format) {
        
        // paceLabels has 3 rows, so format must be 1 to 3.
        return context.getString(paceLabels[format - 1][unit.ordinal()]);
    }
    
    /**
     * Return a string representing the units of measurement for a distance.
     *
     * @param context context used to load the string
     * @param unit distance unit
     * @param format 1-based label format, selecting a row of the label table
     * @return string representing distance units
     */
    public static String getDistanceLabel(Context context, DistanceUnit unit, int format) {
        
        // distanceLabels has 4 rows, so format can be 1 to 4. Row 4 holds the singular names.
        return context.getString(distanceLabels[format - 1][unit.ordinal()]);
    }
    
    /**
     * Return a string representing the units of measurement for weight.
     *
     * @param context context used to load the string
     * @param unit mass unit
     * @param format 1-based label format, selecting a row of the label table
     * @return string representing weight units
     */
    public static String getWeightLabel(Context context, MassUnit unit, int format) {
        
        // weightLabels has 3 rows, so format must be 1 to 3.
        return context.getString(weightLabels[format - 1][unit.ordinal()]);
    }
}
