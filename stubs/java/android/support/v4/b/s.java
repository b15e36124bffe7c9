package android.support.v4.b;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction (ProGuard name b.s): wraps
 * android.app.FragmentTransaction.
 */
public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public s replace(int containerViewId, i fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    public s addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
