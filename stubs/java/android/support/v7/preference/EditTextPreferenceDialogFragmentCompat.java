package android.support.v7.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the support library's EditTextPreferenceDialogFragmentCompat, a DialogFragment
 * made by PreferenceFragmentCompat.onDisplayPreferenceDialog for the EditTextPreference under the
 * "key" argument. The dialog (an AlertDialog) shows the preference's dialog layout, or a plain
 * EditText, with the text in android:id/edit; on OK the text is stored in the preference.
 */
public class EditTextPreferenceDialogFragmentCompat extends android.support.v4.app.DialogFragment
        implements DialogInterface.OnClickListener {
    private EditTextPreference preference;
    private EditText editText;
    private int whichButton = DialogInterface.BUTTON_NEGATIVE;

    /** The target fragment's preference with the "key" argument. */
    public Preference getPreference() {
        if (preference == null) {
            String key = getArguments().getString("key");
            preference = (EditTextPreference)
                    ((PreferenceFragmentCompat) getTargetFragment()).findPreference(key);
        }
        return preference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        EditTextPreference pref = (EditTextPreference) getPreference();
        View view;
        if (pref.getDialogLayoutResource() != 0) {
            view = LayoutInflater.from(context).inflate(pref.getDialogLayoutResource(), null);
        } else {
            view = new EditText(context);
            view.setId(android.R.id.edit);
        }
        onBindDialogView(view);
        // The title is the preference's title and the buttons are the system OK and Cancel. The
        // support library takes the dialog title, message, icon and button texts from the
        // preference's XML.
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(pref.title)
                .setPositiveButton(context.getText(android.R.string.ok), this)
                .setNegativeButton(context.getText(android.R.string.cancel), this)
                .create();
        dialog.setView(view);
        return dialog;
    }

    /** Puts the preference's text in the EditText. */
    protected void onBindDialogView(View view) {
        editText = (EditText) view.findViewById(android.R.id.edit);
        editText.setText(((EditTextPreference) getPreference()).mText);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        whichButton = which;
    }

    /** On OK the text is stored (if the change listener accepts it). */
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            ((EditTextPreference) getPreference()).setText(editText.getText().toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogClosed(whichButton == DialogInterface.BUTTON_POSITIVE);
        super.onDismiss(dialog);
    }
}
