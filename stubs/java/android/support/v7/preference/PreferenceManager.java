package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the support library's PreferenceManager, under which the app calls the statics.
 * The app holds the manager instance under the ProGuard name h, which has the rest.
 */
public class PreferenceManager {

    PreferenceManager() {
    }

    /** The file the framework also uses for default preferences: <package>_preferences. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the default of every preference in the XML whose key is not stored yet, by inflating
     * it (attaching a preference stores its default when nothing is stored). Stored keys are left
     * alone, so this may run at every start; readAgain is kept for the library's signature and
     * changes nothing.
     */
    public static void setDefaultValues(Context context, int xmlResId, boolean readAgain) {
        new h(context).inflate(context, xmlResId);
    }
}
