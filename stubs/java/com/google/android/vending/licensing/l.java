package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's server-managed policy (ProGuard name l). The checker
 * stand-in refuses every check, so the policy keeps nothing.
 */
public class l {
    /**
     * Both arguments are ignored.
     */
    public l(Context context, AESObfuscator obfuscator) {
    }
}
