package android.support.v4.app;

import android.content.Intent;

/**
 * Stand-in for the support library's FragmentHostCallback (the type of Fragment.mHost), of which
 * the project uses only onStartActivityFromFragment.
 */
public class FragmentHostCallback {
    /** onStartActivityFromFragment: starts the activity for a result delivered to the fragment. */
    public void onStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
