package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the support library's PreferenceFragmentCompat, on the support Fragment. On
 * create it makes the manager and calls onCreatePreferences, where the subclass inflates and sets
 * the screen; once the activity is created the screen is shown as a scrolling column: a header per
 * PreferenceCategory, then a row per visible preference (its own layout mLayoutResId, or icon,
 * title, summary and a widget frame). A click on a row runs the preference's click (listener, then
 * check box or dialog); onDisplayPreferenceDialog opens the dialogs.
 */
public abstract class PreferenceFragmentCompat extends android.support.v4.app.Fragment {
    /** The tag under which the preference dialogs are shown. */
    private static final String DIALOG_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    protected PreferenceManager mPreferenceManager;
    /** A screen is set and waits to be shown. */
    protected boolean mHavePrefs;
    /** The view is ready, so a new screen is shown at once (message 1). */
    protected boolean mInitDone;
    /** The context the preferences are made with (the activity, with its theme). */
    protected Context mStyledContext;
    /** Message 1 shows the screen. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bindPreferences();
            }
        }
    };
    private LinearLayout rows;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library wraps the activity in a ContextThemeWrapper built from the preferenceTheme
        // attribute, and throws when the theme lacks it. This stub uses the activity and its own
        // theme as is.
        mStyledContext = getActivity();
        mPreferenceManager = new PreferenceManager(mStyledContext);
        mPreferenceManager.fragment = this;
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(mStyledContext);
        rows = new LinearLayout(mStyledContext);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mHavePrefs) {
            bindPreferences();
        }
        mInitDone = true;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeMessages(1);
        if (mPreferenceManager.mPreferenceScreen != null) {
            mPreferenceManager.mPreferenceScreen.onDetached();
        }
        rows = null;
        mInitDone = false;
        super.onDestroyView();
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager.mPreferenceScreen == null ? null : mPreferenceManager.mPreferenceScreen.findPreference(key);
    }

    /**
     * A single-choice list for a ListPreference, the edit dialog for an EditTextPreference.
     */
    public void onDisplayPreferenceDialog(Preference preference) {
        // The library returns at once when a dialog under DIALOG_TAG is already shown, and throws
        // IllegalArgumentException for other preference types. This stub does neither, so any
        // other type opens nothing.
        if (preference instanceof ListPreference) {
            final ListPreference list = (ListPreference) preference;
            // The library shows the list through a ListPreferenceDialogFragmentCompat, which comes
            // back after the activity is recreated. This plain AlertDialog is not managed by a
            // fragment, so it is not restored.
            new AlertDialog.Builder(mStyledContext)
                    .setTitle(list.title)
                    .setSingleChoiceItems(list.entries, list.valueIndex(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    list.setValue(list.entryValues[which].toString());
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (preference instanceof EditTextPreference) {
            EditTextPreferenceDialogFragmentCompat dialog =
                    new EditTextPreferenceDialogFragmentCompat();
            Bundle args = new Bundle(1);
            args.putString("key", preference.mKey);
            dialog.setArguments(args);
            dialog.setTargetFragment(this, 0);
            dialog.show(mFragmentManager, DIALOG_TAG);
        }
    }

    private void bindPreferences() {
        if (rows == null || mPreferenceManager.mPreferenceScreen == null) {
            return;
        }
        rows.removeAllViews();
        addRows(mPreferenceManager.mPreferenceScreen);
    }

    private void addRows(PreferenceGroup group) {
        for (final Preference preference : group.children) {
            if (!preference.visible) {
                continue;
            }
            if (preference instanceof PreferenceCategory) {
                TextView header = new TextView(mStyledContext, null, android.R.attr.listSeparatorTextViewStyle);
                header.setText(preference.title);
                rows.addView(header);
                addRows((PreferenceGroup) preference);
                continue;
            }
            View row = preference.mLayoutResId != 0
                    ? LayoutInflater.from(mStyledContext).inflate(preference.mLayoutResId, rows, false)
                    : plainRow();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preference.performClick();
                }
            });
            rows.addView(row);
            preference.row = row;
            preference.onBindViewHolder(new PreferenceViewHolder(row));
        }
    }

    /** Icon, title over summary, and a frame for a widget such as a check box. */
    private View plainRow() {
        int dp = Math.round(mStyledContext.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(mStyledContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);

        ImageView icon = new ImageView(mStyledContext);
        icon.setId(android.R.id.icon);
        icon.setPadding(0, 0, 16 * dp, 0);
        row.addView(icon);

        LinearLayout texts = new LinearLayout(mStyledContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mStyledContext);
        title.setId(android.R.id.title);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        texts.addView(title);
        TextView summary = new TextView(mStyledContext);
        summary.setId(android.R.id.summary);
        summary.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout widget = new FrameLayout(mStyledContext);
        widget.setId(android.R.id.widget_frame);
        row.addView(widget);
        return row;
    }
}
