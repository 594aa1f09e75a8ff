/*
 * Obtains GCM registration tokens and tracks the requests in flight. registerForGcmService checks
 * Play services, then either reports a stored registration id straight back or records the sender
 * as pending with its callback and starts this IntentService. onHandleIntent fetches the token on
 * the worker thread and hands the result or error to the callback taken from the map. It then
 * drops the pending entry and drains the listener list. The availability state is shared static
 * data, refreshed by each availability check and overwritten when a request fails.
 */
package atws.shared.gcm;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import utils.Logger;

import atws.ibkey.model.IbKeyModelBase;
import atws.shared.services.ServiceLocator;

import com.connection.auth2.AuthenticationHandler;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IntentService which requests GCM registration id asynchronously.
 * State of the service:
 * pending sender IDs is a list of sender IDs for which registration was requested;
 * a sender ID is removed from it once its request is complete (either success or failure).
 * Processors map holds a GcmRegistrationCallback for each sender ID, used to notify the initiator
 * of registration once registration is complete.
 * Listeners are notified of the GCM availability state once pending requests complete.
 * State is a reference to one of the GCM availability states.
 */
public class GcmRegistrationService extends IntentService {
    /**
     * Senders with a request in flight. Duplicates are allowed, and each handled intent removes
     * one entry.
     */
    private static final List<String> pendingSenderIds = new ArrayList<String>();
    /**
     * One callback per sender. A second request for the same sender replaces the first callback,
     * so the later callback hears from whichever request finishes first and the other request
     * finds none.
     */
    private static final Map<String, GcmRegistrationCallback> processorsBySender = new HashMap<String, GcmRegistrationCallback>();
    /**
     * Listeners waiting for the next completed request. The list is emptied each time one is
     * handled.
     */
    private static final List<GcmAvailabilityListener> listeners = new ArrayList<GcmAvailabilityListener>();

    /**
     * Written from the service worker thread and from callers of registerForGcmService. volatile
     * makes each write visible to getState readers.
     */
    private static volatile GcmAvailability state = GcmAvailability.AVAILABLE;

    public GcmRegistrationService() {
        super("GcmRegistrationService");
    }


    @Override
    public void onHandleIntent(Intent msg) {
        String senderId = null;
        try {
            if (msg == null) {
                // message is null if service is being restarted after its process has gone away. See IntentService.onStartCommand() javadoc.
                throw new GcmException("Intent is null. Probably service is being restarted after its process has gone away. " +
                        "See IntentService.onStartCommand() javadoc.");
            }

            Bundle extras = msg.getExtras();
            senderId = extras.getString("senderId");
            if (IbKeyModelBase.isDeviceReady()) {
                Logger.log("GcmRegistrationService - Requesting registration id for senderId: " + senderId, true);
            }
            InstanceID instanceId = InstanceID.getInstance(this);

            // An empty sender id is checked after logging and is reported as INTERNAL_ISSUE
            // through the GcmException branch.
            if (Logger.isEmpty(senderId)) {
                throw new GcmException("Sender id is empty. Cannot request registration id.");
            }

            if (AuthenticationHandler.getVerbose()) {
                Logger.verbose("Requesting registration id for sender id: " + senderId);
            }

            // Blocking network call that runs on the IntentService worker thread. An IOException
            // here maps to CONNECTIVITY_ISSUE.
            String registrationId = instanceId.getToken(senderId, "GCM", null);

            if (AuthenticationHandler.getVerbose()) {
                Logger.verbose("GcmRegistrationService.onHandleIntent Registration id: " + registrationId);
            }

            GcmRegistrationCallback processor;
            synchronized (processorsBySender) {
                // Removing the callback means each callback is notified at most once. A service
                // started by a token refresh has no entry, so only the info message is logged.
                processor = processorsBySender.remove(senderId);
            }
            if (processor != null) {
                processor.onRegistrationComplete(senderId, registrationId, true);
            } else {
                Logger.info("GcmRegistrationService. no processor to notify registration for senderId=" + senderId);
            }
        } catch (GcmException e) {
            // Each failure kind sets its own state, while a successful token leaves state as the
            // last availability check set it. Other exceptions aren't caught here, but the finally
            // block still runs.
            state = GcmAvailability.INTERNAL_ISSUE;
            notifyRegistrationError(senderId, e);
            return;
        } catch (IOException e) {
            state = GcmAvailability.CONNECTIVITY_ISSUE;
            notifyRegistrationError(senderId, e);
            return;
        } catch (SecurityException e) {
            state = GcmAvailability.INVALID_GPS;
            notifyRegistrationError(senderId, e);
            return;
        } finally {
            // Runs after the returns above too, so the pending entry is dropped and listeners are
            // drained for every handled intent.
            synchronized (pendingSenderIds) {
                pendingSenderIds.remove(senderId);
            }
            notifyListeners();
        }
    }

