package android.support.v4.b;

import android.content.Intent;

/**
 * Stand-in for the support library's fragment host callback (the type of Fragment.A, mHost), of
 * which the project uses only onStartActivityFromFragment.
 */
public class FragmentHost {
    /** onStartActivityFromFragment: starts the activity for a result delivered to the fragment. */
    public void onStartActivityFromFragment(i fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
