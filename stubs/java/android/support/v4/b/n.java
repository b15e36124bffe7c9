package android.support.v4.b;

import android.app.FragmentManager;

/** Stand-in for the support library's FragmentManager (ProGuard name b.n): wraps android.app.FragmentManager. */
public class n {
    final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public s a() {
        return new s(manager.beginTransaction());
    }

    /** findFragmentByTag(String) */
    public i a(String tag) {
        return (i) manager.findFragmentByTag(tag);
    }

    /** getBackStackEntryCount() */
    public int c() {
        return manager.getBackStackEntryCount();
    }

    /** getBackStackEntryAt(0): ProGuard folded the index. */
    public BackStackEntry d() {
        return new BackStackEntry(manager.getBackStackEntryAt(0));
    }

    /** popBackStack(id, POP_BACK_STACK_INCLUSIVE): ProGuard folded the flag. */
    public void b(int id) {
        manager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Stand-in for FragmentManager.BackStackEntry. */
    public static class BackStackEntry {
        private final FragmentManager.BackStackEntry entry;

        BackStackEntry(FragmentManager.BackStackEntry entry) {
            this.entry = entry;
        }

        /** getId() */
        public int f() {
            return entry.getId();
        }
    }
}
