package com.jalsaro.footsteps;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.jalsaro.footsteps.free.R;

import java.io.File;

/** Color definitions, content Uris, preference file helpers and constant groups */
public final class ChartColors {
    
    // Chart colors
    public final static int colorGreen = Color.rgb(23, 180, 65);
    /**
     * All chart colors are fully opaque, because Color.rgb sets alpha to 255.
     */
    public final static int colorRed = Color.rgb(205, 23, 23);
    public final static int colorYellow = Color.rgb(238, 174, 49);
    public final static int colorGray = Color.rgb(128, 128, 128);
    public final static int colorMaroon = Color.rgb(128, 0, 0);
    public final static int colorBlue = Color.rgb(29, 134, 208);
    
    /** Value type constants */
    public final static class ValueType {
        
        /**
         * Values start at 1, not 0, so subtract one before using a value as an array index. VALUES
         * below must list every constant in this class.
         */
        public final static int ACTIVE_ENERGY_BURNED = 4;
        public final static int AVERAGE_RATE = 5;
        public final static int CADENCE = 6;
        public final static int DISTANCE = 3;
        public final static int DURATION = 2;
        public final static int STEP_COUNT = 1;
        
        private final static int[] VALUES =
        {
            STEP_COUNT, DURATION, DISTANCE, ACTIVE_ENERGY_BURNED, AVERAGE_RATE, CADENCE
        };
        
        public final static int[] getValues() {
            // Returns a fresh copy on each call, so a caller that changes the array cannot change
            // VALUES.
            return VALUES.clone();
        }
    }
    
    /** Stage id constants */
    public final static class StageIds {
        public final static int ONE = 1;
        public final static int TWO = 2;
        public final static int THREE = 3;
        public final static int FOUR = 4;
        
        @SuppressWarnings("unused")
        private final static int[] VALUES = {ONE, TWO, THREE, FOUR};
    }
    
    /** Content Uri to use when sharing database file */
    public final static Uri uriDbFile =
    Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/dbfile");
    
    /** Content Uri to use when sharing preference file */
    public final static Uri uriSettings =
    Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/settings");
    
    /**
     * Returns preference file when given a preference file name
     *
     * @param context context used to locate the data directory
     * @param name string representing preference file name
     * @return File for shared preferences
     */
    public final static File getPrefsFile(Context context, String name) {
        // Resolves to <data dir>/shared_prefs/<name>.xml, the folder Android uses for
        // SharedPreferences files. Pass the name without ".xml" because it is appended here.
        File dir = new File(ContextCompat.getDataDir(context), "shared_prefs");
        return new File(dir, name + ".xml");
    }
    
    /**
     * Returns preference file name for application
     *
     * @param context context used to get the package name
     * @return string representing preference file name
     */
    public final static String getPrefsName(Context context) {
        // Package name plus "_preferences" is the file name Android uses for the default shared
        // preferences. For example, package "a.b" gives "a.b_preferences". Pass the result to
        // getPrefsFile to locate that file.
        return context.getPackageName() + "_preferences";
    }
    
    /** Activity type constants */
    public final static class ActivityType {
        
        /**
         * Values are 1-based like the other constant groups. VALUES must stay in step with the
         * constants.
         */
        public final static int TOTAL = 1;
        public final static int WALK = 2;
        public final static int RUN = 3;
        public final static int ALL = 4;
        
        private final static int[] VALUES = {TOTAL, WALK, RUN, ALL};
        
        public final static int[] getValues() {
            return VALUES.clone();
        }
    }
    
    /** Activity mode constants */
    public final static class ActivityMode {
        
        /**
         * Values are 1-based. VALUES must list every mode.
         */
        public final static int AUTO_DETECT = 1;
        public final static int WALKING_ONLY = 2;
        public final static int RUNNING_ONLY = 3;
        
        private final static int[] VALUES =
        {
            AUTO_DETECT, WALKING_ONLY, RUNNING_ONLY
        };
        
        public final static int[] getValues() {
            return VALUES.clone();
        }
    }
    
    /** Color schemes with their themes and colors */
    public enum ColorScheme {
        /**
         * Arguments are, in order, theme style, primary, accent and shadow color. All of them are
         * ints, so swapping two compiles without error. Every color has alpha 255. Only the black
         * scheme has a black shadow; every other scheme has white.
         */
        colorSchemeDefault(R.style.AppTheme_Default, Color.argb(255, 192, 227, 224), Color.argb(255, 167, 226, 222),
                Color.argb(255, 255, 255, 255)),
        colorSchemeBlack(R.style.AppTheme_Black, Color.argb(255, 39, 39, 39), Color.argb(255, 91, 91, 91),
                Color.argb(255, 0, 0, 0)),
        colorSchemeBlue(R.style.AppTheme_Blue, Color.argb(255, 186, 217, 251), Color.argb(255, 163, 204, 249),
                Color.argb(255, 255, 255, 255)),
        colorSchemeGold(R.style.AppTheme_Gold, Color.argb(255, 234, 211, 186), Color.argb(255, 237, 199, 156),
                Color.argb(255, 255, 255, 255)),
        colorSchemeGreen(R.style.AppTheme_Green, Color.argb(255, 193, 227, 203), Color.argb(255, 168, 226, 185),
                Color.argb(255, 255, 255, 255)),
        colorSchemeLavender(R.style.AppTheme_Lavender, Color.argb(255, 195, 179, 225), Color.argb(255, 199, 168, 227),
                Color.argb(255, 255, 255, 255)),
        colorSchemeOrange(R.style.AppTheme_Orange, Color.argb(255, 255, 218, 164), Color.argb(255, 255, 210, 139),
                Color.argb(255, 255, 255, 255)),
        colorSchemePink(R.style.AppTheme_Pink, Color.argb(255, 241, 207, 226), Color.argb(255, 243, 187, 217),
                Color.argb(255, 255, 255, 255)),
        colorSchemeSilver(R.style.AppTheme_Silver, Color.argb(255, 210, 210, 210), Color.argb(255, 197, 197, 197),
                Color.argb(255, 255, 255, 255));
        
        // Theme to apply this color scheme
        public final int themeStyle;
        
        public final int primaryColor;
        
        public final int accentColor;
        
        public final int shadowColor;
        
        /**
         * Fields are final and set once per constant, so a scheme's colors cannot change at run
         * time.
         */
        private ColorScheme (int themeStyle, int primaryColor, int accentColor,
                             int shadowColor)
        {
            // Initialize colors
            this.themeStyle = themeStyle;
            this.primaryColor = primaryColor;
            this.accentColor = accentColor;
            this.shadowColor = shadowColor;
        }
    }
}
