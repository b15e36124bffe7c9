package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's EditTextPreference: a String edited in a dialog
 * (EditTextPreferenceDialogFragmentCompat) that the fragment opens.
 */
public class EditTextPreference extends Preference {
    protected String mText;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setText(restoreValue ? getPersistedString(mText) : (String) defaultValue);
    }

    /** Sets and stores the text; the text stays as it was if the change listener refuses it. */
    void setText(String text) {
        String oldText = mText;
        mText = text;
        if (persistString(text)) {
            notifyChanged();
        } else {
            mText = oldText;
        }
    }

    /** 0 means the dialog shows a plain EditText. */
    public int getDialogLayoutResource() {
        return 0;
    }

    @Override
    void onClick() {
        showDialog();
    }
}
