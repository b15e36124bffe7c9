package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator of cached policy values. The policy stand-in
 * caches nothing, so it holds nothing.
 */
public class AESObfuscator {
    /**
     * All arguments are ignored.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
