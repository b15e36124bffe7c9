package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's result callback (ProGuard names): a(reason) allow,
 * b(reason) don't allow, c(errorCode) application error.
 */
public interface LicenseCheckerCallback {
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
