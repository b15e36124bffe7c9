/*
 * Dialog fragment that edits a ValueUnitPreference's number and picks its unit from a spinner.
 * newInstance stores the preference key in the arguments, and onCreate takes the unit name from
 * the preference or, after recreation, from the saved bundle. onBindDialogView fills the spinner
 * with the preference's unit names, registers this fragment as the preference's change listener,
 * and keeps the positive button enabled only while the text parses as a double. onDialogClosed
 * removes the listener and, on a positive close, hands the spinner's selection to setUnitName.
 */
package com.jalsaro.footsteps.preference;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalsaro.footsteps.free.R;

/**
 * Dialog for a {@link ValueUnitPreference}: edits the value and selects its unit from a spinner.
 */
public final class ValueUnitPreferenceDialog extends EditTextPreferenceDialogFragmentCompat
        implements Preference.OnPreferenceChangeListener {
    private final String logTag = "ValueUnitPrefDialogFrag";

    private Spinner spinner;
    private CharSequence unitName;

    /**
     * Returns the position of the first name equal to unitName, or 0 when none matches or unitName
     * is null; with four length units, the third label gives 2.
     */
    private int findUnitIndex(CharSequence unitName) {
        int result = 0;
        int index = 0;
        for (String name : ((ValueUnitPreference)getPreference()).unitNames) {
            if (name.equals(unitName)) {
                result = index;
                break;
            }
            index++;
        }
        return  result;
    }

    public ValueUnitPreferenceDialog() {

    }

    /**
     * Create new instance of {@link ValueUnitPreferenceDialog} with the given key.
     * @param key Preference key.
     * @return new ValueUnitPreferenceDialog instance.
     */
    public static ValueUnitPreferenceDialog newInstance(String key) {
        final ValueUnitPreferenceDialog fragment = new ValueUnitPreferenceDialog();
        final Bundle args = new Bundle(1);
        // Uses the argument name the base preference dialog fragment reads to find its preference.
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chosen unit is taken from the preference only on first creation. After recreation it
        // comes from the key written in onSaveInstanceState().
        if (savedInstanceState == null) {
            unitName = ((ValueUnitPreference) getPreference()).unitName;
        } else {
            unitName = savedInstanceState.getCharSequence("ValueUnitPreferenceDialogFragment.unitDisplayName");
        }

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only text that Double.parseDouble accepts returns true, so "12.5" passes while "" or "."
        // fail; a non-String value fails through the caught cast.
        boolean result = false;
        try {
            Double.parseDouble((String) newValue);
            result = true;
        } catch (Exception e) {
            // Ignore - not a valid input
        }
        return result;
    }

    @Override
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);

        spinner = (Spinner) view.findViewById(R.id.spinner);
        if (spinner == null) {
            throw new IllegalStateException("Dialog view must contain a Spinner with id @id/spinner");
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        getContext(),
                        R.layout.pref_spinner_closed,
                        ((ValueUnitPreference) getPreference()).unitNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // Selects the unit from onCreate rather than from the preference, so a recreated dialog
        // shows the unit saved in its bundle.
        spinner.setSelection(findUnitIndex(unitName));
        // Enable validation of the input when set
        EditTextPreference preference = (EditTextPreference) this.getPreference();
        // Registers this dialog as the value checker while it is open. onDialogClosed() clears it
        // again so the preference does not keep a reference to a closed dialog.
        preference.mOnChangeListener = this;
        final EditText editText = (EditText) view.findViewById(android.R.id.edit);
        if (editText != null) {
            // Allows digits and a decimal point; without the signed flag the keyboard offers no
            // minus sign.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new StringBuilder("afterTextChanged:").append(s.toString());
                    // The button may still be null if the text changes before the dialog is shown,
                    // hence the null check.
                    Button button = ((AlertDialog) mDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setEnabled(onPreferenceChange(getPreference(), s.toString()));
                    }
                }
            });
        }

    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        // The superclass saves the text first, passing it through the change listener while it is
        // still registered; only then is the listener cleared.
        super.onDialogClosed(positiveResult);
        ValueUnitPreference preference = (ValueUnitPreference) getPreference();
        preference.mOnChangeListener = null;
        if (positiveResult) {
            // The unit is saved only on a positive close; cancelling leaves the stored unit
            // unchanged.
            preference.setUnitName((String) spinner.getSelectedItem());
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads when the fragment is recreated.
        outState.putCharSequence("ValueUnitPreferenceDialogFragment.unitDisplayName", this.unitName);
    }
}
