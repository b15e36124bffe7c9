/*
 * Unlike the library's abstract class, this wrapper offers no getMenu, setSubtitle, setCustomView,
 * setTitle(int), getTag or setTag.
 */
package android.support.v7.view;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for the support library's ActionMode: wraps the android.view.ActionMode the activity
 * starts, and hands its callbacks on to an ActionMode.Callback with this wrapper as the mode.
 */
public class ActionMode {
    private android.view.ActionMode mode;

    private ActionMode() {
    }

    /**
     * Starts a framework action mode on the activity for the callback (the body of
     * AppCompatActivity.startSupportActionMode); null when the callback refuses it.
     */
    public static ActionMode start(Activity activity, final Callback callback) {
        final ActionMode wrapper = new ActionMode();
        android.view.ActionMode started = activity.startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                wrapper.mode = mode;
                return callback.onCreateActionMode(wrapper, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(wrapper, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(wrapper, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                callback.onDestroyActionMode(wrapper);
            }
        });
        if (started == null) {
            return null;
        }
        wrapper.mode = started;
        return wrapper;
    }

    public MenuInflater getMenuInflater() {
        return mode.getMenuInflater();
    }

    public void setTitle(CharSequence title) {
        mode.setTitle(title);
    }

    public void finish() {
        mode.finish();
    }

    public void invalidate() {
        mode.invalidate();
    }

    /** Stand-in for ActionMode.Callback. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
