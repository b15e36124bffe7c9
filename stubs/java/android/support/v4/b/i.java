package android.support.v4.b;

import android.app.Fragment;
import android.content.Context;

/**
 * Stand-in for the support library's Fragment (ProGuard name b.i): an android.app.Fragment, so the
 * framework calls the lifecycle methods a subclass overrides. It adds the host and fragment
 * manager fields the code reads while the fragment is attached.
 * Declares no field named android or com: subclasses use fully qualified names like android.view.View.
 */
public class i extends Fragment {
    /** mHost: set while attached, null otherwise. */
    public FragmentHost mHost;
    /** mFragmentManager: the manager holding this fragment, set while attached. */
    public n mFragmentManager;

    @Override
    public void onAttach(Context context) {
        mHost = new FragmentHost();
        mFragmentManager = new n(getFragmentManager());
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHost = null;
        mFragmentManager = null;
    }
}
