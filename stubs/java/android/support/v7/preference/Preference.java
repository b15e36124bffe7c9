package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the support library's Preference: one setting, made from an element of the
 * preferences XML, stored under its key in the default SharedPreferences and shown by
 * PreferenceFragmentCompat as a row with title, summary and icon.
 */
public class Preference {
    /**
     * Framework attrs read from the XML, in ascending id order, then isPreferenceVisible (false keeps
     * the preference off the screen), which is declared in the app's attrs.xml and so is an R.attr
     * of the app.
     */
    private static final int[] ATTRS = {android.R.attr.enabled, android.R.attr.title,
            android.R.attr.key, android.R.attr.summary, android.R.attr.defaultValue,
            com.jalsaro.footsteps.free.R.attr.isPreferenceVisible};

    /** Asked before a new value is stored; false refuses it. */
    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    /** Runs on a click; true means handled, so no dialog opens. */
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** The base of the state a preference saves in onSaveInstanceState. */
    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    protected Context mContext;
    /** Set once attached (onAttachedToHierarchy). */
    protected PreferenceManager mPreferenceManager;
    public OnPreferenceChangeListener mOnChangeListener;
    public OnPreferenceClickListener mOnClickListener;
    /** Read into mIcon when the row is bound. */
    protected int mIconResId;
    protected Drawable mIcon;
    public String mKey;
    /** The value is stored under the key. */
    protected boolean mPersistent = true;
    /** The row's layout; 0 gives the plain title and summary row. */
    protected int mLayoutResId;

    CharSequence title;
    private CharSequence summary;
    private Object defaultValue;
    final boolean visible;
    private final boolean enabled;
    /** The row showing this preference, while one is on screen. */
    View row;

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            enabled = ta.getBoolean(0, true);
            title = ta.getText(1);
            mKey = ta.getString(2);
            summary = ta.getText(3);
            if (ta.hasValue(4)) {
                defaultValue = onGetDefaultValue(ta, 4);
            }
            visible = ta.getBoolean(5, true);
        } finally {
            ta.recycle();
        }
    }

    /** The android:defaultValue at index, as the type this preference stores. */
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return null;
    }

    /** Takes the stored value (restore) or the default, which it then stores. */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    /** Joins the manager, then sets the stored value or the default. */
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        mPreferenceManager = manager;
        if (shouldPersist() && getSharedPreferences().contains(mKey)) {
            onSetInitialValue(true, null);
        } else if (defaultValue != null) {
            onSetInitialValue(false, defaultValue);
        }
    }

    /** Shows title, summary and icon in the row's standard views. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence text = getSummary();
            summaryView.setText(text);
            summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        if (iconView != null) {
            if (mIcon == null && mIconResId != 0) {
                mIcon = mContext.getDrawable(mIconResId);
            }
            iconView.setImageDrawable(mIcon);
            iconView.setVisibility(mIcon == null ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setEnabled(isEnabled());
    }

    /**
     * Nothing of its own to keep. The fragment saves no preference state, as every preference on
     * the screen is persistent and so comes back from the stored value.
     */
    protected Parcelable onSaveInstanceState() {
        return AbsSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    public void setIcon(Drawable icon) {
        if (mIcon != icon) {
            mIcon = icon;
            mIconResId = 0;
            notifyChanged();
        }
    }

    /**
     * This is only android:enabled from the XML. The support library also folds in dependency and
     * parent state and has setEnabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** The default SharedPreferences once attached, else null. */
    public SharedPreferences getSharedPreferences() {
        return mPreferenceManager == null ? null : mPreferenceManager.getSharedPreferences();
    }

    /** Binds the row again, if one is on screen. */
    public void notifyChanged() {
        if (row != null) {
            onBindViewHolder(new PreferenceViewHolder(row));
        }
    }

    protected boolean persistFloat(float value) {
        return persist(value);
    }

    protected float getPersistedFloat(float defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getFloat(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistString(String value) {
        return persist(value);
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistBoolean(boolean value) {
        return persist(value);
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    private boolean shouldPersist() {
        return mPreferenceManager != null && mPersistent && mKey != null;
    }

    /**
     * Asks the change listener, then writes the value (a String, Float or Boolean) under the key.
     * False when the listener refused it.
     */
    private boolean persist(Object value) {
        // Unlike the support library, the change listener is asked here. So every persistX call
        // goes through it, including the one made by onSetInitialValue, and the result is true
        // even when nothing is written. In the library, persistX returns false when the preference
        // does not persist.
        if (mOnChangeListener != null && !mOnChangeListener.onPreferenceChange(this, value)) {
            return false;
        }
        if (shouldPersist()) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            if (value instanceof Float) {
                editor.putFloat(mKey, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(mKey, (Boolean) value);
            } else {
                editor.putString(mKey, (String) value);
            }
            editor.apply();
        }
        return true;
    }

    /** A click on the row: the click listener, then what the preference does (onClick). */
    void performClick() {
        if (!isEnabled()) {
            return;
        }
        // The click listener runs first, and a true result skips onClick. The support library
        // calls onClick first and asks the listener afterwards, so there a true result does not
        // stop a dialog or a check box toggle.
        if (mOnClickListener != null && mOnClickListener.onPreferenceClick(this)) {
            return;
        }
        onClick();
    }

    /** Plain preferences do nothing on a click; the kinds with a dialog or a check box do. */
    void onClick() {
    }

    /** Asks the screen's fragment to open this preference's dialog. */
    void showDialog() {
        if (mPreferenceManager != null && mPreferenceManager.fragment != null) {
            mPreferenceManager.fragment.onDisplayPreferenceDialog(this);
        }
    }
}
