/*
 * Page controller that links a wheel editor to the live quotes of an order's market data
 * subscription. The constructor registers it with SubscriptionManager and attaches the creating
 * activity. The two overrides route later attach and detach events to attachActivity and
 * detachActivity, which set or clear the activity as the subscription's quote callback.
 */
package atws.activity.wheeleditor;

import android.app.Activity;

import atws.activity.orders.OrderEditSubscription;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;

/**
 * The page controller.
 */
public class WheelEditorController extends PageType {

    @Override protected void onActivityDetached(Activity activity) {
        detachActivity((WheelEditorActivity<?>) activity);
    }

    @Override protected void onActivityAttached(Activity activity) {
        attachActivity((WheelEditorActivity<?>) activity);
    }

    public WheelEditorController(WheelEditorActivity<?> activity) {
        super(activity.getActivityKey());
        SubscriptionManager.register(this);
        attachActivity(activity);
    }

    @Override protected void onStop() {
    }

    @Override protected void onReset() {
    }

    /**
     * Registers the activity as quote callback and schedules a status update.
     */
    protected void attachActivity(WheelEditorActivity<?> activity) {
        OrderEditSubscription orderSubscription = activity.getOrderSubscription();
        // Only editors launched with market data and a located order subscription get updates, and
        // the status update is scheduled even when the market data subscription itself is absent.
        if (activity.hasMarketData() && orderSubscription != null) {
            if (orderSubscription.getMarketDataSubscription() != null) {
                orderSubscription.getMarketDataSubscription().setCallback(activity);
            }
            activity.scheduleStatusUpdate();
        }
    }

    protected void detachActivity(WheelEditorActivity<?> activity) {
        OrderEditSubscription orderSubscription = activity.getOrderSubscription();
        if (orderSubscription != null && orderSubscription.getMarketDataSubscription() != null) {
            orderSubscription.getMarketDataSubscription().setCallback(null);
        }
    }
}
