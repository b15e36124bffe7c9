package android.support.v7.app;

import android.app.Activity;

/** Stand-in for the support library's AppCompatDelegate (ProGuard name v7.app.g). */
public class g {
    private final Activity activity;
    private ActionBar actionBar;

    g(Activity activity) {
        this.activity = activity;
    }

    /** getSupportActionBar() */
    public ActionBar a() {
        if (actionBar == null) {
            actionBar = new ActionBar(activity);
        }
        return actionBar;
    }

    /**
     * setCompatVectorFromResourcesEnabled(true) (argument folded by ProGuard). Nothing to do: the
     * framework inflates vector drawables from resources itself.
     */
    public static void l() {
    }
}
