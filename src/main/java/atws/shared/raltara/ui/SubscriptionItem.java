/*
 * Wraps one PushMessage as a table row whose id and label are both the message's toString text.
 * When the row is expanded, it deactivates the message through PushSubscriptionManager.
 */
package atws.shared.raltara.ui;

import com.raltara.service.PushMessage;

import data.table.TableRow;

/**
 * Wrapper for the push messages that the table displays.
 */
public class SubscriptionItem extends TableRow<Object, Object> {
    private final PushMessage subscription;

    public PushMessage getSubscription() {
        return subscription;
    }

    public SubscriptionItem(PushMessage subscription) {
        this.subscription = subscription;
    }

    @Override
    public Object getRowId() {
        // Row identity comes from the label, so two messages with the same toString text share a
        // row id.
        return getLabel();
    }

    @Override
    public String getLabel() {
        return subscription.toString();
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        super.onExpandedChanged(expanded);

        // Expanding a message deactivates its subscription
        if (expanded) {
            PushSubscriptionManager.getInstance().removeSubscription(subscription);
        }
    }

    @Override
    public String toString() {
        return subscription.toString();
    }
}
