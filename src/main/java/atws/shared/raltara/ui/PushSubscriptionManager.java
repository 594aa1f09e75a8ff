package atws.shared.raltara.ui;

import android.app.Activity;

import ao.CallbackList;
import utils.Logger;

import atws.shared.app.AppState;
import atws.shared.ui.component.Refreshable;
import atws.shared.fyi.ConnectionEvent;
import atws.shared.services.ServiceLocator;

import account2.Control;

import com.connection.util.StringUtils;
import com.raltara.service.PushMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton holding subscriptions on push messages and notifying interested
 * parties about changes in the subscriptions.
 */
public class PushSubscriptionManager {

    private static PushSubscriptionManager instance;
    private final CallbackList<PushListener> listeners;
    private final Set<PushMessage> subscriptions;

    /**
     * Interface for the notification of changes in push message
     * subscriptions.
     */
    public interface PushListener {

        /**
         * Called when a new subscription has been added.
         *
         * @param subscription the subscription added.
         */
        public void onAdded(PushMessage subscription);

        /**
         * Called when all existing subscriptions have been cleared.
         */
        public void onCleared();
    }

    public PushSubscriptionManager() {
        listeners = new CallbackList<PushListener>();
        // Subscriptions are kept in a hash set. Adding a message equal to one already held leaves
        // the set unchanged, but listeners are still told.
        subscriptions = new HashSet<PushMessage>(1);
    }

    /**
     * The singleton instance of this class.
     *
     * @return the singleton instance
     */
    public static PushSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new PushSubscriptionManager();
        }
        return instance;
    }

    /**
     * Register interest in notifications about subscription
     * changes. The same listener won't be registered twice.
     *
     * @param listener the object to notify
     */
    public void addListener(PushListener listener) {
        // A duplicate registration is logged and ignored, so each listener is called at most once
        // per change.
        if (listeners.contains(listener)) {
            Logger.warn("TwsPushMessageHandler: ignored duplicated subscription " + listener);
        } else {
            listeners.add(listener);
        }
    }

    /**
     * Unregister interest in notifications about subscription
     * changes.
     *
     * @param listener the object to remove
     * @return if the listener was previously registered
     */
    public boolean removeListener(PushListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Registers new push message subscription and notifies
     * interested parties about the subscription.
     *
     * @param subscription the push message to subscribe to
     */
    public void addSubscription(final PushMessage subscription) {
        // The set update and the listener calls run together in one UI task, so listeners always
        // find the new message already in the set.
        AppState.runOnUi(new Runnable() {

            @Override
            public void run() {
                subscriptions.add(subscription);
                listeners.forEach(new CallbackList.Callback() {
                    @Override
                    public void invoke(Object listener) {
                        ((PushListener) listener).onAdded(subscription);
                    }
                });
                refreshUi();
            }
        });
    }

    /**
     * Removes all subscriptions.
     */
    public void clearSubscriptions() {
        AppState.runOnUi(new Runnable() {
            @Override
            public void run() {
                subscriptions.clear();
                listeners.forEach(new CallbackList.Callback() {
                    @Override
                    public void invoke(Object listener) {
                        ((PushListener) listener).onCleared();
                    }
                });
            }
        });
        // refreshUi posts its own UI task, so the display refresh is not part of the clearing task
        // above.
        refreshUi();
    }

    /**
     * Deactivates the given subscription if it is still active.
     *
     * @param subscription the subscription to deactivate
     */
    public void removeSubscription(PushMessage subscription) {
        // Inactive messages are left alone, with no deactivation and no refresh. The message stays
        // in the set either way.
        if (subscription.isActive()) {
            subscription.deactivate();
            refreshUi();
        }
    }

    /**
     * Triggers update of the relevant display.
     */
    private static void refreshUi() {
        AppState.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown until the service locator is ready and provides FYI services.
                // The current activity is refreshed only if it is Refreshable.
                if (ServiceLocator.isInitialized()) {
                    ConnectionEvent fyiServices = ServiceLocator.getFyiServices();
                    if (fyiServices != null) {
                        Activity activity = ServiceLocator.getActivity();
                        fyiServices.show(activity);
                        if (activity instanceof Refreshable) {
                            ((Refreshable) activity).refresh();
                        }
                    }
                }
            }
        });
    }

    public int countActiveSubscriptions() {
        // With push disabled in settings, the count is zero regardless of the stored messages.
        if (Control.getInstance().getSettings().isPushEnabled()) {
            int count = 0;
            for (PushMessage subscription : subscriptions) {
                if (subscription.isActive()) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    public boolean hasNoActiveSubscriptions() {
        return countActiveSubscriptions() == 0;
    }

    public List<PushMessage> getSubscriptions() {
        // Returns a copy, so callers may iterate or change it without touching the set.
        return new ArrayList<PushMessage>(subscriptions);
    }

    public PushMessage getLatestSubscription() {
        PushMessage result = null;
        List<PushMessage> subscriptions = getSubscriptions();
        if (!StringUtils.isEmpty(subscriptions)) {
            for (PushMessage subscription : subscriptions) {
                if (subscription.isActive()) {
                    // Picks the newest active message by timestamp. On equal timestamps the first
                    // one met wins, and if none is active the result is null.
                    if (result == null || subscription.getTimestamp().after(result.getTimestamp())) {
                        result = subscription;
                    }
                }
            }
        }
        return result;
    }
}
