/*
 * Stand-in for the Google Play services platform-version check that b_2 (src/main/java) calls:
 * whether the device's Android version has the screen configuration fields b_2 reads.
 */
package com.google.android.gms.a;

import android.os.Build;

public final class c_2 {

    /**
     * Android 3.0 (API 11) or later.
     */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Android 3.2 (API 13) or later, where smallestScreenWidthDp exists.
     */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= 13;
    }
}
