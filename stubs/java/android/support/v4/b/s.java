package android.support.v4.b;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction (ProGuard name b.s): wraps
 * android.app.FragmentTransaction. ProGuard folded the container id into b(Fragment, String)
 * (replace); it is taken from the app as com.jalsaro.footsteps.free.R.id.fragment_container, the
 * container of the activity layout.
 */
public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(R.id.fragment_container, fragment, tag) */
    public s b(i fragment, String tag) {
        transaction.replace(com.jalsaro.footsteps.free.R.id.fragment_container, fragment, tag);
        return this;
    }

    /** addToBackStack(String) */
    public s a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit() */
    public int b() {
        return transaction.commit();
    }
}
