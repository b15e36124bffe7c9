package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Stand-in for the support library's CheckBoxPreference (used by the preferences XML only): a
 * Boolean, shown as a check box at the end of the row and toggled by a click on the row.
 */
public class CheckBoxPreference extends Preference {
    private boolean checked;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    private void setChecked(boolean newChecked) {
        boolean oldChecked = checked;
        checked = newChecked;
        // Here persistBoolean returns false only when the change listener refuses the value, so a
        // refused value is undone. In the support library the click asks the listener before
        // setChecked, and setChecked keeps the new value.
        if (persistBoolean(newChecked)) {
            notifyChanged();
        } else {
            checked = oldChecked;
        }
    }

    @Override
    void onClick() {
        setChecked(!checked);
    }

    /** Besides title and summary, a check box in the row's widget frame; the row takes the clicks. */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            CheckBox box = (CheckBox) frame.getChildAt(0);
            if (box == null) {
                box = new CheckBox(mContext);
                box.setClickable(false);
                box.setFocusable(false);
                frame.addView(box);
                box.setChecked(checked);
                // a new row shows the state at once, without the check animation
                box.jumpDrawablesToCurrentState();
            }
            box.setChecked(checked);
        }
    }
}
