package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the support library's ActionBar (ProGuard name v7.app.a_2): hands on to the
 * activity's android.app.ActionBar (the Toolbar the activity set with setActionBar), looked up on
 * every call; while the activity has none, the setters do nothing.
 * The call sites do not settle b(), a() and d(boolean) (boolean setters whose argument ProGuard may
 * have folded); they are left as no-ops.
 */
public class a_2 {
    private final Activity activity;

    a_2(Activity activity) {
        this.activity = activity;
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    /** setDisplayShowTitleEnabled(boolean) */
    public void b(boolean enabled) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(enabled);
        }
    }

    /** getThemedContext(): the activity while it has no action bar. */
    public Context e() {
        ActionBar bar = activity.getActionBar();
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
