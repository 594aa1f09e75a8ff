/*
 * Ties the push notification list's subscription to the fragment's lifecycle. It registers itself
 * with SubscriptionManager when constructed and subscribes or unsubscribes its
 * SubscriptionListFragment. It resumes the fragment's content when the fragment attaches and
 * releases its table when it detaches.
 */
package atws.activity.raltara;

import android.app.Activity;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.raltara.ui.SubscriptionListFragment;

/**
 * Keeps the push notification list subscribed while displayed.
 */
public class TwsPushSubscription<T extends Activity> extends BaseSubscription<T> {
    /**
     * One list per subscription, kept for as long as the subscription lives and handed to each new
     * adapter.
     */
    private final SubscriptionListFragment subscriptionList = new SubscriptionListFragment();

    protected TwsPushSubscription(PageType.BaseActivityType type) {
        super(type);
        SubscriptionManager.registerSubscription(this);
    }

    public SubscriptionListFragment getSubscriptionList() {
        return subscriptionList;
    }

    @Override
    protected void onFragmentAttached(ActivityFragment fragment) {
        // Resuming runs any pending row expansion the fragment restored; the cast requires the
        // attached fragment to be a TwsPushFragment.
        super.onFragmentAttached(fragment);
        ((TwsPushFragment) fragment).resumeContent();
    }

    @Override
    protected void onFragmentDetached(ActivityFragment fragment) {
        super.onFragmentDetached(fragment);
        TwsPushFragment pushFragment = (TwsPushFragment) fragment;
        // The detached fragment's table is released, so the next view it builds starts fresh.
        pushFragment.releaseTable();
    }

    @Override
    protected void onSubscribe() {
        subscriptionList.subscribe();
        Logger.log("TwsPushListSubscription subscribed", true);
    }

    @Override
    protected void onUnsubscribe() {
        subscriptionList.unsubscribe();
        Logger.log("TwsPushListSubscription un-subscribed", true);
    }
}
