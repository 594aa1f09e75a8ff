/*
 * A web-driven fragment that builds the swift order subscription and receives its callbacks.
 * createSubscription reuses a saved subscription under SWIFT_ORDER_KEY when there is one, and in
 * every case resets its conidExchange from the fragment arguments. A working quantity is passed on
 * to a hosting SwiftOrderActivity. Both snapshot and consolidated notices run updateBboExchange on
 * the UI thread with the conidExchange and bbo_exchange arguments.
 */
package atws.activity.swiftorder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.detail.DetailUtils;

public class SwiftOrderFragment<T extends WebDrivenSubscription<?>>
        extends WebDrivenFragment<T> implements SwiftOrderListener {


    @Override protected WebDrivenSubscription createSubscription(Bundle state) {
        final PageType.BaseActivityType subscriptionKey = SubscriptionManager.SWIFT_ORDER_KEY;
        SwiftOrderSubscription swiftOrderSubscription = (SwiftOrderSubscription)getSavedSubscription(subscriptionKey);
        if (swiftOrderSubscription == null) {
            swiftOrderSubscription = new SwiftOrderSubscription(subscriptionKey);
        }
        swiftOrderSubscription.setConidExchange(getArguments().getString("atws.activity.conidExchange"));
        return swiftOrderSubscription;
    }


    @Override public void onConsolidatedReceived() {
        onSnapshotReceived();
    }

    @Override public void setWorkingQty(final String workingQty) {
        FragmentActivity activity = getActivity();
        // Ignored when the fragment is detached or hosted by another activity type.
        if (activity instanceof SwiftOrderActivity) {
            ((SwiftOrderActivity)activity).updateWorkingQty(workingQty);
        }
    }

    @Override
    public void onSnapshotReceived() {
        final Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, and the update is then dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DetailUtils.updateBboExchange(activity,
                            getArguments().getString("atws.activity.conidExchange"),
                            getArguments().getString("atws.activity.bbo_exchange"));
                }
            });
        }
    }
}
