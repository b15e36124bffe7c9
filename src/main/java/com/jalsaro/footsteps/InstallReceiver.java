/*
 * Stores the string extra referrer under the key pref_referrer, using the literal "empty" when the
 * extra is absent.
 */
package com.jalsaro.footsteps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * Saves the install referrer in shared preferences.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            referrer = "empty";
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pref_referrer", referrer);
        // commit blocks until the write completes, so the value is stored by the time onReceive
        // returns.
        editor.commit();
    }
}
