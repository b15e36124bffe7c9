/*
 * Keeps a static reference to itself, writes default preference values at startup and runs a
 * license check. The check's outcome is stored in public fields and announced with a local "done"
 * broadcast. Each callback records status 1 or 2 along with a response or error code, and
 * onTerminate clears the static reference.
 */
package com.jalsaro.footsteps;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.l;

public class FootstepsApplication extends Application {
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that span.
     */
    private static FootstepsApplication instance = null;
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] salt = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private LicenseCheckerCallback policy;
    private LicenseChecker licenseChecker;
    /**
     * Stays 0 until a license callback runs; the callbacks set it to 1 or 2.
     */
    public int licenseStatus = 0;
    public int licenseResponse;
    public int licenseErrorCode;
    public boolean initialized = true;

    public static FootstepsApplication getInstance() {
        return FootstepsApplication.instance;
    }

    /**
     * Sends an action-only broadcast that reaches only in-process receivers registered with
     * LocalBroadcastManager.
     */
    public final void broadcastAction(final String action) {
        final Intent localIntent = new Intent(action);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(localIntent);
    }

    private final class LicenseCallback implements LicenseCheckerCallback {
        private LicenseCallback() {
        }

        @Override
        public final void a(final int response) {
            FootstepsApplication.this.licenseStatus = 1;
            FootstepsApplication.this.licenseResponse = response;
            FootstepsApplication.this.licenseErrorCode = 0;
            FootstepsApplication.this.broadcastAction("done");
        }

        @Override
        public final void b(final int response) {
            FootstepsApplication.this.licenseStatus = 2;
            FootstepsApplication.this.licenseResponse = response;
            FootstepsApplication.this.licenseErrorCode = 0;
            FootstepsApplication.this.broadcastAction("done");
        }

        @Override
        public final void c(final int errorCode) {
            FootstepsApplication.this.licenseStatus = 2;
            FootstepsApplication.this.licenseResponse = 521;
            FootstepsApplication.this.licenseErrorCode = errorCode;
            FootstepsApplication.this.broadcastAction("done");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FootstepsApplication.instance = this;
        // The tracker parses the weight and step length preferences, so their defaults go in first.
        android.support.v7.preference.PreferenceManager.setDefaultValues(this, com.jalsaro.footsteps.free.R.xml.preferences, false);
        final String android_id = Settings.Secure.getString(this.getContentResolver(), "android_id");
        // The left operand is a String, so the chars are appended as text rather than added as
        // numbers: the android_id value followed by "ed".
        final String deviceId = android_id + 'e' + 'd';
        policy = new LicenseCallback();
        licenseChecker = new LicenseChecker(this, new l(this, new AESObfuscator(salt, this.getPackageName(), deviceId)),
                "YOUR_BASE64_PUBLIC_KEY");
        // The result arrives later through one of the LicenseCallback methods, each of which ends
        // by broadcasting "done".
        licenseChecker.checkAccess(this.policy);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        licenseChecker.a();
        FootstepsApplication.instance = null;
    }
}
