package com.jalsaro.footsteps.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsaro.footsteps.Styleables;
import com.jalsaro.footsteps.free.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * A Preference that selects a decimal value between a minimum and a maximum with a SeekBar.
 * Optional labels are shown at both ends of the bar, and the current value is shown with it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private float value = 0;        // The current value set by the seek bar
    private float minValue = 0;     // The minimum value
    private float maxValue = 0;     // The maximum value
    private float scale = 100;      // The scale factor, ie +1 on the seekbar = +0.01 in value
    private int minProgressValue = Integer.MIN_VALUE;
    private int maxProgressValue = Integer.MAX_VALUE;
    private CharSequence minLabel = null;
    private CharSequence maxLabel = null;
    private SeekBar seekBar;
    private TextView minText;
    private TextView maxText;
    private TextView currentValueText;

    private boolean isTracking;

    NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Retrieve values
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.Styleable.SeekBarPreference, 0, 0);

        try {
            // With no attributes given, the range is 0 to 1 and the scale is 100.
            // Integer.MIN_VALUE for minProgressValue means the label shows the formatted decimal
            // value.
            minValue = ta.getFloat(2, 0);
            maxValue = ta.getFloat(3, 1);
            minLabel= ta.getText(11);
            maxLabel= ta.getText(12);
            scale = ta.getFloat(4, 100);
            minProgressValue = ta.getInteger(9, Integer.MIN_VALUE);
            maxProgressValue = ta.getInteger(10, Integer.MAX_VALUE);

        } finally {
            ta.recycle();
        }

        // One fraction digit per power of ten in the scale: scale 100 gives 2, scale 10 gives 1,
        // and any scale below 10 gives 0.
        numberFormat.setMinimumFractionDigits((int) Math.log10(scale));
        numberFormat.setMaximumFractionDigits((int) Math.log10(scale));
        numberFormat.setRoundingMode(RoundingMode.HALF_DOWN);

        // Set the layout to use - this contains the min/max text labels and current value
        mLayoutResId = R.layout.seekbar_preference;
    }

    @Override
    protected final Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getFloat(index, 0);
    }

    /**
     * Called to process a change to the value.
     * @param value The new value.
     */
    private void setValue(float value) {

        // Clamp the passed in value to the range
        float lowest = Math.min(minValue, maxValue);
        // Taking min and max of the two bounds lets clamping work when the range is declared in
        // reverse.
        float highest = Math.max(minValue, maxValue);

        if (value > highest) { value = highest; }
        if (value < lowest) { value = lowest; }

        this.value = value;

        // The value is passed on and a change announced only when it differs from
        // getPersistedFloat(0f).
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Float.compare(value, getPersistedFloat(0f)) != 0) {
            persistFloat(value);
            notifyChanged();
        }
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            value = getPersistedFloat(0f);
        } else {
            value = (Float) defaultValue;
            persistFloat(value);
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        // Find the SeekBar and set the current value
        seekBar = (SeekBar) holder.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // The number of seek bar steps is the range times the scale, truncated by intValue().
        // Range 0 to 1 at scale 100 gives 100 steps. abs() keeps the max positive when maxValue is
        // below minValue.
        BigDecimal fullRange = new BigDecimal((maxValue - minValue)*scale).setScale((int) Math.log10(scale), BigDecimal.ROUND_HALF_DOWN);
        seekBar.setMax(Math.abs(fullRange.intValue()));
        // calcProgress divides by seekBar.getMax(), so setMax() must run first.
        seekBar.setProgress(calcProgress(value));
        seekBar.setEnabled(isEnabled());

        // Find the minimum and maximum labels
        minText = (TextView) holder.findViewById(R.id.min_text);
        if (minLabel != null) {
            minText.setText(minLabel);
        } else {
            minText.setVisibility(View.GONE);
        }

        maxText = (TextView) holder.findViewById(R.id.max_text);
        if (maxLabel != null) {
            maxText.setText(maxLabel);
        } else {
            maxText.setVisibility(View.GONE);
        }

        // Find the current value label
        currentValueText = (TextView) holder.findViewById(R.id.current_value);
        updateValueText(value, seekBar.getProgress());

    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // When mPersistent is set, only the superclass state is returned and this value is not
        // saved.
        if (mPersistent) {
            return superState;
        }

        // Otherwise save the current value to restore at a later date. e.g on screen rotate
        final SavedState myState = new SavedState(superState);
        myState.value = value;
        return myState;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {

        // An exact class match is required, so a state of any other type, including a subclass,
        // goes to the superclass as is.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // No state was saved by this class
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        value = myState.value;

        notifyChanged();

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging only refreshes the label. The value is stored when tracking stops.
        updateValueText(calcCurrentValue(progress), progress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        setValue(calcCurrentValue(seekBar.getProgress()));
    }

    private void updateValueText(float value, int progress) {
        if (currentValueText != null) {
            if (minProgressValue == Integer.MIN_VALUE) {
                currentValueText.setText(numberFormat.format(value));
            } else {
                // The label shows progress shifted by minProgressValue. With -5, progress 5 shows
                // "Standard" and progress 7 shows "2".
                progress += minProgressValue;
                String textValue = progress == 0 ? "Standard" : Integer.toString(progress);
                currentValueText.setText(textValue);
            }
        }
    }

    private int calcProgress(float value) {
        // The result is rounded to the nearest step, so a stored value lands on its own position.
        return Math.round(seekBar.getMax() * (value - minValue) / (maxValue - minValue));
    }

    private float calcCurrentValue(int progress) {
        // progress is promoted to float before dividing, so progress 25 of 100 over 0 to 1 gives
        // 0.25.
        return minValue + (progress * (maxValue - minValue) / seekBar.getMax());
    }

    private static class SavedState extends Preference.BaseSavedState {

        float value;

        public SavedState(Parcel source) {
            super(source);
            // Reads must follow the same order as the writes in writeToParcel.
            value = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator() {
                    public final Object createFromParcel(Parcel p) {
                        return new SavedState(p);
                    }
                    public final Object[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

    }

    /**
     * Sets the value from outside the bar, as the reset entries of the settings do. It goes
     * through the same clamping as seek bar input.
     */
    public final void resetTo(float value) {
        setValue(value);
    }


}
