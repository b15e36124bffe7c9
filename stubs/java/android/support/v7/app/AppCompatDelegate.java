package android.support.v7.app;

import android.app.Activity;

/** Stand-in for the support library's AppCompatDelegate. */
public class AppCompatDelegate {
    private final Activity activity;
    private ActionBar actionBar;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Never null; the support library gives null when the activity has no action bar.
     */
    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new ActionBar(activity);
        }
        return actionBar;
    }

    /** Nothing to do: the framework inflates vector drawables from resources itself. */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
