package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the support library's PreferenceCategory: a titled section of the settings screen. */
public class PreferenceCategory extends PreferenceGroup {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
