package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

/**
 * Stand-in for the support library's AlertDialog (ProGuard name v7.app.d): an
 * android.app.AlertDialog. Field a (mAlert) exposes the positive button as a.n once the dialog is
 * created (shown).
 */
public class d extends AlertDialog {
    /** mAlert */
    public final AlertController a = new AlertController();

    d(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.n = getButton(BUTTON_POSITIVE);
    }

    /** Stand-in for the support library's AlertController: only the positive button is used. */
    public static class AlertController {
        /** The positive button (mButtonPositive), null until the dialog is created. */
        public Button n;
    }

    /**
     * Stand-in for the support library's AlertController.AlertParams: what the Builder collects.
     * The project sets the button fields directly.
     */
    public static class AlertParams {
        /** mContext */
        public final Context a;
        public CharSequence title;
        public CharSequence message;
        /** mPositiveButtonText, mPositiveButtonListener */
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        /** mNegativeButtonText, mNegativeButtonListener */
        public CharSequence k;
        public DialogInterface.OnClickListener l;
        /** mNeutralButtonText, mNeutralButtonListener */
        public CharSequence m;
        public DialogInterface.OnClickListener n;

        AlertParams(Context context) {
            a = context;
        }
    }

    /** Stand-in for the support library's AlertDialog.Builder (ProGuard name d.a_2). */
    public static class a_2 {
        /** P */
        public final AlertParams a;

        public a_2(Context context) {
            a = new AlertParams(context);
        }

        /** setTitle(CharSequence) */
        public a_2 a(CharSequence title) {
            a.title = title;
            return this;
        }

        /** setMessage(CharSequence) */
        public a_2 b(CharSequence message) {
            a.message = message;
            return this;
        }

        /** setPositiveButton(CharSequence, OnClickListener) */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            a.i = text;
            a.j = listener;
            return this;
        }

        /** setNegativeButton(CharSequence, OnClickListener) */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            a.k = text;
            a.l = listener;
            return this;
        }

        /** create() */
        public d a() {
            d dialog = new d(a.a);
            if (a.title != null) {
                dialog.setTitle(a.title);
            }
            if (a.message != null) {
                dialog.setMessage(a.message);
            }
            if (a.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i, a.j);
            }
            if (a.k != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.k, a.l);
            }
            if (a.m != null) {
                dialog.setButton(BUTTON_NEUTRAL, a.m, a.n);
            }
            return dialog;
        }
    }
}
