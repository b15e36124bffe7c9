package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the support library's PreferenceScreen: the root of the preferences XML. */
public class PreferenceScreen extends PreferenceGroup {

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screen is no longer shown, so its preferences let go of their rows. */
    public void onDetached() {
        forgetRows(this);
    }

    private static void forgetRows(PreferenceGroup group) {
        for (Preference child : group.children) {
            child.row = null;
            if (child instanceof PreferenceGroup) {
                forgetRows((PreferenceGroup) child);
            }
        }
    }
}
