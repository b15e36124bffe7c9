package android.support.v4.app;

/** Stand-in for the support library's FragmentManager: wraps android.app.FragmentManager. */
public class FragmentManager {
    /** popBackStack flag: also pops the named entry itself. */
    public static final int POP_BACK_STACK_INCLUSIVE =
            android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // Throws ClassCastException for a platform fragment of another type under the tag.
        return (Fragment) manager.findFragmentByTag(tag);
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
        private final android.app.FragmentManager.BackStackEntry entry;

        BackStackEntry(android.app.FragmentManager.BackStackEntry entry) {
            this.entry = entry;
        }

        public int getId() {
            return entry.getId();
        }
    }
}
