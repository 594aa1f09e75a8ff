package atws.shared.activity.base;

import android.app.Activity;

import utils.Logger;

import atws.activity.base.BaseTwsPlatformExt;

/**
 * Abstract class which helps with handling of keyed subscriptions.
 * Tracks whether the subscription is started and subscribed and re-subscribes
 * when the key changes.
 */
public abstract class KeyedSubscription<T extends Activity, Key, Param> {

    /**
     * Stays set after pause() so that resume() can subscribe to the same key again.
     */
    private Key key;
    /**
     * Optional param is used for additional info which might be required for subscribe
     */
    private Param param;
    private boolean started;
    private boolean subscribed;

    /**
     * Gets current key.
     */
    public Key getKey() {
        return key;
    }

    public Param getParam() {
        return param;
    }

    public void setKeyAndParam (Key key, Param param) {
        this.key = key;
        this.param = param;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Binds the activity to this subscription.
     */
    public abstract void bindActivity(T activity);

    public void onStart(BaseTwsPlatformExt baseTwsPlatformExt) {

    }

    public void onStop(BaseTwsPlatformExt baseTwsPlatformExt) {

    }

    /**
     * Unbinds the activity from this subscription.
     * Call for this method should be mirrored with bindActivity() call.
     */
    public abstract void unbindActivity(T activity);

    /**
     * Stops subscription with old key and start with new one in case
     * when key has been changed. Subscribe immediately if subscription has not been started before
     */
    public void changeKey(Key newKey, Param param) {
        // Should be checked before setKey() to correctly work if key is not changed - returns from method immediately.
        if (newKey != null && (!Logger.areEqual(newKey, key) || !subscribed)) {
            // Reached only for a non-null key that differs from the current one, or for any
            // non-null key while unsubscribed. A null newKey changes nothing, not even param.
            if (subscribed) {
                unsubscribe(key);
            }
            this.key = newKey;
            this.param = param;
            // Before resume(), the new key and param are only stored; resume() subscribes to them
            // later.
            if (started) {
                // The flag is set before doSubscribe() runs, so isSubscribed() is already true
                // while it executes.
                subscribed = true;
                doSubscribe();
            }
        }
    }

    /**
     * Unsubscribes from the current key, which is kept.
     */
    public void unsubscribe() {
        unsubscribe(key);
    }

    /**
     * Subscribes again to the current key.
     */
    public void subscribe() {
        changeKey(key, param);
    }

    /**
     * Unsubscribes without invalidation of key
     */
    public void unsubscribe(Key forKey) {
        unsubscribeAndClear(forKey, false);
    }

    /**
     * Unsubscribe from current subscription.
     * Call resume() after it if needed to subscribe again.
     *
     * @param forKey - key for which we want to unsubscribe
     * @param reset  - if should clear key and param
     */
    public void unsubscribeAndClear(Key forKey, boolean reset) {
        // When reset, the key is cleared first. This skips the wrong-key warning, and
        // doUnsubscribe still receives forKey.
        if (reset) {
            key = null;
            param = null;
        }

        if (subscribed) {
            if (!reset && !Logger.areEqual(forKey, key)) {
                Logger.warn("Attempt to unsubscribe with wrong key! Curr:" + key + " uns:" + forKey);
            }
            // Runs with forKey even when it differs from the current key; the mismatch is only
            // logged.
            doUnsubscribe(forKey);
            subscribed = false;
        }
    }

    /**
     * Resume previous subscription
     */
    public void resume() {
        // Must precede changeKey(), which subscribes only when started. A null key leaves the
        // subscription off.
        started = true;
        changeKey(key, param);
    }

    public void pause() {
        // Cleared first, so changeKey() calls made while paused only store the key.
        started = false;
        unsubscribe(key);
    }

    /**
     * Should unsubscribe from current key (Which might have already been changed)
     */
    protected abstract void doUnsubscribe(Key oldKey);

    /**
     * Should subscribe to current key (Which might have already been saved)
     */
    protected abstract void doSubscribe();
}
