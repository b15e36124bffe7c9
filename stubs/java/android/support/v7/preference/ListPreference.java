package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's ListPreference: one of android:entryValues, stored as a
 * String and picked from android:entries in a single-choice dialog that the fragment opens.
 */
public class ListPreference extends Preference {
    /** android:entries, android:entryValues (ascending ids) */
    private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.entryValues};

    CharSequence[] entries;
    CharSequence[] entryValues;
    private String value;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            entries = ta.getTextArray(0);
            entryValues = ta.getTextArray(1);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
    }

    /** The value is set before it is stored, so SharedPreferences listeners already see its entry. */
    void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        // There is no notifyChanged here, so the row is not bound again when the value changes,
        // unlike the support library's setValue. A refusal by the change listener brings back the
        // old value.
        if (!persistString(newValue)) {
            value = oldValue;
        }
    }

    /** Position of the current value in entryValues, or -1. */
    int valueIndex() {
        for (int n = 0; entryValues != null && n < entryValues.length; n++) {
            if (entryValues[n].toString().equals(value)) {
                return n;
            }
        }
        return -1;
    }

    /** The entry shown for the current value, or null. */
    public CharSequence getEntry() {
        int index = valueIndex();
        return index >= 0 && entries != null ? entries[index] : null;
    }

    @Override
    void onClick() {
        showDialog();
    }
}
