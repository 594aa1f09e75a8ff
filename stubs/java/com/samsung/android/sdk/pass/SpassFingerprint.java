/*
 * Stand-in for the Samsung Pass SDK (not served by Maven Central): the fingerprint reader of a Samsung device. Spass
 * never reports the feature here, so the app makes none; a reader made anyway has no enrolled finger. See README.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int responseCode);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("No registered finger");
    }

    public void cancelIdentify() {
    }

    public String getGuideForPoorQuality() {
        return "";
    }
}
