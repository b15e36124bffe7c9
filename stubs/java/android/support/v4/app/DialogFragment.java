package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the support library's DialogFragment: a Fragment that owns a Dialog, made by
 * onCreateDialog once the activity is created, shown while the fragment is started, and dismissed
 * with the fragment's view. Dismissing the dialog removes the fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    /** mDialog: the dialog, from onActivityCreated until the view is destroyed. */
    public Dialog mDialog;
    private boolean viewDestroyed;

    /** Shows the dialog: adds this fragment to the manager under the tag. */
    public final void show(FragmentManager manager, String tag) {
        manager.manager.beginTransaction().add(this, tag).commit();
    }

    /** Makes the dialog; subclasses return their own. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Always makes and attaches a dialog; the support class does so only when showsDialog is
        // true.
        mDialog = onCreateDialog(savedInstanceState);
        View view = getView();
        if (view != null) {
            // There is no parent check here; the support class throws IllegalStateException if the
            // view already has a parent.
            mDialog.setContentView(view);
        }
        mDialog.setOwnerActivity(getActivity());
        mDialog.setOnDismissListener(this);
        viewDestroyed = false;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            viewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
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
