/*
 * Shows the settings screen built from the preferences XML, with two buttons that reset slider
 * settings to fixed values and custom dialogs for value-with-unit preferences. onCreatePreferences
 * inflates the screen and installs it on the preference manager, then wires up the reset buttons.
 * Between onStart and onStop the fragment listens to shared preference changes and to the running
 * indicator preference. onStart replays the change handler for the unit and color keys, so their
 * summaries show the chosen entry. A change of color scheme recreates the host activity, and
 * onActivityCreated sets the host toolbar's title and sub page mode.
 */
package com.jalsaro.footsteps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.preference.SeekBarPreference;
import com.jalsaro.footsteps.preference.ValueUnitPreference;
import com.jalsaro.footsteps.preference.ValueUnitPreferenceDialog;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference manager is set up by super's create step, so this method cannot run
        // before it.
        if (this.mPreferenceManager == null) {
            // A null manager means super.onCreate has not run yet, so the method fails at once
            // instead of dereferencing it below.
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // Inflate the settings screen, optionally rooted at the given key
        PreferenceScreen inflated = this.mPreferenceManager.inflateFromResource(mStyledContext, R.xml.preferences, null);
        Preference root = inflated;
        // With a root key, the screen is the nested PreferenceScreen under that key. A missing key
        // gives null, which fails the instanceof test and raises IllegalArgumentException, just as
        // a key naming a non-screen preference does.
        if (rootKey != null) {
            root = inflated.findPreference(rootKey);
            if (!(root instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey
                        + " is not a PreferenceScreen");
            }
        }
        // The cast holds because root is either the inflated screen or has passed the instanceof
        // check above.
        PreferenceScreen screen = (PreferenceScreen) root;
        PreferenceManager manager = this.mPreferenceManager;
        boolean changed = false;
        // A screen that is already set is not swapped again. The previous screen's onDetached()
        // runs before it is replaced.
        if (screen != manager.mPreferenceScreen) {
            if (manager.mPreferenceScreen != null) {
                manager.mPreferenceScreen.onDetached();
            }
            manager.mPreferenceScreen = screen;
            changed = true;
        }
        // Bind the new screen, now or once the fragment is ready
        if (changed && screen != null) {
            mHavePrefs = true;
            // Message 1 is queued only when mInitDone is set and none is pending, so repeated
            // calls don't queue duplicates.
            if (mInitDone && !mHandler.hasMessages(1)) {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }

        // Both reset buttons are looked up by key in the screen just installed, so these keys must
        // exist in the XML. A click sets the running indicator slider back to 4.0 and returns
        // true, so the click counts as handled.
        Preference autoModeReset = findPreference("pref_reset_auto_mode");
        autoModeReset.mOnClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SeekBarPreference) SettingsFragment.this.findPreference(
                        "pref_running_indicator_level")).resetTo(4.0f);
                return true;
            }
        };
        // Same pattern for the step threshold slider, which is reset to 1.10.
        Preference sensivityReset = findPreference("pref_reset_sensivity");
        sensivityReset.mOnClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SeekBarPreference) SettingsFragment.this.findPreference(
                        "pref_step_threshold")).resetTo(1.10f);
                return true;
            }
        };
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every new value, so the preference stores it. This listener is attached to the
        // running indicator level only between onStart and onStop.
        return true;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // A ValueUnitPreference gets its own dialog, created from the preference key and targeted
        // at this fragment so it can call back to it. Every other type uses the base class's
        // dialog.
        if (preference instanceof ValueUnitPreference) {
            android.support.v4.app.DialogFragment f = ValueUnitPreferenceDialog.newInstance(preference.mKey);
            f.setTargetFragment(this, 0);
            // Uses the same tag string that the support preference library uses for its own
            // preference dialogs.
            f.show(mFragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else
            super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = mPreferenceManager.getSharedPreferences();
        // Register for changes
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The listener set here is cleared in onStop(), so it is only attached while the fragment is
        // between these two calls.
        Preference p = findPreference("pref_running_indicator_level");
        p.mOnChangeListener = this;

        // The handler is called directly for each key, so the summaries show the current entries
        // as soon as the screen starts rather than only after a later change.
        onSharedPreferenceChanged(sharedPreferences, "pref_distance_unit");
        onSharedPreferenceChanged(sharedPreferences, "pref_velocity_unit");
        onSharedPreferenceChanged(sharedPreferences, "pref_pace_unit");
        onSharedPreferenceChanged(sharedPreferences, "pref_color_scheme");

        onSharedPreferenceChanged(sharedPreferences, "pref_running_indicator_level");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a ToolbarActivity; any other host makes this cast throw
        // ClassCastException.
        ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
        // Set up the action bar of the parent activity
        toolbarActivity.getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbarActivity.getDelegate().getSupportActionBar().b();
        toolbarActivity.getDelegate().getSupportActionBar().setTitle("Footsteps Settings");
        toolbarActivity.getDelegate().getSupportActionBar().a();

        toolbarActivity.setSubPageMode(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = mPreferenceManager.getSharedPreferences();
        // Unregister for changes
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        Preference p = findPreference("pref_running_indicator_level");
        p.mOnChangeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the three unit keys and the color scheme key are handled; all other keys are
        // ignored.
        switch (key) {
            case "pref_distance_unit":
            case "pref_velocity_unit":
            case "pref_pace_unit":
                ListPreference p = (ListPreference) findPreference(key);
                // findPreference returns null when the key is not on the current screen, for
                // example when a different rootKey was inflated, so the summary is set only when
                // the preference is found.
                if (p != null) {
                    // The summary becomes the display label of the selected entry rather than the
                    // stored value string.
                    p.setSummary(p.getEntry());
                }
                break;

            case "pref_color_scheme":
                p = (ListPreference) findPreference(key);
                if (p != null) {
                    // The old summary is read before it is overwritten. For example, an old entry
                    // A and a new entry B differ, so the activity is recreated below; if the user
                    // picks A again, the two match and nothing happens.
                    String oldValue = (String) p.getSummary();
                    p.setSummary(p.getEntry());
                    // The activity is recreated only when both values are non-null and differ. The
                    // initial call from onStart() sees an unchanged value and does not recreate.
                    if (oldValue != null && p.getSummary() != null
                            && !oldValue.equals(p.getSummary())) {
                        getActivity().recreate();
                    }
                }

                break;
        }
    }
}
