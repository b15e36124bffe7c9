/*
 * Holds the int arrays of attribute ids that the app's custom preference classes pass to
 * obtainStyledAttributes, then read back by position. Each array index is the index handed to the
 * TypedArray getters, so an entry can only be added or removed together with every read of the
 * indices after it.
 */
package com.jalsaro.footsteps;

import com.jalsaro.footsteps.free.R;

/**
 * Attribute arrays of the app's own preferences, read with obtainStyledAttributes (the role of a
 * generated R.styleable). The attrs are declared in res/values/attrs.xml in the order of the
 * indices below; aapt numbers attrs in declaration order, so each array is in the ascending id
 * order obtainStyledAttributes needs.
 */
public final class Styleables {

    /**
     * Only holds the arrays; the private constructor keeps it from being instantiated. The two
     * arrays share minRange to unitKey, but at different indices (0-3 in one, 5-8 in the other),
     * so an index is only meaningful for its own array.
     */
    public static final class Styleable {

        /** 0 minRange, 1 maxRange (metres or kg), 2 unitType (0 length, 1 mass), 3 unitKey,
         *  4 lowerWarning, 5 upperWarning. */
        public static final int[] ValueUnitPreference = {
                R.attr.minRange, R.attr.maxRange, R.attr.unitType, R.attr.unitKey,
                R.attr.lowerWarning, R.attr.upperWarning
        };

        /** 2 minValue, 3 maxValue, 4 scale, 9 minProgressValue, 10 maxProgressValue, 11 minLabel,
         *  12 maxLabel. SeekBarPreference never reads 0, 1 and 5-8: they hold the attrs declared
         *  between those, only to keep the indices. */
        public static final int[] SeekBarPreference = {
                R.attr.colorAccent, R.attr.dialogPreferenceStyle,
                R.attr.minValue, R.attr.maxValue, R.attr.scale,
                R.attr.minRange, R.attr.maxRange, R.attr.unitType, R.attr.unitKey,
                R.attr.minProgressValue, R.attr.maxProgressValue, R.attr.minLabel, R.attr.maxLabel
        };

        private Styleable() {
        }
    }

    private Styleables() {
    }
}
