/*
 * Stand-in for the Samsung Pass SDK (not served by Maven Central): thrown where the device has no Samsung SDK support.
 * Built with the app; see README.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
