/*
 * On an InstanceID token refresh, reads the stored GCM sender id and starts GcmRegistrationService
 * with it as the "senderId" extra to fetch a new token. If the storage instance is null or the id
 * is empty, it only logs a warning.
 */
package atws.shared.gcm;

import android.content.Intent;

import utils.Logger;

import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Listens to the registration token changes.
 */
public class FyiInstanceIdListenerService extends InstanceIDListenerService {
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        final Intent intent = new Intent(this, GcmRegistrationService.class);
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        String senderId = "";
        if (tracker != null) {
            senderId = tracker.getGcmSenderId();
        }
        if (Logger.isNotEmpty(senderId)) {
            intent.putExtra("senderId", senderId);
            startService(intent);
        } else {
            Logger.warn("Sender id is empty. Cannot request registration id.");
        }
    }
}
