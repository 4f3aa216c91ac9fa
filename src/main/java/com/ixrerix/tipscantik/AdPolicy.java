package com.ixrerix.tipscantik;

/**
 * Whether ads show in this build. No ad network is built in.
 */
public final class AdPolicy {
    private AdPolicy() {
    }

    public static boolean isActive() {
        return false;
    }
}
