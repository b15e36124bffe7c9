/*
 * The library's AlertParams also holds icon, list and custom-view fields; this holds only title,
 * message and buttons.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the support library's AlertController: only its AlertParams are used. */
public class AlertController {
    private AlertController() {
    }

    /** Stand-in for AlertController.AlertParams: what AlertDialog.Builder collects. */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;

        AlertParams(Context context) {
            mContext = context;
        }
    }
}
