/*
 * Stand-in for the Samsung Pass SDK (not served by Maven Central). The app runs on devices without Samsung's fingerprint
 * service, so initialize reports the SDK unsupported and the app uses the platform fingerprint and PIN login.
 * Built with the app; see README.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
