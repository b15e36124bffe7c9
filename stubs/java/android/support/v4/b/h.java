package android.support.v4.b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the support library's DialogFragment (ProGuard name b.h): a Fragment (b.i) that
 * owns a Dialog, made by onCreateDialog once the activity is created, shown while the fragment is
 * started, and dismissed with the fragment's view. Dismissing the dialog removes the fragment.
 */
public class h extends i implements DialogInterface.OnDismissListener {
    /** mDialog: the dialog, from onActivityCreated until the view is destroyed. */
    public Dialog f;
    private boolean viewDestroyed;

    /** setTargetFragment(fragment, 0): ProGuard folded the request code. */
    public final void a(i target) {
        setTargetFragment(target, 0);
    }

    /** show(FragmentManager, String) */
    public final void a(n manager, String tag) {
        manager.manager.beginTransaction().add(this, tag).commit();
    }

    /** Makes the dialog; subclasses return their own. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        f = onCreateDialog(savedInstanceState);
        View view = getView();
        if (view != null) {
            f.setContentView(view);
        }
        f.setOwnerActivity(getActivity());
        f.setOnDismissListener(this);
        viewDestroyed = false;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (f != null) {
            f.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (f != null) {
            f.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (f != null) {
            viewDestroyed = true;
            f.dismiss();
            f = null;
        }
    }

    /** The dialog went away (button, back, outside touch): remove this fragment as well. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!viewDestroyed && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
