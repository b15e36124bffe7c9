package android.support.v7.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the support library's ActionBar: hands on to the activity's android.app.ActionBar
 * (the Toolbar the activity set with setActionBar), looked up on every call; while the activity has
 * none, the setters do nothing.
 * Which ActionBar members a(), b() and d(boolean) are the call sites do not show; they are left
 * as no-ops under the names the code calls.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(enabled);
        }
    }

    /** The activity while it has no action bar. */
    public Context getThemedContext() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? bar.getThemedContext() : activity;
    }

    /** Not settled by the call sites (see the class comment). */
    public void a() {
    }

    /** Not settled by the call sites (see the class comment). */
    public void b() {
    }

    /** Not settled by the call sites (see the class comment). */
    public void d(boolean enabled) {
    }
}
