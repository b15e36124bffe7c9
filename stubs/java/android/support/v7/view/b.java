package android.support.v7.view;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for the support library's ActionMode (ProGuard name v7.view.b): wraps the
 * android.view.ActionMode the activity starts, and hands its callbacks on to a b.a_2 with this
 * wrapper as the mode.
 */
public class b {
    private ActionMode mode;

    private b() {
    }

    /**
     * Starts a framework action mode on the activity for the callback (the body of
     * AppCompatActivity.startSupportActionMode); null when the callback refuses it.
     */
    public static b start(Activity activity, final a_2 callback) {
        final b wrapper = new b();
        ActionMode started = activity.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                wrapper.mode = mode;
                return callback.a(wrapper, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.b(wrapper, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.a(wrapper, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                callback.a(wrapper);
            }
        });
        if (started == null) {
            return null;
        }
        wrapper.mode = started;
        return wrapper;
    }

    /** getMenuInflater() */
    public MenuInflater a() {
        return mode.getMenuInflater();
    }

    /** setTitle(CharSequence) */
    public void b(CharSequence title) {
        mode.setTitle(title);
    }

    /** finish() */
    public void c() {
        mode.finish();
    }

    /** invalidate() */
    public void d() {
        mode.invalidate();
    }

    /** Stand-in for ActionMode.Callback (ProGuard name b.a_2). */
    public interface a_2 {
        /** onCreateActionMode(ActionMode, Menu) */
        boolean a(b mode, Menu menu);

        /** onPrepareActionMode(ActionMode, Menu) */
        boolean b(b mode, Menu menu);

        /** onActionItemClicked(ActionMode, MenuItem) */
        boolean a(b mode, MenuItem item);

        /** onDestroyActionMode(ActionMode) */
        void a(b mode);
    }
}
