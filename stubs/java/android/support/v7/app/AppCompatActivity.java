package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;

/**
 * Stand-in for the support library's AppCompatActivity: an android.app.Activity. The subclass
 * sets its Toolbar as the action bar with setActionBar.
 */
public class AppCompatActivity extends Activity {
    private AppCompatDelegate delegate;

    /** getSupportFragmentManager(): the activity's android.app.FragmentManager, wrapped. */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }

    /** Returns null when the callback refuses the mode. */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return ActionMode.start(this, callback);
    }
}
