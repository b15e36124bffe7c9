package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's PreferenceGroup: the preferences nested in an element of the
 * preferences XML, in document order (the common base of PreferenceScreen and PreferenceCategory).
 */
public class PreferenceGroup extends Preference {
    /**
     * Only the inflater fills this list. The library's addPreference, removePreference and
     * getPreferenceCount are not offered here.
     */
    final List<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Attaches the group, then its children in document order. */
    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        for (Preference child : children) {
            child.onAttachedToHierarchy(manager);
        }
    }

    /** This group's or a nested group's preference with that key, or null. */
    public Preference findPreference(CharSequence key) {
        for (Preference child : children) {
            if (key.equals(child.mKey)) {
                return child;
            }
            if (child instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) child).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
