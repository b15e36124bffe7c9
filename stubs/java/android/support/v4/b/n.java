package android.support.v4.b;

import android.app.FragmentManager;

/** Stand-in for the support library's FragmentManager (ProGuard name b.n): wraps android.app.FragmentManager. */
public class n {
    /** popBackStack flag: also pops the named entry itself. */
    public static final int POP_BACK_STACK_INCLUSIVE = FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public s beginTransaction() {
        return new s(manager.beginTransaction());
    }

    public i findFragmentByTag(String tag) {
        return (i) manager.findFragmentByTag(tag);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return new BackStackEntry(manager.getBackStackEntryAt(index));
    }

    public void popBackStack(int id, int flags) {
        manager.popBackStack(id, flags);
    }

    /** Stand-in for FragmentManager.BackStackEntry. */
    public static class BackStackEntry {
        private final FragmentManager.BackStackEntry entry;

        BackStackEntry(FragmentManager.BackStackEntry entry) {
            this.entry = entry;
        }

        public int getId() {
            return entry.getId();
        }
    }
}
