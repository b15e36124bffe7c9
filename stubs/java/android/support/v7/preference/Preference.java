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
 * Stand-in for the support library's Preference (real class name, members under their ProGuard
 * names where the app calls them): one setting, made from an element of the preferences XML,
 * stored under its key in the default SharedPreferences and shown by PreferenceFragmentCompat (e)
 * as a row with title, summary and icon. Members the app does not call have plain names.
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

    /** OnPreferenceChangeListener: a(newValue) is asked before a new value is stored; false refuses it. */
    public interface c {
        boolean a(Object newValue);
    }

    /** OnPreferenceClickListener: a() runs on a click; true means handled, so no dialog opens. */
    public interface d {
        boolean a();
    }

    /** BaseSavedState: the base of the state a preference saves in d(). */
    public static class a_2 extends AbsSavedState {
        public a_2(Parcel source) {
            super(source);
        }

        public a_2(Parcelable superState) {
            super(superState);
        }
    }

    /** mContext */
    protected Context i;
    /** mPreferenceManager: set once attached (a(h)). */
    protected PreferenceManager j;
    /** mOnChangeListener */
    public c l;
    /** mOnClickListener */
    public d m;
    /** mIconResId, read into q when the row is bound */
    protected int p;
    /** mIcon */
    protected Drawable q;
    /** mKey */
    public String r;
    /** mPersistent: the value is stored under the key */
    protected boolean v = true;
    /** mLayoutResId: the row's layout; 0 gives the plain title and summary row */
    protected int x;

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
        i = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            enabled = ta.getBoolean(0, true);
            title = ta.getText(1);
            r = ta.getString(2);
            summary = ta.getText(3);
            if (ta.hasValue(4)) {
                defaultValue = a(ta, 4);
            }
            visible = ta.getBoolean(5, true);
        } finally {
            ta.recycle();
        }
    }

    /** onGetDefaultValue: the android:defaultValue at index, as the type this preference stores. */
    protected Object a(TypedArray ta, int index) {
        return null;
    }

    /** onSetInitialValue: take the stored value (restore) or the default, which it then stores. */
    protected void a(boolean restoreValue, Object defaultValue) {
    }

    /** onAttachedToHierarchy: joins the manager, then sets the stored value or the default. */
    protected void a(PreferenceManager manager) {
        j = manager;
        if (shouldPersist() && j().contains(r)) {
            a(true, null);
        } else if (defaultValue != null) {
            a(false, defaultValue);
        }
    }

    /** onBindViewHolder: shows title, summary and icon in the row's standard views. */
    public void a(PreferenceViewHolder holder) {
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence text = c();
            summaryView.setText(text);
            summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        if (iconView != null) {
            if (q == null && p != 0) {
                q = i.getDrawable(p);
            }
            iconView.setImageDrawable(q);
            iconView.setVisibility(q == null ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setEnabled(h());
    }

    /**
     * onSaveInstanceState: nothing of its own to keep. The fragment saves no preference state, as
     * every preference on the screen is persistent and so comes back from the stored value.
     */
    protected Parcelable d() {
        return AbsSavedState.EMPTY_STATE;
    }

    /** onRestoreInstanceState */
    protected void a(Parcelable state) {
    }

    /** getSummary */
    public CharSequence c() {
        return summary;
    }

    /** setSummary */
    public void a(CharSequence summary) {
        this.summary = summary;
        b_();
    }

    /** setIcon */
    public void a(Drawable icon) {
        if (q != icon) {
            q = icon;
            p = 0;
            b_();
        }
    }

    /** isEnabled */
    public boolean h() {
        return enabled;
    }

    /** getSharedPreferences: the default SharedPreferences once attached, else null. */
    public SharedPreferences j() {
        return j == null ? null : j.getSharedPreferences();
    }

    /** notifyChanged: binds the row again, if one is on screen. */
    public void b_() {
        if (row != null) {
            a(new PreferenceViewHolder(row));
        }
    }

    /** persistFloat */
    protected boolean a(float value) {
        return persist(value);
    }

    /** getPersistedFloat */
    protected float b(float defaultReturnValue) {
        return shouldPersist() ? j().getFloat(r, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistString(String value) {
        return persist(value);
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? j().getString(r, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistBoolean(boolean value) {
        return persist(value);
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? j().getBoolean(r, defaultReturnValue) : defaultReturnValue;
    }

    private boolean shouldPersist() {
        return j != null && v && r != null;
    }

    /**
     * Asks the change listener l, then writes the value (a String, Float or Boolean) under the key.
     * False when the listener refused it.
     */
    private boolean persist(Object value) {
        if (l != null && !l.a(value)) {
            return false;
        }
        if (shouldPersist()) {
            SharedPreferences.Editor editor = j().edit();
            if (value instanceof Float) {
                editor.putFloat(r, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(r, (Boolean) value);
            } else {
                editor.putString(r, (String) value);
            }
            editor.apply();
        }
        return true;
    }

    /** A click on the row: the click listener, then what the preference does (onClick). */
    void performClick() {
        if (!h()) {
            return;
        }
        if (m != null && m.a()) {
            return;
        }
        onClick();
    }

    /** Plain preferences do nothing on a click; the kinds with a dialog or a check box do. */
    void onClick() {
    }

    /** Asks the screen's fragment to open this preference's dialog. */
    void showDialog() {
        if (j != null && j.fragment != null) {
            j.fragment.b(this);
        }
    }
}
