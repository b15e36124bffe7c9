package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's checker. The licence server cannot be reached here, so every
 * check is refused: the callback's not-licensed method runs. No key is read or made.
 */
public class LicenseChecker {
    /** Reason handed to the not-licensed callback. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, l policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Runs synchronously on the caller's thread, unlike the library's asynchronous callback.
        callback.b(NOT_LICENSED);
    }

    /** onDestroy: nothing is bound, so nothing to release. */
    public synchronized void a() {
    }
}
