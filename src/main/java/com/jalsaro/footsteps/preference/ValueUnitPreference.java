/*
 * An EditTextPreference whose text is a number, paired with a unit whose enum name is stored
 * separately in the shared preferences under unitKey. The constructor reads the attributes and
 * builds the unit display names and a map from each name to its enum constant. On each summary and
 * icon check, the text is parsed, converted from the stored unit to meters or kilograms, and
 * compared with minRange and maxRange. An out-of-range value gets a tinted warning icon and the
 * matching warning text in its summary. ValueUnitPreferenceDialog edits the text and calls
 * setUnitName when the dialog is confirmed.
 */
package com.jalsaro.footsteps.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.footsteps.Styleables;
import com.jalsaro.footsteps.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValueUnitPreference extends EditTextPreference {

    private String unitKey;
    private int unitType;
    private String lowerWarning;
    private String upperWarning;
    private float minRange;
    private float maxRange;

    ArrayList<String> unitNames;
    String unitName;        // The display name of the current unit
    private Map<String, Object> unitMap;

    private Drawable warningIconDrawable = null;

    public ValueUnitPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);


        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                Styleables.Styleable.ValueUnitPreference,
                R.attr.dialogPreferenceStyle,
                0);

        try {
            // Attribute index 0 maps to LENGTH and 1 to MASS through the options array; any other
            // index is outside the array and throws.
            unitType = UnitType.getOptions()[ta.getInt(2, 0)];
            unitKey = ta.getString(3);
            // The bounds are compared after conversion, so they are in meters or kilograms
            // whatever unit the user picks. With both left at the default 0, every value except 0
            // is out of range.
            minRange = ta.getFloat(0, 0);
            maxRange = ta.getFloat(1, 0);
            lowerWarning = ta.getString(4);
            upperWarning = ta.getString(5);
        } finally {
            ta.recycle();
        }

        // The order added here is the order the dialog's spinner shows, and its first entry is the
        // one the dialog selects when no name matches.
        unitNames = new ArrayList<String>();
        unitMap = new HashMap<String, Object>();

        String displayName;
        // Any unit type other than LENGTH gets the mass units.
        if (unitType == UnitType.LENGTH) {
            displayName = UnitConverter.getDistanceLabel(mContext, UnitConverter.DistanceUnit.centimeters, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.DistanceUnit.centimeters);

            displayName = UnitConverter.getDistanceLabel(mContext, UnitConverter.DistanceUnit.meters, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.DistanceUnit.meters);

            displayName = UnitConverter.getDistanceLabel(mContext, UnitConverter.DistanceUnit.feet, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.DistanceUnit.feet);

            displayName = UnitConverter.getDistanceLabel(mContext, UnitConverter.DistanceUnit.inches, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.DistanceUnit.inches);

        } else {

            displayName = UnitConverter.getWeightLabel(mContext, UnitConverter.MassUnit.kilograms, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.MassUnit.kilograms);

            displayName = UnitConverter.getWeightLabel(mContext, UnitConverter.MassUnit.pounds, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
            unitNames.add(displayName);
            unitMap.put(displayName, UnitConverter.MassUnit.pounds);
        }
    }


    private double convertValue(double value) {
        // The unit is read from storage on every call, so the summary and icon follow a unit saved
        // by setUnitName without reloading. The stored string must be the name of an enum
        // constant, or valueOf throws.
        String saveUnitName = getSharedPreferences().getString(unitKey, null);

        if (unitType == UnitType.LENGTH) {
            UnitConverter.DistanceUnit unit = UnitConverter.DistanceUnit.valueOf(saveUnitName);
            // Convert to meters
            value = UnitConverter.convertDistance(value, unit, UnitConverter.DistanceUnit.meters);
        } else {
            UnitConverter.MassUnit unit = UnitConverter.MassUnit.valueOf(saveUnitName);
            // Convert to kg
            value = UnitConverter.convertWeight(value, unit, UnitConverter.MassUnit.kilograms);
        }

        return value;
    }

    // Compare the value to the allowed range.  Return 1 if above the range, -1 if below, 0 in range
    private int compareToRange(double value) {
        // Both bounds are inclusive: a value exactly equal to minRange or maxRange returns 0.
        if (value < minRange) {
            return -1;
        }
        if (value > maxRange) {
            return  1;
        }
        return 0;
    }

    private double getValue() {
        String value = mText;
        double dVal = 0;

        try {
            // Text that does not parse, such as "abc", yields 0, which is then range-checked like
            // a real 0.
            dVal = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            // Not a number - keep 0

        }

        return dVal;
    }

    // Show a warning icon while the value is out of range, return true if the icon has changed
    private boolean updateWarningIcon() {
        boolean changed = false;
        // Loads an icon given by resource id first, so an icon set in XML also counts as a shown
        // warning and is removed once the value is in range.
        if (mIcon == null && mIconResId != 0) {
            mIcon = ContextCompat.getDrawable(mContext, mIconResId);
        }

        boolean isWarningVisible = mIcon != null;
        double prefValue = convertValue(getValue());
        // The icon is only set when out of range with none shown, and only removed when in range
        // with one shown. Any non-null mIcon counts as shown.
        if (compareToRange(prefValue) != 0 && !isWarningVisible) {
            // Wrapping before setTint lets the tint apply through the compat drawable on every
            // supported API level.
            Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_warning_black_24dp);
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, Color.parseColor("#C7BC1E"));
            setIcon(icon);
            changed = true;
        } else if (compareToRange(prefValue) == 0 && isWarningVisible) {
            setIcon(null);
            changed = true;
        }

        return changed;
    }

    @Override
    protected final Object onGetDefaultValue(TypedArray ta, int index) {
        return super.onGetDefaultValue(ta, index);
    }

    @Override
    protected final void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Runs after super so the shared preferences are reachable; the icon is therefore correct
        // as soon as the preference is attached, before any edit.
        updateWarningIcon();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }


    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The superclass restores or persists the text first; the unit label is then rebuilt from
        // the stored enum name, which must already be present under unitKey.
        super.onSetInitialValue(restoreValue, defaultValue);

        String unitValue = getSharedPreferences().getString(unitKey, null);
        if (unitType == UnitType.LENGTH) {
            UnitConverter.DistanceUnit unit = UnitConverter.DistanceUnit.valueOf(unitValue);
            unitName = UnitConverter.getDistanceLabel(mContext, unit, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
        } else {
            UnitConverter.MassUnit unit = UnitConverter.MassUnit.valueOf(unitValue);
            unitName = UnitConverter.getWeightLabel(mContext, unit, UnitConverter.DisplayFormat.NAME_AND_ABBREVIATION);
        }
    }

    /**
     * The display name must be a key in unitMap; an unknown name gives a null unit and name()
     * throws.
     */
    public final void setUnitName(String  displayName) {
        unitName = displayName;

        if (mPreferenceManager != null) {
            SharedPreferences.Editor edit = mPreferenceManager.getSharedPreferences().edit();
            if (unitType == UnitType.LENGTH) {
                UnitConverter.DistanceUnit unit = (UnitConverter.DistanceUnit) unitMap.get(displayName);
                edit.putString(unitKey, unit.name());
            } else {
                UnitConverter.MassUnit unit = (UnitConverter.MassUnit) unitMap.get(displayName);
                edit.putString(unitKey, unit.name());
            }
            // The unit is written synchronously before updateWarningIcon, because that check reads
            // the unit back from storage to convert the value.
            edit.commit();
        }

        // The notify is only issued here when the icon stayed the same; when the icon changed,
        // setIcon has already updated the preference.
        if (!updateWarningIcon()) {
            // Warning icon hasn't changed, but summary has - notify so
            notifyChanged();
        }
    }

    @Override
    public final CharSequence getSummary() {
        double value = convertValue(getValue());
        // The summary is the raw text, a space, the unit label, then the warning string appended
        // with no separator, so any spacing must be part of the warning text itself.
        StringBuffer summary = new StringBuffer(mText);
        summary.append(" ").append(unitName);
        int compareResult = compareToRange(value);
        if (compareResult < 0 && lowerWarning != null) {
            summary.append(lowerWarning);
        } else if (compareResult > 0 && upperWarning != null) {
            summary.append(upperWarning);
        }
        return summary.toString();

    }

    @Override
    public final int getDialogLayoutResource() {
        return R.layout.preference_dialog_value_unit;
    }

    /**
     * Integer constants whose positions in options match the attribute index read in the
     * constructor; getOptions returns a copy so callers cannot reorder the shared array.
     */
    public static final class UnitType  {
        public static final int LENGTH = 1;
        public static final int MASS = 2;

        private static final int[] options = {LENGTH, MASS};

        public static final int[] getOptions() {
            return options.clone();
        }

        protected UnitType() {
        }
    }

}