    private void notifyRegistrationError(String senderId, Exception e) {
        Logger.err(e);
        GcmRegistrationCallback processor;
        synchronized (processorsBySender) {
            processor = processorsBySender.remove(senderId);
        }
        if (processor != null) {
            processor.onRegistrationError(senderId, e.getMessage());
        } else {
            Logger.info("GcmRegistrationService. no processor to notify error of registration for senderId=" + senderId);
        }
    }

    private void notifyListeners() {
        // Listeners are drained after every handled intent. A listener added while two requests
        // are pending therefore hears after the first one finishes, with the state at that moment.
        for (GcmAvailabilityListener listener : drainList(listeners)) {
            listener.onAvailabilityChanged(state);
        }
    }

    private static <A> List<A> drainList(List<A> listeners) {
        // Copying and clearing under the lock lets the callbacks run outside it. A listener added
        // during the callbacks waits for the next request.
        synchronized (listeners) {
            ArrayList<A> copy = new ArrayList<A>(listeners);
            listeners.clear();
            return copy;
        }
    }

    public static GcmAvailability getState() {
        return state;
    }

    public static boolean addListener(GcmAvailabilityListener listener) {
        // A listener is stored only while a request is pending. With none pending, the method
        // returns false and the listener is not stored.
        synchronized (pendingSenderIds) {
            if (!pendingSenderIds.isEmpty()) {
                synchronized (listeners) {
                    GcmRegistrationService.listeners.add(listener);
                }
                return true;
            }
            return false;
        }
    }

    public static boolean removeListener(GcmAvailabilityListener gcmAvailabilityListener) {
        synchronized (listeners) {
            return listeners.remove(gcmAvailabilityListener);
        }
    }

    /**
     * This method is verifying GCM services availability and is requesting registration id for given sender id.
     *
     * @param registrationProcessor if specified, is notified of the registration result; otherwise errors are only logged.
     */
    public static void registerForGcmService(String senderId, GcmRegistrationCallback registrationProcessor) {
        if (IbKeyModelBase.isDeviceReady()) {
            Logger.debug("GcmRegistrationService.registerForGcmService() senderId=" + senderId + "; processor=" + registrationProcessor);
        }

        // The fallback callback reports no stored ids, so a new token is always requested, and
        // errors are only logged as warnings.
        if (registrationProcessor == null) {
            registrationProcessor = new GcmRegistrationCallback() {
                @Override
                public String getSenderId() {
                    return null;
                }

                @Override
                public String getRegistrationId() {
                    return null;
                }

                @Override
                public void onRegistrationComplete(String senderId, String registrationId, boolean newlyRegistered) {
                    // no-op
                }

                @Override
                public void onRegistrationError(String senderId, String errInfo) {
                    Logger.warn(errInfo);
                }
            };
        }

        try {
            if (Logger.isEmpty(senderId)) {
                throw new GcmException("senderId is null, cannot register to GCM");
            }

            // Refreshes state from Play services on every call. When GCM is unavailable, the
            // callback gets the error and no service is started.
            if (!checkGcmAvailability()) {
                final String msg = String.format("GcmBroadcastReceiver: GCM is not available: %s", state.name());
                Logger.warn(msg);
                registrationProcessor.onRegistrationError(senderId, msg);
                return;
            }

            String registrationId = registrationProcessor.getRegistrationId();
            String senderId1 = registrationProcessor.getSenderId();

            Logger.debug(" Stored registrationId=" + registrationId + "; Stored senderId=" + senderId1);

            // A stored id is reused only when it is non-empty and was stored for the same sender.
            // For example, stored sender "A" with an id and requested sender "B" starts a new
            // registration.
            if (Logger.isEmpty(registrationId) || !Logger.areEqual(senderId, senderId1)) {
                startRegistration(senderId, registrationProcessor);
            } else {
                registrationProcessor.onRegistrationComplete(senderId, registrationId, false);
            }
        } catch (GcmException e) {
            // Only an empty sender id reaches this branch. It sets INTERNAL_ISSUE before telling
            // the callback.
            state = GcmAvailability.INTERNAL_ISSUE;
            Logger.err(e);
            registrationProcessor.onRegistrationError(senderId, e.getMessage());
        }
    }

    private static void startRegistration(String senderId, GcmRegistrationCallback processor) {
        final Application app = ServiceLocator.getApplicationProvider().getApplication();
        Intent intent = new Intent(app, GcmRegistrationService.class);
        intent.putExtra("senderId", senderId);
        // The pending entry and callback are recorded before startService, so onHandleIntent finds
        // them and addListener accepts listeners right away.
        synchronized (pendingSenderIds) {
            pendingSenderIds.add(senderId);
        }
        synchronized (processorsBySender) {
            processorsBySender.put(senderId, processor);
        }
        app.startService(intent);
    }

    private static boolean checkGcmAvailability() {
        state = GcmAvailability.fromGpsCode(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ServiceLocator.getApplicationProvider().getApplication()));
        return state.isAvailable();
    }
}
