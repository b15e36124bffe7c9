package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's Fragment: an android.app.Fragment, so the framework calls the
 * lifecycle methods a subclass overrides. It adds the host and fragment manager fields the code
 * reads while the fragment is attached. Declares no field named android or com: subclasses use
 * fully qualified names like android.view.View.
 */
public class Fragment extends android.app.Fragment {
    /** mHost: set while attached, null otherwise. */
    public FragmentHostCallback mHost;
    /** mFragmentManager: the manager holding this fragment, set while attached. */
    public FragmentManager mFragmentManager;

    @Override
    public void onAttach(Context context) {
        // A new callback is created on each attach, not the host activity's own callback as in
        // support.
        mHost = new FragmentHostCallback();
        mFragmentManager = new FragmentManager(getFragmentManager());
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHost = null;
        mFragmentManager = null;
    }
}
